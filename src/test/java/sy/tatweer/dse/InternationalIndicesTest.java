/*
 * Checks the international indices screen opened from the drawer: the page parsed into three tabs,
 * the colouring of changes, and the handling of a page that cannot be parsed. open starts the main
 * activity and picks the indices item, keeping that activity for the helpers.
 * server.setIndicesPageBroken switches the served page between parseable and not, and must be set
 * before the load it should affect. Rows are read through AppTest's page and row helpers, and
 * percent picks a row's change-percent text.
 */
package sy.tatweer.dse;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import sy.tatweer.dse.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: the international indices page, parsed into the Arab, Europe and America tabs. */
public class InternationalIndicesTest extends AppTest {
    private MainActivity main;

    @Test
    public void theIndicesPageFillsTheArabEuropeAndAmericaTabs() {
        open();
        waitFor(() -> shown(main, R.id.viewPager));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Exactly three tabs, the first labelled Arab.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Arab", tabs.getTabAt(0).getText().toString());

        RecyclerView arab = page(main, 0, R.id.recyclerView);
        // Six Arab rows, each giving the name and country, then label and value pairs.
        assertEquals(6, arab.getAdapter().getItemCount());
        assertEquals(Arrays.asList("تاسي", "Saudi Arabia", "Value:", "11,890.40", "Change:", "-38.20", "Change %:", "-0.32"),
                texts(row(arab, 0)));

        // The tab is selected before its page is read, as a user switching tabs would.
        tabs.getTabAt(1).select();
        assertEquals("Europe", tabs.getTabAt(1).getText().toString());
        RecyclerView europe = page(main, 1, R.id.recyclerView);
        assertEquals(3, europe.getAdapter().getItemCount());
        assertEquals("فوتسي 100", texts(row(europe, 0)).get(0));

        tabs.getTabAt(2).select();
        assertEquals("America", tabs.getTabAt(2).getText().toString());
        RecyclerView america = page(main, 2, R.id.recyclerView);
        assertEquals(3, america.getAdapter().getItemCount());
        // Only the first two texts of the America row are compared: the name and the country.
        assertEquals(Arrays.asList("داو جونز", "United States"), texts(row(america, 0)).subList(0, 2));
    }

    @Test
    public void theChangeIsColouredByItsStatus() {
        open();
        waitFor(() -> shown(main, R.id.viewPager));
        RecyclerView arab = page(main, 0, R.id.recyclerView);
        // Row 0 has a negative change (-0.32 above) and is red; rows 1 and 3 check turquoise and
        // the primary text colour for the other statuses.
        assertEquals(ContextCompat.getColor(app, R.color.red), percent(row(arab, 0)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.turquoise), percent(row(arab, 1)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.color_text_primary), percent(row(arab, 3)).getCurrentTextColor());
    }

    @Test
    public void aPageThatCannotBeParsedShowsTheErrorViewAndRetryLoadsIt() {
        // Set before open so the very first load fails.
        server.setIndicesPageBroken(true);
        open();
        waitFor(() -> shown(main, R.id.error_holder));
        assertEquals(app.getString(R.string.error_parse), ((TextView) main.findViewById(R.id.tv_error)).getText().toString());
        // The tabs stay hidden while the error view is up.
        assertFalse(shown(main, R.id.tab_layout));

        // Cleared before the retry so that the retry's load parses.
        server.setIndicesPageBroken(false);
        main.findViewById(R.id.btn_error_action).performClick();
        waitFor(() -> shown(main, R.id.viewPager));
        // The retry rebuilds the tabs with the same six Arab rows.
        assertEquals(6, page(main, 0, R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void aTabsRefreshThatCannotBeParsedKeepsItsRowsAndToasts() throws ReflectiveOperationException {
        open();
        waitFor(() -> shown(main, R.id.viewPager));
        RecyclerView arab = page(main, 0, R.id.recyclerView);
        // The recycler's parent is this tab's own swipe layout, so the pull refreshes this tab
        // only.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) arab.getParent();
        // Broken only after the first load, so just the refresh fails.
        server.setIndicesPageBroken(true);

        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(app.getString(R.string.error_parse), lastToast());
        // A failed refresh keeps the six rows and the pager and reports the parse error only in a
        // toast.
        assertEquals(6, arab.getAdapter().getItemCount());
        assertTrue(shown(main, R.id.viewPager));
    }

    private void open() {
        main = startMain();
        openDrawerItem(main, R.id.nav_indices);
    }

    private static TextView percent(View row) {
        return row.findViewById(R.id.text_percent);
    }
}
