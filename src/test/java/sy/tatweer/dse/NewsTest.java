/*
 * Checks the news tabs on the main screen and the news details screen against the test server. The
 * list test opens the news drawer item and reads each tab's RecyclerView through page. It then
 * checks counts, first-row texts, images and the intent a row click starts. The details tests
 * build NewsDetailsActivity directly with the same id and type extras the list passes, then wait
 * for either the data view or the error view. Image checks go through waitForServerImage, which
 * drives the main looper so decoded bitmaps can reach the views.
 */
package sy.tatweer.dse;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.NewsDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the news tabs; job 10: the news details. */
public class NewsTest extends AppTest {

    @Test
    public void companyAndMarketTabsListTheNewsAndARowOpensItsDetails() {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.nav_news);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("Company News", tabs.getTabAt(0).getText().toString());
        assertEquals("Market News", tabs.getTabAt(1).getText().toString());

        RecyclerView company = page(main, 0, R.id.rv_list);
        // The adapter stays null until the tab's news has loaded, so the count is read only after
        // it is set.
        waitFor(() -> company.getAdapter() != null);
        assertEquals(6, company.getAdapter().getItemCount());
        View first = row(company, 0);
        assertEquals(Arrays.asList("Qasioun Commercial Bank opens two branches", "2026-12-14"), texts(first));
        waitForServerImage(first.findViewById(R.id.iv_image));

        // The market tab is selected before its page is read, so its list is created and loading.
        tabs.getTabAt(1).select();
        RecyclerView market = page(main, 1, R.id.rv_list);
        waitFor(() -> market.getAdapter() != null);
        assertEquals(4, market.getAdapter().getItemCount());
        View top = row(market, 0);
        assertEquals(Arrays.asList("Trading session extended for the year-end", "2026-12-15"), texts(top));
        waitForServerImage(top.findViewById(R.id.iv_image));

        // The click sends the id as a string and the tab's type, the same pair the details helper
        // below builds by hand.
        top.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("news_id"));
        assertEquals("Market", details.getStringExtra("news_type"));
    }

    @Test
    public void detailsShowTitleDateLinkedDescriptionAndImage() {
        // Id 11 with type Company is the first company row checked in the list test above.
        NewsDetailsActivity details = details("11", "Company");
        waitFor(() -> shown(details, R.id.data));
        assertEquals("Qasioun Commercial Bank opens two branches", text(details, R.id.tv_title));
        assertEquals("2026-12-14", text(details, R.id.tv_date));
        TextView description = details.findViewById(R.id.tv_description);
        assertTrue(description.getText().toString().startsWith("The bank opened branches in Homs and Latakia."));
        // The description is read as Spanned to count its URLSpans; exactly one link must come
        // from the text.
        URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://bqas.example/news", links[0].getURL());
        // LinkMovementMethod is what makes the span respond to taps, so its presence is checked
        // along with the span.
        assertTrue(description.getMovementMethod() instanceof LinkMovementMethod);
        waitForServerImage(details.findViewById(R.id.iv_image));
    }

    @Test
    public void anUnknownNewsItemShowsTheErrorViewWhoseRetryAsksAgain() {
        // The server has no item 99, so loading ends in the error view with the server's message.
        NewsDetailsActivity details = details("99", "Market");
        waitFor(() -> shown(details, R.id.error_holder));
        assertEquals("News item not found.", text(details, R.id.tv_error));
        assertFalse(shown(details, R.id.data));

        // The retry shows loading and hides the error at once, before any answer, and the error
        // comes back because the item is still missing.
        details.findViewById(R.id.btn_error_action).performClick();
        assertTrue(shown(details, R.id.pb_loading));
        assertFalse(shown(details, R.id.error_holder));
        waitFor(() -> shown(details, R.id.error_holder));
    }

    private NewsDetailsActivity details(String id, String type) {
        // The extra names and string values match those a list row click puts on its intent.
        Intent intent = new Intent(app, NewsDetailsActivity.class).putExtra("news_id", id).putExtra("news_type", type);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // request starts before the test waits.
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    private static String text(NewsDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Until the image view holds the server's 64-pixel picture (or smaller, fitted) instead of the larger placeholder. */
    private static void waitForServerImage(ImageView image) {
        waitFor(() -> {
            // Volley hands decoded images over after a short delay on the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable d = image.getDrawable();
            // A width of at most 64 tells the server bitmap apart from the larger placeholder.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() <= 64;
        });
    }
}
