/*
 * Exercises the my-notifications screen against the test server. Before each test, form posts
 * register a device hash and subscribe it to two companies. Each test then opens the screen from
 * the drawer and checks paging, row clicks or error recovery. The app's requests carry whatever
 * ANDROID_ID the test puts in Settings.Secure, so changing that value makes the server refuse or
 * accept them. The main and list fields are set by open (or directly in the retry test) and read
 * by the assertions that follow.
 */
package sy.tatweer.dse;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.NewsDetailsActivity;
import sy.tatweer.dse.ui.activities.SettingsActivity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: my notifications, paged by tens from the device's state on the server. */
public class MyNotificationsTest extends AppTest {
    /**
     * The hash registered in setup; tests restore it as ANDROID_ID after changing it, so the app's
     * later requests match the subscribed device.
     */
    private static final String DEVICE = "9774d56d682e549c";
    private MainActivity main;
    private RecyclerView list;

    /** The device follows two companies: 4 market news + 6 + 5 company items = 15 notifications. */
    @Before
    public void followTwoCompanies() throws IOException {
        // Registration comes first so the two subscriptions have a device to attach to; post fails
        // setup at once if any answer lacks a true status.
        post("register_hash", "hash=" + DEVICE);
        post("notify_to_company", "hash=" + DEVICE + "&company_id=1");
        post("notify_to_company", "hash=" + DEVICE + "&company_id=2");
    }

    @Test
    public void registersThenShowsTenRowsWithTheFooterAndTheRestOnScroll() {
        open();
        assertTrue(new SharedPreferencesManager(app).isRegistered());
        // 11 rows are the first ten notifications plus a footer row, which index 10 shows holding
        // the visible loading indicator.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Trading session extended for the year-end", "2026-12-15", "View details"),
                texts(row(list, 0)));
        assertTrue(row(list, 10).findViewById(R.id.pb_loading).isShown());

        // Scrolling to the end requests the next page; waiting for the count to change avoids
        // asserting before the answer arrives.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() != 11);
        // 15 = 10 from the first page + the remaining 5; the footer row is gone once no more pages
        // remain.
        assertEquals(15, list.getAdapter().getItemCount());
        // The last row is a disclosure, so its action label differs from the news rows.
        assertEquals(Arrays.asList("Third quarter financial statements", "2026-10-28", "View file"), texts(row(list, 14)));
    }

    @Test
    public void rowsOpenTheNewsOrTheFileAndTheMenuOpensSettings() {
        open();
        // A market news row starts the details screen with its id and type as string extras.
        row(list, 0).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), market.getComponent().getClassName());
        assertEquals("1", market.getStringExtra("news_id"));
        assertEquals("Market", market.getStringExtra("news_type"));

        row(list, 1).performClick();
        Intent company = shadowOf(app).getNextStartedActivity();
        assertEquals("11", company.getStringExtra("news_id"));
        assertEquals("Company", company.getStringExtra("news_type"));

        // A file row starts no app screen; it sends ACTION_VIEW with the disclosure base address
        // plus the file name.
        row(list, 2).performClick();
        Intent file = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals(WebConfiguration.BASE_DISCLOSURES + "disc-23.pdf", file.getDataString());

        main.findViewById(R.id.menu_action_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageTheServerRefusesIsAskedForAgainOnTheNextScroll() {
        open();
        // The server does not know this hash, so it answers the second page with an error.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "unknown-device");
        // The refused page leaves the count at 11, so the footer stays and the same page can be
        // asked for again.
        scrollToEnd(list);
        waitFor(() -> "This device is not registered.".equals(lastToast()));
        assertEquals(11, list.getAdapter().getItemCount());

        // Putting the registered hash back makes the repeated scroll fetch the page that was
        // refused.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() != 11);
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void retryAfterAFailedRegistrationRegistersFirst() {
        // After this reset, the retry ends with only the 4 market news rather than the 15 that
        // setup subscribed to.
        server.reset();
        main = startMain();
        // Without a device id the server refuses to register the device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        openDrawerItem(main, R.id.nav_notification);
        // The failed registration shows the error view instead of the list.
        waitFor(() -> shown(main, R.id.error_holder));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // The retry registers the device before loading, which isRegistered confirms below.
        main.findViewById(R.id.btn_error_action).performClick();
        list = main.findViewById(R.id.rv_list);
        // Either rows arriving or the loading indicator hiding ends the wait, so a failed load
        // reaches the assertions instead of waiting on.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || !shown(main, R.id.pb_loading));
        assertTrue(new SharedPreferencesManager(app).isRegistered());
        // 4 is below a page of ten, so the list carries no footer row.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /**
     * Sets main and list for the calling test and waits until the first page has filled the
     * adapter.
     */
    private void open() {
        main = startMain();
        openDrawerItem(main, R.id.nav_notification);
        list = main.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    private static void post(String endpoint, String form) throws IOException {
        // The address is the server root from WebConfiguration plus the endpoint name.
        HttpURLConnection c = (HttpURLConnection) new URL(WebConfiguration.getServer() + endpoint).openConnection();
        // With output enabled and a body written, HttpURLConnection sends the request as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        // Reads the whole reply and only checks that it contains a true status field.
        assertTrue(new String(c.getInputStream().readAllBytes(), UTF_8).contains("\"status\":true"));
    }
}
