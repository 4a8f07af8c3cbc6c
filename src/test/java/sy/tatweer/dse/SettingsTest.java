/*
 * Tests the settings screen and the price and company alert screens it opens. Settings is reached
 * from the main drawer and followed as the next started activity. tap clicks preference rows by
 * position, and the constants name those positions. The news switch is read both from the
 * preference fragment and from default shared preferences, so the shown state can be told apart
 * from the stored one. The alert screens load from the server: openAlerts waits for their data
 * view, and rows lays out their lists so child views exist before they are read.
 */
package sy.tatweer.dse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.ui.activities.CompaniesSettingsActivity;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.PricesSettingsActivity;
import sy.tatweer.dse.ui.activities.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: settings, opened from the drawer; jobs 13 and 14: the price and company alerts it opens. */
public class SettingsTest extends AppTest {
    /**
     * Positions of the preference rows in the settings list, top to bottom.
     */
    private static final int LANGUAGE = 0, NEWS = 1, PRICES = 2, COMPANIES = 3, REMOVE_ALL = 4;
    /**
     * Captured when JUnit creates the instance for each test and put back afterwards, so a
     * language change cannot carry into the next test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private SettingsActivity openSettings() {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.nav_setting);
        SettingsActivity settings = follow(SettingsActivity.class);
        // Idling lets the preference fragment fill its list before tap looks up rows by position.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Taps the preference row at the position, as the user taps it in the list. */
    private static void tap(SettingsActivity settings, int position) {
        ListView list = settings.findViewById(android.R.id.list);
        // performItemClick accepts a null view; the position is also passed as the row id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SwitchPreference newsSwitch(SettingsActivity settings) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container);
        // The switch is looked up by the same string key that storedNews reads from default
        // preferences.
        return (SwitchPreference) fragment.findPreference(settings.getString(R.string.key_news));
    }

    private boolean storedNews() {
        // False when the key was never written, so an untouched setting reads as off.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.key_news), false);
    }

    @Test
    public void choosingArabicStoresItAndRestartsTheMainScreenInArabic() {
        SettingsActivity settings = openSettings();
        tap(settings, LANGUAGE);
        // Item 1 of the language dialog is Arabic, as the stored "ar" confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ar", new SharedPreferencesManager(app).getLanguage());
        // Choosing a language finishes settings and starts the main screen again, which then shows
        // an Arabic title and right-to-left layout.
        assertTrue(settings.isFinishing());
        MainActivity main = follow(MainActivity.class);
        assertEquals("ملخص السوق", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void marketNewsSwitchFlipsOnlyWhenTheServerAccepts() {
        SettingsActivity settings = openSettings();
        tap(settings, NEWS);
        // The switch turns on only after the server accepts, which also leaves the device
        // registered.
        waitFor(() -> newsSwitch(settings).isChecked());
        assertTrue(storedNews());
        assertTrue(new SharedPreferencesManager(app).isRegistered());

        // A device the server does not know: the answer is an error, shown, and the switch stays on.
        server.reset();
        tap(settings, NEWS);
        waitFor(() -> lastToast() != null && lastToast().contains("not registered"));
        assertTrue(newsSwitch(settings).isChecked());
        assertTrue(storedNews());
    }

    @Test
    public void removeAllAlertsAfterConfirmationTurnsNewsOff() {
        SettingsActivity settings = openSettings();
        tap(settings, NEWS);
        waitFor(() -> newsSwitch(settings).isChecked());

        tap(settings, REMOVE_ALL);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.settings_remove_confirmation), shadowOf(confirm).getMessage().toString());
        // Cancelling the confirmation leaves the news switch on.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(newsSwitch(settings).isChecked());

        tap(settings, REMOVE_ALL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming turns the switch off after the server answers, and the stored value follows.
        waitFor(() -> !newsSwitch(settings).isChecked());
        assertFalse(storedNews());
    }

    @Test
    public void alertEntriesOpenThePriceAndCompanyScreens() {
        SettingsActivity settings = openSettings();
        tap(settings, PRICES);
        // The price entry starts PricesSettingsActivity; the company entry starts
        // CompaniesSettingsActivity.
        Intent prices = shadowOf(app).getNextStartedActivity();
        assertEquals(PricesSettingsActivity.class.getName(), prices.getComponent().getClassName());
        tap(settings, COMPANIES);
        Intent companies = shadowOf(app).getNextStartedActivity();
        assertEquals(CompaniesSettingsActivity.class.getName(), companies.getComponent().getClassName());
    }

    @Test
    public void myNotificationsMenuOpensSettings() {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.nav_notification);
        // The settings menu item on the notifications screen leads to the same settings activity
        // as the drawer.
        shadowOf(main).clickMenuItem(R.id.menu_action_settings);
        SettingsActivity settings = follow(SettingsActivity.class);
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
    }

    private <T extends Activity> T openAlerts(SettingsActivity settings, int entry, Class<T> type) {
        tap(settings, entry);
        T screen = follow(type);
        // The data view appears once the screen has its alerts from the server, even when the list
        // is empty.
        waitFor(() -> shown(screen, R.id.data));
        return screen;
    }

    private static Dialog addSheet(Activity screen) {
        // btn_add on the screen opens the sheet; inside the sheet the same id submits it, which
        // press uses.
        screen.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog sheet, int spinner, int position) {
        ((Spinner) sheet.findViewById(spinner)).setSelection(position);
    }

