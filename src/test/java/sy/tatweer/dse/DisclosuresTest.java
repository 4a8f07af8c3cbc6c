package sy.tatweer.dse;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: disclosures, paged by twenties up to the server's total of 25. */
public class DisclosuresTest extends AppTest {
    private MainActivity main;
    private RecyclerView list;

    @Test
    public void pagesUpTo25AndTheViewButtonOpensTheFile() {
        open();
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Invitation to the ordinary general assembly", "Jasmine Telecom", "2026-12-15"),
                texts(row(list, 0)));
        assertTrue(row(list, 20).findViewById(R.id.pb_loading).isShown());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() != 21);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Third quarter financial statements", "Qasioun Commercial Bank", "2026-10-28"),
                texts(row(list, 24)));

        row(list, 24).findViewById(R.id.btn_view).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(WebConfiguration.BASE_DISCLOSURES + "disc-01.pdf", view.getDataString());
    }

    @Test
    public void refreshStartsAgainFromTheFirstPage() throws Exception {
        open();
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 25);

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("Invitation to the ordinary general assembly", texts(row(list, 0)).get(0));
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScroll() {
        open();
        try (Unreachable ignored = new Unreachable()) {
            scrollToEnd(list);
            waitFor(() -> app.getString(R.string.error_connection).equals(lastToast()));
        }
        assertEquals(21, list.getAdapter().getItemCount());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
    }

    private void open() {
        main = startMain();
        openDrawerItem(main, R.id.nav_disclosure);
        list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }
}
