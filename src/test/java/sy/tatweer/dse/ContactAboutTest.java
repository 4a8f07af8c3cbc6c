/*
 * Drives the contact, about-us and about-app screens through the main screen's drawer and checks
 * what each one shows or sends. open starts the main activity, picks a drawer item and returns the
 * activity that follow gives back for the requested class. send fills the contact form, clicks the
 * add button and runs the main looper, then reports the first field error it finds. The contact
 * tests compare send's result with the messages the server recorded, so each check relies on send
 * running the looper before it reads the errors.
 */
package sy.tatweer.dse;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sy.tatweer.dse.ui.activities.AboutApplicationActivity;
import sy.tatweer.dse.ui.activities.AboutUsActivity;
import sy.tatweer.dse.ui.activities.ContactUsActivity;
import sy.tatweer.dse.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 16 and 17: contact us, about us and about the app, opened from the drawer. */
public class ContactAboutTest extends AppTest {

    /**
     * Generic over the activity type, so each test gets its screen already typed and needs no
     * cast.
     */
    private <T extends android.app.Activity> T open(int item, Class<T> type) {
        MainActivity main = startMain();
        openDrawerItem(main, item);
        return follow(type);
    }

    /**
     * Returns null when neither input layout shows an error, otherwise a label plus the error
     * text. The email field is checked first, so an empty email with an empty message yields
     * "email: Required" and never the message error.
     */
    private static String send(ContactUsActivity contact, String email, String message) {
        ((EditText) contact.findViewById(R.id.edit_email)).setText(email);
        ((EditText) contact.findViewById(R.id.edit_query)).setText(message);
        contact.findViewById(R.id.btn_add).performClick();
        // Idling the main looper lets the work posted by the click run before the error texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence emailError = ((TextInputLayout) contact.findViewById(R.id.layout)).getError();
        CharSequence messageError = ((TextInputLayout) contact.findViewById(R.id.container)).getError();
        return emailError != null ? "email: " + emailError : messageError != null ? "message: " + messageError : null;
    }

    @Test
    public void contactMessageIsSentAndTheScreenCloses() {
        ContactUsActivity contact = open(R.id.nav_contact_us, ContactUsActivity.class);
        // Null here means both fields passed the screen's own checks.
        assertNull(send(contact, "investor@mail.example", "When does the session open?"));
        // The screen finishing is the sign that the send went through, so the server's recorded
        // list is compared only after that.
        waitFor(contact::isFinishing);
        assertEquals(List.of(Map.of("email", "investor@mail.example", "message", "When does the session open?")),
                server.contactMessages());
    }

    @Test
    public void contactChecksItsFieldsAndToastsAServerError() {
        ContactUsActivity contact = open(R.id.nav_contact_us, ContactUsActivity.class);
        // The three calls take the checks in turn: an empty email, an address the screen rejects
        // as invalid, then a valid address with an empty message.
        assertEquals("email: Required", send(contact, "", "Hello"));
        assertEquals("email: Invalid email address", send(contact, "investor@mail", "Hello"));
        assertEquals("message: Required", send(contact, "investor@mail.example", ""));

        // A blank message passes the screen's check; the server refuses it and the screen stays.
        assertNull(send(contact, "investor@mail.example", "   "));
        // The condition also requires the toast to mention the message, so an unrelated toast does
        // not end the wait.
        waitFor(() -> lastToast() != null && lastToast().contains("message"));
        assertFalse(contact.isFinishing());
        // An empty list shows the server stored nothing for the refused message.
        assertTrue(server.contactMessages().isEmpty());
    }

    @Test
    public void aboutUsShowsTheExchangeContact() {
        AboutUsActivity about = open(R.id.nav_about, AboutUsActivity.class);
        // The contact rows are read only once R.id.data is shown.
        waitFor(() -> shown(about, R.id.data));
        // Labels and values alternate in the list that texts returns, so each label is directly
        // followed by its value.
        assertEquals(Arrays.asList(
                "Address:", "Exchange Building (stand-in), Mezzeh Highway, Damascus, Syria",
                "Mobile:", "+963 944 000 111", "Phone:", "+963 11 000 1234", "Fax:", "+963 11 000 1235",
                "Email:", "info@dse.example", "Website:", "https://dse.example"), texts(about.findViewById(R.id.data)));
    }

    @Test
    public void aboutTheAppShowsItsNameAndVersion() {
        AboutApplicationActivity about = open(R.id.nav_about_app, AboutApplicationActivity.class);
        // Reads the texts of the app-name view's parent, so the name and version lines are
        // compared together as siblings.
        assertEquals(Arrays.asList("DSE", "Version 2.0"), texts((View) about.findViewById(R.id.tv_app_name).getParent()));
    }
}