    private static void press(Dialog sheet) {
        sheet.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(EditText field, String keys) {
        // Appending one character at a time puts each keystroke through the field's input rules,
        // as typing does.
        for (char c : keys.toCharArray()) field.getText().append(c);
    }

    private static RecyclerView rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Measuring at a fixed 1080 x 1920 and laying out makes RecyclerView create child views;
        // without this, getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Presses the row's remove button and confirms. */
    private static void remove(Activity screen, int row) {
        rows(screen).getChildAt(row).findViewById(R.id.btn_remove).performClick();
        // Removing a row asks for confirmation; the positive button carries out the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog filledPriceSheet(PricesSettingsActivity prices) {
        Dialog sheet = addSheet(prices);
        // Position 1 in the three spinners gives BQAS, Last price and Greater than, as the listed
        // row shows.
        pick(sheet, R.id.spinner, 1);
        pick(sheet, R.id.spinner_factors, 1);
        pick(sheet, R.id.spinner_standards, 1);
        type(sheet.findViewById(R.id.edit_query), "1000.5");
        return sheet;
    }

    @Test
    public void priceAlertIsAddedListedAndRemoved() {
        SettingsActivity settings = openSettings();
        PricesSettingsActivity prices = openAlerts(settings, PRICES, PricesSettingsActivity.class);
        assertEquals(0, rows(prices).getAdapter().getItemCount());
        assertTrue(shown(prices, R.id.tv_empty));

        press(filledPriceSheet(prices));
        waitFor(() -> rows(prices).getAdapter().getItemCount() == 1);
        List<String> row = Arrays.asList("Symbol:", "BQAS", "Parameter:", "Last price", "Condition:", "Greater than",
                "Value:", "1000.5");
        assertEquals(row, texts(rows(prices).getChildAt(0)));

        // An identical second alert is refused with the already-exists toast, and the list keeps
        // one row.
        press(filledPriceSheet(prices));
        waitFor(() -> app.getString(R.string.prices_error_exist).equals(lastToast()));
        assertEquals(1, rows(prices).getAdapter().getItemCount());

        // Opened again, the screen lists what the server keeps.
        PricesSettingsActivity again = openAlerts(settings, PRICES, PricesSettingsActivity.class);
        assertEquals(row, texts(rows(again).getChildAt(0)));
        remove(again, 0);
        waitFor(() -> rows(again).getAdapter().getItemCount() == 0);
        assertTrue(shown(again, R.id.tv_empty));
    }

    @Test
    public void priceSheetRefusesEachMissingChoice() {
        PricesSettingsActivity prices = openAlerts(openSettings(), PRICES, PricesSettingsActivity.class);
        Dialog sheet = addSheet(prices);
        // Each press adds one more choice, showing the checks run symbol, parameter, standard,
        // then value.
        press(sheet);
        assertEquals(app.getString(R.string.required_symbol), lastToast());
        pick(sheet, R.id.spinner, 2);
        press(sheet);
        assertEquals(app.getString(R.string.prices_error_parameter), lastToast());
        pick(sheet, R.id.spinner_factors, 2);
        press(sheet);
        assertEquals(app.getString(R.string.prices_error_standard), lastToast());
        pick(sheet, R.id.spinner_standards, 3);
        press(sheet);
        // String.valueOf turns a missing error into "null" instead of throwing, so the assertion
        // fails with a readable message.
        assertEquals("Required", String.valueOf(((TextInputLayout) sheet.findViewById(R.id.layout)).getError()));
        assertTrue(sheet.isShowing());
    }

    @Test
    public void priceValueKeepsAtMostTwoDecimals() {
        PricesSettingsActivity prices = openAlerts(openSettings(), PRICES, PricesSettingsActivity.class);
        EditText value = addSheet(prices).findViewById(R.id.edit_query);
        type(value, "12.345");
        // A third decimal digit is dropped while typing.
        assertEquals("12.34", value.getText().toString());
        value.setText("");
        type(value, ".5");
        // After a bare "." as the first character, the following digit is refused.
        assertEquals(".", value.getText().toString());
        value.setText("1.25");
        value.getText().delete(0, 1);
        // Deleting the leading digit of "1.25" is refused, leaving the text unchanged.
        assertEquals("1.25", value.getText().toString());
    }

    @Test
    public void companyAlertIsAddedListedAndRemoved() {
        SettingsActivity settings = openSettings();
        CompaniesSettingsActivity companies = openAlerts(settings, COMPANIES, CompaniesSettingsActivity.class);
        assertEquals(0, rows(companies).getAdapter().getItemCount());

        Dialog sheet = addSheet(companies);
        // Pressing add with no company chosen shows the required-symbol toast.
        press(sheet);
        assertEquals(app.getString(R.string.required_symbol), lastToast());
        pick(sheet, R.id.spinner, 1);
        press(sheet);
        waitFor(() -> rows(companies).getAdapter().getItemCount() == 1);
        // The row shows the company name for spinner position 1, not its symbol.
        assertEquals(Arrays.asList("Qasioun Commercial Bank"), texts(rows(companies).getChildAt(0)));

        Dialog again = addSheet(companies);
        pick(again, R.id.spinner, 1);
        press(again);
        // Adding the same company again is refused with the already-exists toast, and the count
        // stays at one.
        waitFor(() -> app.getString(R.string.companies_error_exist).equals(lastToast()));
        assertEquals(1, rows(companies).getAdapter().getItemCount());

        // A fresh screen lists the alert the server kept, and removing it leaves the empty view.
        CompaniesSettingsActivity reopened = openAlerts(settings, COMPANIES, CompaniesSettingsActivity.class);
        assertEquals(Arrays.asList("Qasioun Commercial Bank"), texts(rows(reopened).getChildAt(0)));
        remove(reopened, 0);
        waitFor(() -> rows(reopened).getAdapter().getItemCount() == 0);
        assertTrue(shown(reopened, R.id.tv_empty));
    }
}
