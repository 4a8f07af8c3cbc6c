/*
 * Tests the portfolio screen. Trades are inserted straight into the app's SQLite table, then the
 * screen is opened and its expandable list, add-trade sheet and delete dialog are checked. stored
 * reads the table back to show what the UI saved or deleted. In the expandable list, the summary
 * comes first and a group for each symbol follows. expand taps a group and reads the details row
 * that opens beneath it. Today's prices come from the server, so the expected figures mix stored
 * trades with the server's averages. The helpers idle the main looper after each click so dialogs
 * and list changes are in place before the assertions.
 */
package sy.tatweer.dse;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.database.DatabaseHelper;
import sy.tatweer.dse.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the portfolio, its add-trade sheet and its rules. */
public class PortfolioTest extends AppTest {

    /**
     * Runs every task queued on the main looper so clicks, dialogs and list updates finish before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity openPortfolio() {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.nav_portfolio);
        // The data view shows once the portfolio and today's prices have loaded.
        waitFor(() -> shown(main, R.id.data));
        return main;
    }

    /** A trade stored at the given local time, "yyyy-MM-dd HH:mm:ss". */
    private void trade(String id, String symbol, String type, int quantity, double price, double commission, String at) {
        // Each call opens a helper and closes the database after the insert; values are bound to
        // the placeholders rather than spliced into the SQL.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO symbols (symbol_id, symbol_name, type, quantity, price, commission, timestamp)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{id, symbol, type, quantity, price, commission, at});
        db.close();
    }

    /** The stored trades as "symbol type quantity", oldest first. */
    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        // Ordering by the row id gives insertion order, which the callers treat as oldest first
        // regardless of the timestamp column.
        try (Cursor c = db.rawQuery("SELECT symbol_name, type, quantity FROM symbols ORDER BY id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
        }
        db.close();
        return rows;
    }

    private static List<String> summary(MainActivity main) {
        // The first child of the expandable list is the summary block, read without any group
        // being expanded.
        ExpandableListView list = main.findViewById(R.id.rv_list);
        return texts(list.getChildAt(0));
    }

    /** Taps the symbol's row and returns the texts of the details row it opens. */
    private static List<String> expand(MainActivity main, int group) {
        ExpandableListView list = main.findViewById(R.id.rv_list);
        // Maps the group index to its flat position; getChildAt counts only visible children, so
        // the first visible position is subtracted.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        idle();
        // Once the group is expanded, its single details row sits one flat position below the
        // group.
        return texts(list.getChildAt(flat + 1 - list.getFirstVisiblePosition()));
    }

