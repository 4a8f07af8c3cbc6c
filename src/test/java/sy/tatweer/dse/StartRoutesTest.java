/*
 * Drives the splash screen through its version-check and register routes against the test server,
 * and checks which dialog or next screen each answer leads to. Each test first sets the server's
 * answer or the device id, then launch() builds the splash activity. The test waits for a dialog
 * or for the splash to finish, clicks through, and reads the started intents from the
 * application's shadow. Every click is followed by idling the main looper, so the work the click
 * posts runs before the assertions.
 */
package sy.tatweer.dse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the routes of start and register besides the main and maintenance screens. */
public class StartRoutesTest extends AppTest {

    private SplashActivity launch() {
        // setup() takes the activity through create, start and resume, so the splash starts its
        // start-up requests at once.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void forcedUpdateAsksToUpdateAndOpensTheStore() {
        server.setVersion(1, 0, true);
        SplashActivity splash = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // This dialog is a support-library AlertDialog, so it is fetched through ShadowDialog;
        // ShadowAlertDialog, used in the next test, returns the platform android.app.AlertDialog
        // class.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_force_update_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(app.getString(R.string.dialog_force_update_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is open the splash stays alive; it finishes only once the positive
        // button is pressed.
        assertFalse(splash.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, which starts the store intent and finishes the
        // splash, before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=sy.tatweer.dse", store.getDataString());
        assertTrue(splash.isFinishing());
        // The store intent is the only activity started, so the user never gets past the splash.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void versionNotFoundShowsTheServerMessageAndOkCloses() {
        server.setVersion(0, 0, false);
        SplashActivity splash = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text comes from the test server's answer, not from a string resource.
        assertEquals("This version of the app is no longer supported.",
                shadowOf(dialog).getMessage().toString());
        assertFalse(splash.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registerErrorsStillReachTheMainScreen() {
        // No device id: the server refuses the register with its error answer.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        SplashActivity refused = launch();
        waitFor(refused::isFinishing);
        // The refused register leaves the device unregistered, yet the splash still finishes and
        // moves on to the main screen.
        assertFalse(new sy.tatweer.dse.data.SharedPreferencesManager(app).isRegistered());
        MainActivity main = follow(MainActivity.class);
        waitFor(() -> shown(main, R.id.data));

        // The server cannot be reached at all.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Unreachable sends every request to a port with no listener until the block ends, and its
        // close restores the previous proxy selector even when an assertion fails.
        try (Unreachable ignored = new Unreachable()) {
            SplashActivity failed = launch();
            waitFor(failed::isFinishing);
            // The started intent is checked while still inside the block, so requests are still
            // failing when it is read.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
