/*
 * Checks the two ordinary outcomes of the splash screen. With the default server the device
 * registers and the app opens the main screen. With the server set to maintenance the app opens
 * the maintenance screen. Both tests wait for the splash to finish before following it to the next
 * activity.
 */
package sy.tatweer.dse;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.MaintenanceActivity;
import sy.tatweer.dse.ui.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: start and register, with its routes; job 19: maintenance. */
public class StartTest extends AppTest {

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void registersWithTheTokenAndOpensTheMainScreen() {
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        SharedPreferencesManager prefs = new SharedPreferencesManager(app);
        assertTrue(prefs.isRegistered());
        // A non-empty token shows that the register stored one; isRegistered alone would not prove
        // that.
        assertFalse(prefs.getToken().isEmpty());
        MainActivity main = follow(MainActivity.class);
        waitFor(() -> shown(main, R.id.data));
        // The button shows the index name the test server serves, which proves the main screen
        // loaded its data after the register.
        assertEquals("DMX", ((TextView) main.findViewById(R.id.btn_index_name)).getText().toString());
    }

    @Test
    public void maintenanceModeShowsTheMaintenanceScreen() {
        server.setVersion(0, 1, true);
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        MaintenanceActivity maintenance = follow(MaintenanceActivity.class);
        // Only checks that the maintenance screen shows some text, not its wording.
        assertFalse(texts(maintenance.getWindow().getDecorView()).isEmpty());
    }
}