    private static Dialog addTradeSheet(MainActivity main) {
        // btn_calculate on the main screen opens the sheet; inside the sheet the same id is the
        // Save button pressed by fill.
        main.findViewById(R.id.btn_calculate).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the sheet's fields (null leaves one as it is) and presses Save. */
    private static void fill(Dialog sheet, int symbol, int type, String quantity, String price, String commission) {
        ((Spinner) sheet.findViewById(R.id.sp_symbol)).setSelection(symbol);
        ((Spinner) sheet.findViewById(R.id.sp_type)).setSelection(type);
        // An empty string clears a field, while null keeps what an earlier fill typed, so one
        // sheet can be refilled step by step.
        if (quantity != null) ((EditText) sheet.findViewById(R.id.et_quantity)).setText(quantity);
        if (price != null) ((EditText) sheet.findViewById(R.id.et_price)).setText(price);
        if (commission != null) ((EditText) sheet.findViewById(R.id.et_commission)).setText(commission);
        sheet.findViewById(R.id.btn_calculate).performClick();
        idle();
    }

    private static String error(Dialog sheet, int layout) {
        CharSequence error = ((TextInputLayout) sheet.findViewById(layout)).getError();
        // Null means the field shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void showsCostTodayValueAndGainPerSymbolAndInTotalAndBrowsesItsTrades() {
        // BQAS: 6 at 1000 plus 4 at 1062.5 = 10,250 for 10 shares, an average cost of 1,025.
        trade("1", "BQAS", "Buy", 6, 1000, 0, "2020-01-10 10:00:00");
        trade("2", "BBRD", "Buy", 20, 887.5, 0, "2020-01-11 10:00:00");
        trade("1", "BQAS", "Buy", 4, 1062.5, 0, "2020-01-12 10:00:00");
        MainActivity main = openPortfolio();

        // Cost 10 * 1025 + 20 * 887.5; today's value 10 * 1035.25 + 20 * 851.2 (the server's averages).
        assertEquals(Arrays.asList("Portfolio cost:", "28,000.00", "Today's value:", "27,376.50",
                "Total gain/loss:", "-623.50", "Total gain/loss %:", "-2.23", "BQAS", "BBRD"),
                texts(main.findViewById(R.id.rv_list)));
        // BQAS unrealized gain: 10 * (1035.25 - 1025) = 102.50, and 102.50 / 10,250 = 1.00%; no
        // sale yet, so the sale fields are zero.
        assertEquals(Arrays.asList("Quantity:", "10", "Average cost:", "1,025.00", "Today's price:", "1,035.25",
                "Unrealized gain/loss:", "102.50", "Unrealized gain/loss %:", "1.00", "Last sell price:", "0.00",
                "Net outcome:", "0.00", "Realized gain/loss:", "0.00", "Browse all trades"), expand(main, 0));

        // Browse all opens a dialog fragment tagged "Dialog" whose first text is the symbol and
        // whose list holds that symbol's trades.
        main.findViewById(R.id.tv_browse_all).performClick();
        idle();
        View sheet = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog")).getView();
        assertEquals("BQAS", texts(sheet).get(0));
        RecyclerView trades = sheet.findViewById(R.id.rv_list);
        // Only the 2 BQAS trades are listed; the BBRD trade is not.
        assertEquals(2, trades.getAdapter().getItemCount());
        // The first row is the later trade of 4 shares, so the list runs newest first, and its
        // price and rate are shown unformatted.
        assertEquals(Arrays.asList("Type:", "Buy", "Quantity:", "4", "Price:", "1062.5", "Commission rate:", "0.0",
                "Date:", "2020-01-12"), texts(trades.getChildAt(0)));
    }

    @Test
    public void anEmptyPortfolioOpensTheSheetWhichStoresATradeAndShowsIt() {
        MainActivity main = openPortfolio();
        // With no trades, the screen shows the empty view and opens the add-trade sheet by itself.
        assertTrue(shown(main, R.id.tv_empty));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Symbol position 4 is CMSH and type position 2 is Buy; position 0 in each spinner is no
        // choice.
        fill(sheet, 4, 2, "10", "2000", "0");
        assertEquals(Arrays.asList("CMSH Buy 10"), stored());
        assertFalse(sheet.isShowing());
        waitFor(() -> shown(main, R.id.rv_list));
        // Cost 10 * 2000 = 20,000; value 23,784, so the gain is 3,784, and 3,784 / 20,000 =
        // 18.92%.
        assertEquals(Arrays.asList("Portfolio cost:", "20,000.00", "Today's value:", "23,784.00",
                "Total gain/loss:", "3,784.00", "Total gain/loss %:", "18.92", "CMSH"),
                texts(main.findViewById(R.id.rv_list)));
        // The rate is kept for the next trade.
        assertEquals("0", new SharedPreferencesManager(app).getCommissionRate());
        assertEquals("0", ((EditText) addTradeSheet(main).findViewById(R.id.et_commission)).getText().toString());
    }

    @Test
    public void theSheetChecksSymbolTypeQuantityPriceCommissionAndHoldingsInThatOrder() {
        trade("1", "BQAS", "Buy", 10, 1000, 0, "2020-01-10 10:00:00");
        MainActivity main = openPortfolio();
        Dialog sheet = addTradeSheet(main);
        // Each fill fixes one more field, so each check in turn becomes the first to fail, proving
        // the order.
        fill(sheet, 0, 0, "", "", "");
        assertEquals(app.getString(R.string.required_symbol), lastToast());
        fill(sheet, 1, 0, null, null, null);
        assertEquals(app.getString(R.string.required_operation_type), lastToast());
        // Type position 1 is Sell, which is what the holdings check at the end is about.
        fill(sheet, 1, 1, null, null, null);
        assertEquals(app.getString(R.string.required_quantity), error(sheet, R.id.ti_quantity));
        fill(sheet, 1, 1, "0", null, null);
        assertEquals(app.getString(R.string.invalid_zero_quantity), error(sheet, R.id.ti_quantity));
        fill(sheet, 1, 1, "11", null, null);
        assertEquals(app.getString(R.string.required_price), error(sheet, R.id.ti_price));
        fill(sheet, 1, 1, null, "0", null);
        assertEquals(app.getString(R.string.invalied_price), error(sheet, R.id.ti_price));
        fill(sheet, 1, 1, null, "1100", null);
        assertEquals(app.getString(R.string.required_commission), error(sheet, R.id.ti_commission));
        // 11 to sell, 10 held.
        fill(sheet, 1, 1, null, null, "0");
        assertEquals(app.getString(R.string.invalid_quantity), lastToast());
        // More than an int holds: more than any holding, not a crash.
        fill(sheet, 1, 1, "3000000000", null, null);
        assertEquals(app.getString(R.string.invalid_quantity), lastToast());
        // While refused, the sheet stays open, nothing is stored, and no commission rate is saved.
        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("BQAS Buy 10"), stored());
        assertEquals(null, new SharedPreferencesManager(app).getCommissionRate());
        // All 10 may go.
        fill(sheet, 1, 1, "10", null, null);
        // A sale equal to the whole holding is accepted; the sheet closes and the sale is stored.
        assertFalse(sheet.isShowing());
        assertEquals(Arrays.asList("BQAS Buy 10", "BQAS Sell 10"), stored());
    }

