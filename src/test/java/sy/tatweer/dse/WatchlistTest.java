/*
 * Exercises the watchlist screen against the test server. It covers the list shown on opening,
 * adding a stock from the bottom sheet, refusing the placeholder and a duplicate, removing only
 * after a confirm dialog, and pull-to-refresh. post() changes the server directly, outside the
 * app, so the screen must show server state it did not cause. The helpers open the drawer item,
 * read a row as its visible texts and drive the add sheet. Each UI click is followed by idling the
 * main looper, so posted work runs before the next step.
 */
package sy.tatweer.dse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.fragments.WatchlistFragment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the watchlist. */
public class WatchlistTest extends AppTest {
    /**
     * Equals the device id StartRoutesTest sets. The direct posts send it as the hash, so what
     * they add shows up in the app's own watchlist.
     */
    private static final String HASH = "9774d56d682e549c";

    /** What another session of this device did on the server: posts a form to an endpoint. */
    private static void post(String endpoint, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        // form alternates names and values and must hold an even count. Only values are
        // URL-encoded, so ("hash", "a b") becomes "hash=a+b", and a later pair is prefixed with
        // "&".
        for (int i = 0; i < form.length; i += 2)
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.host() + "/mobile/v1/mob-api/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(UTF_8));
        }
        // getResponseCode sends the request and reads the status; any status but 200 fails the
        // test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private MainActivity openWatchlist() {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.nav_watchlist);
        waitFor(() -> shown(main, R.id.data));
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerView);
    }

    private static List<String> row(MainActivity main, int i) {
        // Only rows the RecyclerView has laid out are children, so callers idle the looper before
        // reading a new row.
        return texts(list(main).getChildAt(i));
    }

    /** Opens the add sheet, picks the spinner item and presses Add. */
    private static void add(MainActivity main, int item) {
        main.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((Spinner) sheet.findViewById(R.id.spinner)).setSelection(item);
        sheet.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersListsTheWatchedStocksAndAddsOneFromTheSheet() throws IOException {
        // Registers the hash and watches company 4 on the server before the screen opens, so it
        // opens with exactly one row.
        post("register_hash", "hash", HASH, "api_key", "");
        post("add_to_subscription_list", "hash", HASH, "company_id", "4");
        MainActivity main = openWatchlist();
        assertTrue(new SharedPreferencesManager(app).isRegistered());
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals(Arrays.asList("CMSH", "Change %:", "2.96", "Last price:", "2,385.00", "Volume:", "45,670",
                "Best bid:", "2,380.00", "Best ask:", "2,388.00"), row(main, 0));
        // Each row takes the full width of the list.
        assertEquals(list(main).getWidth(), list(main).getChildAt(0).getWidth());

        add(main, 2);
        waitFor(() -> list(main).getAdapter().getItemCount() == 2);
        // Reaching a count of 2 only means the adapter changed; idling lets the new row be laid
        // out before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BBRD", row(main, 1).get(0));
        assertFalse(shown(main, R.id.tv_empty));
    }

    @Test
    public void addRefusesThePlaceholderAndAStockAlreadyWatched() throws IOException {
        MainActivity main = openWatchlist();
        add(main, 0);
        // The client refuses the placeholder with a toast and leaves the sheet open.
        assertEquals(app.getString(R.string.required_symbol), lastToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Company 1 is added on the server after the screen loaded, so adding spinner item 1
        // collides with it. The list still shows 0 rows because it was loaded before this post.
        post("add_to_subscription_list", "hash", HASH, "company_id", "1");
        add(main, 1);
        waitFor(() -> app.getString(R.string.watchlist_error_exist).equals(lastToast()));
        assertEquals(0, list(main).getAdapter().getItemCount());
        assertTrue(shown(main, R.id.data));
    }

    @Test
    public void removesAStockOnlyAfterConfirmation() {
        MainActivity main = openWatchlist();
        add(main, 1);
        add(main, 3);
        waitFor(() -> list(main).getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();

        list(main).getChildAt(0).findViewById(R.id.btn_remove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.watchlist_remove_confirmation), shadowOf(confirm).getMessage());
        // Cancelling the confirmation removes nothing; both rows stay.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(main).getAdapter().getItemCount());

        list(main).getChildAt(0).findViewById(R.id.btn_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(main).getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the first row leaves the stock added from spinner item 3.
        assertEquals("IYRM", row(main, 0).get(0));

        // What the server keeps: a new visit lists only the one left.
        openDrawerItem(main, R.id.nav_watchlist);
        // Opening the watchlist again reloads it from the server, so a single row proves the
        // removal reached the server and did not only change the local list.
        waitFor(() -> shown(main, R.id.data));
        assertEquals(1, list(main).getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshShowsTheServersList() throws IOException {
        MainActivity main = openWatchlist();
        assertTrue(shown(main, R.id.tv_empty));
        post("add_to_subscription_list", "hash", HASH, "company_id", "5");

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // No swipe is performed. The indicator is turned on by hand and onRefresh is called
        // directly, and the test then waits for the fragment to turn the indicator off.
        swipe.setRefreshing(true);
        ((WatchlistFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals("YASM", row(main, 0).get(0));
        assertFalse(shown(main, R.id.tv_empty));
    }
}
