/*
 * Tests the main activity's starting state, its drawer navigation, back handling, the notification
 * entry point and the drawer links. shownFragment reads the fragment in fragment_container and
 * title reads the action bar title, so the tests assert on the visible fragment class and title.
 * Drawer items either swap the fragment in place or start another activity. Started activities are
 * checked through the intents Robolectric records for the application.
 */
package sy.tatweer.dse;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import sy.tatweer.dse.ui.activities.AboutApplicationActivity;
import sy.tatweer.dse.ui.activities.AboutUsActivity;
import sy.tatweer.dse.ui.activities.ContactUsActivity;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.SettingsActivity;
import sy.tatweer.dse.ui.fragments.DisclosuresFragment;
import sy.tatweer.dse.ui.fragments.InternationalIndicesFragment;
import sy.tatweer.dse.ui.fragments.MarketPerformanceFragment;
import sy.tatweer.dse.ui.fragments.MarketSummaryFragment;
import sy.tatweer.dse.ui.fragments.MyNotificationFragment;
import sy.tatweer.dse.ui.fragments.NewsFragment;
import sy.tatweer.dse.ui.fragments.PortfolioFragment;
import sy.tatweer.dse.ui.fragments.WatchlistFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the main screen, its drawer, ticker and back; job 20: the drawer's links. */
public class MainScreenTest extends AppTest {

    private static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void opensOnTheSummaryWithTheTickerAsHtml() {
        MainActivity main = startMain();
        assertTrue(shownFragment(main) instanceof MarketSummaryFragment);
        assertEquals("Market Summary", title(main));
        TextView ticker = main.findViewById(R.id.text_ticker);
        String text = ticker.getText().toString();
        // Passing text as the message prints the whole ticker when the check fails.
        assertTrue(text, text.startsWith("BQAS 1,040.00 +2.50%"));
        assertTrue(text, text.contains("ASSI 944.00 -1.00%"));
        // Rejects angle brackets, apostrophes and a literal &nbsp;, showing the HTML was rendered
        // rather than shown as markup; (?s) lets the dot cross line breaks.
        assertFalse(text, text.matches("(?s).*[<>'].*|.*&nbsp;.*"));
        // At least one StyleSpan shows that style tags became spans.
        assertTrue(((Spanned) ticker.getText()).getSpans(0, text.length(), StyleSpan.class).length > 0);
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        MainActivity main = startMain();
        // Pairs of a drawer item id and the expected fragment class; the summary comes last, so
        // the loop ends where it began.
        Object[][] sections = {{R.id.nav_performance, MarketPerformanceFragment.class},
                {R.id.nav_watchlist, WatchlistFragment.class}, {R.id.nav_portfolio, PortfolioFragment.class},
                {R.id.nav_notification, MyNotificationFragment.class}, {R.id.nav_disclosure, DisclosuresFragment.class},
                {R.id.nav_news, NewsFragment.class}, {R.id.nav_indices, InternationalIndicesFragment.class},
                {R.id.nav_summary, MarketSummaryFragment.class}};
        for (Object[] section : sections) {
            // The id was autoboxed into the Object array, so it is cast back to Integer.
            openDrawerItem(main, (Integer) section[0]);
            assertEquals(section[1], shownFragment(main).getClass());
        }
        Object[][] activities = {{R.id.nav_setting, SettingsActivity.class}, {R.id.nav_contact_us, ContactUsActivity.class},
                {R.id.nav_about, AboutUsActivity.class}, {R.id.nav_about_app, AboutApplicationActivity.class}};
        // These items start activities, and after each one the summary fragment stays in place.
        for (Object[] activity : activities) {
            openDrawerItem(main, (Integer) activity[0]);
            // getNextStartedActivity takes the intent off the recorded queue, so each pass sees
            // the intent from its own item.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) activity[1]).getName(), started.getComponent().getClassName());
            assertTrue(shownFragment(main) instanceof MarketSummaryFragment);
        }
    }

    @Test
    public void backReturnsToTheSummaryThenLeaves() {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.nav_news);
        // The first back press from another section returns to the summary instead of leaving.
        main.onBackPressed();
        // Idling lets the fragment transaction commit before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof MarketSummaryFragment);
        assertEquals("Market Summary", title(main));
        assertFalse(main.isFinishing());
        // A second back press, from the summary, finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNotificationOpensMyNotifications() {
        // With the open_notification extra set to true, the activity starts on My Notifications.
        Intent intent = new Intent(app, MainActivity.class).putExtra("open_notification", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(shownFragment(main) instanceof MyNotificationFragment);
        assertEquals("My Notifications", title(main));
        // Back from a screen opened by a notification still leads to the summary.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof MarketSummaryFragment);
    }

    @Test
    public void theDrawerLinksOpenTheirPages() {
        MainActivity main = startMain();
        // views and pages are parallel arrays: index i pairs a drawer link with the URL it opens.
        int[] views = {R.id.tv_facebook, R.id.tv_website, R.id.tv_investors, R.id.tv_issue_company};
        String[] pages = {"https://www.facebook.com/exchangepage", "http://exchange.example/",
                "https://eservice.example/Sign/Sign_in", "http://exchange.example/index/under_construction/"};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(pages[i], started.getDataString());
        }
    }
}
