/*
 * Tests the market performance screen: four ranking tabs, their row contents, colours and arrows
 * set by sign, and each tab's own refresh. openPerformance starts the main activity, picks the
 * performance item and waits for the pager. tab selects a tab and finds the child fragment whose
 * view sits in the pager and is user-visible. list, row and percent read the recycler inside a
 * page, and arrow returns the resource id the change's start drawable was created from, through
 * Robolectric's shadow.
 */
package sy.tatweer.dse;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.fragments.PerformanceRecyclerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: market performance, its four ranking tabs and their pull-to-refresh. */
public class MarketPerformanceTest extends AppTest {

    private MainActivity openPerformance() {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.nav_performance);
        waitFor(() -> shown(main, R.id.viewPager));
        return main;
    }

    /** Selects the tab as a user would and returns its page. */
    private static PerformanceRecyclerFragment tab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Idling lets the pager settle on the selected page before its fragments are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Several pages can be attached to the pager, so only the user-visible one is taken; if
        // none matches, the AssertionError names the tab.
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint())
                return (PerformanceRecyclerFragment) f;
        throw new AssertionError("no page shown for tab " + tab);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerView);
    }

    private static List<String> row(Fragment page, int i) {
        // getChildAt reads laid-out children, so i must fall within the rows on screen, not just
        // within the adapter count.
        return texts(list(page).getChildAt(i));
    }

    private static TextView percent(Fragment page, int i) {
        return list(page).getChildAt(i).findViewById(R.id.text_percent);
    }

    private static int arrow(TextView percent) {
        // Index 0 of the relative drawables is the start side.
        return shadowOf(percent.getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    @Test
    public void fourTabsRankTheCompaniesWithColoursAndArrowsBySign() {
        MainActivity main = openPerformance();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Most Active by Value", tabs.getTabAt(0).getText().toString());
        assertEquals("Top Losers", tabs.getTabAt(3).getText().toString());

        Fragment byValue = tab(main, 0);
        assertEquals(5, list(byValue).getAdapter().getItemCount());
        assertEquals(Arrays.asList("YASM", "Price:", "7,301.00", "Traded value:", "219,869,615.00", "Change %:", "-2.00"),
                row(byValue, 0));
        // Row 0 is a loss and row 1 a gain, so this one tab checks both colours and both arrows.
        TextView loser = percent(byValue, 0), gainer = percent(byValue, 1);
        assertEquals("2.50", gainer.getText().toString());
        assertEquals(app.getColor(R.color.red), loser.getCurrentTextColor());
        assertEquals(R.drawable.ic_red_down_arrow, arrow(loser));
        assertEquals(app.getColor(R.color.turquoise), gainer.getCurrentTextColor());
        assertEquals(R.drawable.ic_green_up_arrow, arrow(gainer));

        Fragment byVolume = tab(main, 1);
        assertEquals(Arrays.asList("GHTA", "Price:", "418.18", "Traded volume:", "210,400", "Change %:", "1.50"),
                row(byVolume, 0));
        Fragment gainers = tab(main, 2);
        assertEquals(3, list(gainers).getAdapter().getItemCount());
        assertEquals("CMSH", row(gainers, 0).get(0));
        Fragment losers = tab(main, 3);
        assertEquals(3, list(losers).getAdapter().getItemCount());
        assertEquals("YASM", row(losers, 0).get(0));
        // The last of the three losers also carries the down arrow.
        assertEquals(R.drawable.ic_red_down_arrow, arrow(percent(losers, 2)));
    }

    @Test
    public void pullToRefreshReloadsTheTabsOwnRanking() {
        MainActivity main = openPerformance();
        // Tabs 1 and 3 differ in both ranking and row label, so a refresh of each shows that the
        // reload used that tab's own ranking.
        for (int t : new int[]{1, 3}) {
            PerformanceRecyclerFragment page = tab(main, t);
            RecyclerView.Adapter<?> before = list(page).getAdapter();
            SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_refresh_layout);
            // Refreshing is set by hand because onRefresh is called directly, not through a swipe
            // gesture.
            swipe.setRefreshing(true);
            page.onRefresh();
            waitFor(() -> !swipe.isRefreshing());
            shadowOf(Looper.getMainLooper()).idle();
            // A new adapter object shows the list was rebuilt rather than left unchanged.
            assertNotSame(before, list(page).getAdapter());
            assertTrue(shown(main, R.id.viewPager));
            // Index 3 of a row is the traded label: volume for tab 1, value for tab 3.
            assertEquals(t == 1 ? "Traded volume:" : "Traded value:", row(page, 0).get(3));
            assertEquals(t == 1 ? 5 : 3, list(page).getAdapter().getItemCount());
            assertEquals(t == 1 ? "GHTA" : "YASM", row(page, 0).get(0));
        }
    }
}
