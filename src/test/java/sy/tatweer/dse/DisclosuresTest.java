/*
 * Exercises the disclosures list opened from the drawer: paging, refresh, a failed page, and the
 * logo image on a recycled row. open starts the main activity and picks the disclosures item. It
 * stores that activity and its recycler in fields, then waits for the first items, so the list
 * tests must call it before using main or list. The last test builds a DisclosureAdapter directly
 * and moves the Robolectric clock so that Picasso delivers its loads.
 */
package sy.tatweer.dse;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import sy.tatweer.dse.models.Disclosure;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.DisclosureAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: disclosures, paged by twenties up to the server's total of 25. */
public class DisclosuresTest extends AppTest {
    private MainActivity main;
    private RecyclerView list;

    @Test
    public void pagesUpTo25AndTheViewButtonOpensTheFile() {
        open();
        // Twenty disclosures plus one trailing row whose pb_loading is shown makes 21.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Invitation to the ordinary general assembly", "Jasmine Telecom", "2026-12-15"),
                texts(row(list, 0)));
        assertTrue(row(list, 20).findViewById(R.id.pb_loading).isShown());

        scrollToEnd(list);
        // Waits for any change from 21 rather than for exactly 25, so a wrong count fails the next
        // assertion instead of the wait.
        waitFor(() -> list.getAdapter().getItemCount() != 21);
        // 25 is the server's total, so there is no further page to show a loading row for.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Third quarter financial statements", "Qasioun Commercial Bank", "2026-10-28"),
                texts(row(list, 24)));

        row(list, 24).findViewById(R.id.btn_view).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data is the disclosures base address plus the file name of the last
        // row.
        assertEquals(WebConfiguration.BASE_DISCLOSURES + "disc-01.pdf", view.getDataString());
    }

    @Test
    public void refreshStartsAgainFromTheFirstPage() throws Exception {
        open();
        scrollToEnd(list);
        // Loads the second page first, so the refresh has more than one page to discard.
        waitFor(() -> list.getAdapter().getItemCount() == 25);

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // A count back at 21 shows the refresh dropped the second page and started over instead of
        // appending.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("Invitation to the ordinary general assembly", texts(row(list, 0)).get(0));
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScroll() {
        open();
        // The try-with-resources block limits the Unreachable scope, so the later scroll runs
        // outside it.
        try (Unreachable ignored = new Unreachable()) {
            scrollToEnd(list);
            waitFor(() -> app.getString(R.string.error_connection).equals(lastToast()));
        }
        // Still 21: the failed page added no rows.
        assertEquals(21, list.getAdapter().getItemCount());

        scrollToEnd(list);
        // A second scroll after the failure asks for the same page again and reaches 25.
        waitFor(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void aRowReboundToADisclosureWithoutALogoKeepsTheDefaultImage() {
        ContextThemeWrapper context = new ContextThemeWrapper(app, R.style.AppTheme);
        DisclosureAdapter adapter = new DisclosureAdapter(context);
        // Gson builds one disclosure with a logo path and one with an empty logo; the other fields
        // keep their defaults.
        adapter.addAll(Arrays.asList(new Gson().fromJson("{logo:'uploads/logos/BQAS.png'}", Disclosure.class),
                new Gson().fromJson("{logo:''}", Disclosure.class)));
        // Invalidating that URL makes Picasso load the logo instead of taking it from its memory
        // cache.
        Picasso.get().invalidate(WebConfiguration.getServerImages() + "uploads/logos/BQAS.png");
        FrameLayout parent = new FrameLayout(context);
        // Both holders use view type 1: recycled is bound to the logo and then rebound to the
        // empty one, while other is bound only to the logo.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(parent, 1), other = adapter.createViewHolder(parent, 1);
        adapter.bindViewHolder(recycled, 0);
        // Rebinding to the logo-less item must drop the pending logo load, so no finished image
        // lands in this row.
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(other, 0);
        // Picasso hands finished loads on in timed batches, so the clock has to move.
        waitFor(() -> {
            // Each poll moves the clock 50 ms so Picasso's batched delivery can fire.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return loaded(other);
        });
        // This is checked only after other has loaded, so the delivery that reached other would
        // also have reached recycled had its load been kept.
        assertFalse(loaded(recycled));
    }

    private static boolean loaded(RecyclerView.ViewHolder row) {
        // Compares the drawable class by simple name to tell a Picasso-loaded image from the
        // default one.
        return ((ImageView) row.itemView.findViewById(R.id.imageView)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private void open() {
        main = startMain();
        openDrawerItem(main, R.id.nav_disclosure);
        list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }
}