    @Test
    public void aSaleWithinTheHoldingGivesAverageCostRealisedGainAndNetOutcome() {
        // Bought 10 at 100 with a commission of 0.01 of the value: 1,010 in all, 101 a share.
        trade("3", "IYRM", "Buy", 10, 100, 0.01, "2020-01-10 10:00:00");
        MainActivity main = openPortfolio();
        // Selling 4 of IYRM (position 3) at 150 with the same 0.01 rate.
        fill(addTradeSheet(main), 3, 1, "4", "150", "0.01");
        assertEquals(Arrays.asList("IYRM Buy 10", "IYRM Sell 4"), stored());
        waitFor(() -> shown(main, R.id.rv_list));
        // 6 left at 101, today's price 640; the sale nets 600 - 6 = 594, of which 594 - 4 * 101 = 190 is gain.
        assertEquals(Arrays.asList("Portfolio cost:", "606.00", "Today's value:", "3,840.00",
                "Total gain/loss:", "3,234.00", "Total gain/loss %:", "533.66"), summary(main));
        assertEquals(Arrays.asList("Quantity:", "6", "Average cost:", "101.00", "Today's price:", "640.00",
                "Unrealized gain/loss:", "3,234.00", "Unrealized gain/loss %:", "533.66", "Last sell price:", "150.00",
                "Net outcome:", "594.00", "Realized gain/loss:", "190.00", "Browse all trades"), expand(main, 0));
    }

    @Test
    public void aHoldingSoldOutBeforeTodayIsDeletedAndOneSoldOutTodayStaysAtZero() {
        // Formatted like the stored timestamps, so the GHTA sale counts as made today.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        trade("2", "BBRD", "Buy", 5, 800, 0, "2020-01-10 10:00:00");
        trade("2", "BBRD", "Sell", 5, 850, 0, "2020-01-11 10:00:00");
        trade("6", "GHTA", "Buy", 5, 400, 0, "2020-01-10 10:00:00");
        trade("6", "GHTA", "Sell", 5, 410, 0, now);
        MainActivity main = openPortfolio();
        // Opening the screen deleted the BBRD trades, which sold out on an earlier day, but kept
        // GHTA, sold out today.
        assertEquals(Arrays.asList("GHTA Buy 5", "GHTA Sell 5"), stored());
        assertEquals(Arrays.asList("Portfolio cost:", "0.00", "Today's value:", "0.00",
                "Total gain/loss:", "0.00", "Total gain/loss %:", "0.00", "GHTA"), texts(main.findViewById(R.id.rv_list)));
        // Text 15 of the details row is the realized gain: 5 * (410 - 400) = 50.
        assertEquals("50.00", expand(main, 0).get(15));
    }

    private static AlertDialog deleteDialog(MainActivity main) {
        // The delete menu item opens an AlertDialog, taken as the latest dialog.
        shadowOf(main).clickMenuItem(R.id.menu_action_delete);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletesAllTradesAfterConfirmation() {
        trade("1", "BQAS", "Buy", 10, 1000, 0, "2020-01-10 10:00:00");
        trade("2", "BBRD", "Buy", 5, 800, 0, "2020-01-11 10:00:00");
        MainActivity main = openPortfolio();
        AlertDialog dialog = deleteDialog(main);
        // Cancelling deletes nothing; both trades are still stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, stored().size());

        dialog = deleteDialog(main);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming without choosing a date range empties the table, and the screen falls back to
        // its empty view.
        assertEquals(new ArrayList<String>(), stored());
        assertFalse(dialog.isShowing());
        waitFor(() -> shown(main, R.id.tv_empty));
        assertFalse(shown(main, R.id.rv_list));
    }

    @Test
    public void deletesTheTradesFromAPickedDateOnwardOnlyOnceADateIsPicked() {
        // Two BQAS trades lie one second apart, on either side of the start of the day picked
        // below, to test the boundary.
        trade("1", "BQAS", "Buy", 10, 1000, 0, "2020-03-04 23:59:59");
        trade("1", "BQAS", "Buy", 5, 1000, 0, "2020-03-05 00:00:00");
        trade("2", "BBRD", "Buy", 5, 800, 0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        MainActivity main = openPortfolio();
        AlertDialog dialog = deleteDialog(main);
        EditText from = dialog.findViewById(R.id.et_date_from);
        // The start date field stays disabled until the date-range option is chosen.
        assertFalse(from.isEnabled());
        dialog.findViewById(R.id.rb_delete_between_date).performClick();
        assertTrue(from.isEnabled());
        // Confirming with the range chosen but no date shows an error, keeps the dialog open and
        // deletes nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.required_start_date),
                ((TextInputLayout) dialog.findViewById(R.id.ti_date_from)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(3, stored().size());

        from.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is the third month, as the field text
        // below shows.
        picker.updateDate(2020, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2020-03-05", from.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Trades from the start of the picked day to now are deleted, including the one exactly at
        // midnight; only the earlier BQAS trade remains.
        assertEquals(Arrays.asList("BQAS Buy 10"), stored());
        assertFalse(dialog.isShowing());
        // 10 * 1000 = 10,000 is the remaining cost, which appears once the list has refreshed.
        waitFor(() -> texts(main.findViewById(R.id.rv_list)).contains("10,000.00"));
        assertFalse(texts(main.findViewById(R.id.rv_list)).contains("BBRD"));
    }
}
