/*
 * Checks the helper classes that need no server: numeric input bounds, number formatting without
 * rounding, and date shifting and reformatting. type() imitates typing at the end of a field
 * through the InputFilter.filter contract, where null accepts the input and "" rejects it.
 */
package sy.tatweer.dse.helpers;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.ParseException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The pure helpers the portfolio, the add-trade sheet and the summary chart rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** What the field keeps of the typed text: null keeps it, "" drops it. */
    private static CharSequence type(InputFilterMinMax filter, String field, String typed) {
        // The whole typed text is the source, and an empty span at the end of the field is the
        // destination, so the filter judges the appended result. For example, field "10" plus "1"
        // makes 101, which is above 100, so the result is "".
        return filter.filter(typed, 0, typed.length(), new SpannedString(field), field.length(), field.length());
    }

    @Test
    public void inputFilterKeepsOnlyNumbersWithinItsBoundsEitherWayRound() {
        InputFilterMinMax rate = new InputFilterMinMax("0", "100");
        assertNull(type(rate, "1", "5"));
        assertNull(type(rate, "10", "0"));
        // "0" plus ".5" gives 0.5, which is inside 0 to 100, so it is kept.
        assertNull(type(rate, "0", ".5"));
        assertEquals("", type(rate, "10", "1"));
        // A lone "-" or "." parses to no number, so it is refused even though digits could follow.
        assertEquals("", type(rate, "", "-"));
        assertEquals("", type(rate, "", "."));
        // Bounds given high to low still work: "9" plus "9" makes 99, which is kept, and "100"
        // plus "1" makes 1001, which is refused.
        InputFilterMinMax reversed = new InputFilterMinMax(100f, 0f);
        assertNull(type(reversed, "9", "9"));
        assertEquals("", type(reversed, "100", "1"));
    }

    @Test
    public void formatDecimalKeepsTheLeadingZeroBelowOneAndGroupsAboveIt() {
        // Values below one keep their leading zero and two decimals; values of a thousand or more
        // get comma grouping.
        assertEquals("0.50", FormatDecimalNumber.formatDecimalWithoutRounding(0.5f));
        assertEquals("-0.25", FormatDecimalNumber.formatDecimalWithoutRounding(-0.25f));
        assertEquals("-1,234.50", FormatDecimalNumber.formatDecimalWithoutRounding(-1234.5f));
        assertEquals("0.00", FormatDecimalNumber.formatBigDecimalWithoutRounding(BigDecimal.ZERO));
        assertEquals("-0.75", FormatDecimalNumber.formatBigDecimalWithoutRounding(new BigDecimal("-0.75")));
        assertEquals("28,000.00", FormatDecimalNumber.formatBigDecimalWithoutRounding(new BigDecimal("28000")));
        assertEquals("-1,234,567.80", FormatDecimalNumber.formatBigDecimalWithoutRounding(new BigDecimal("-1234567.8")));
    }

    @Test
    public void dateFormaterShiftsAndReformatsDates() throws ParseException {
        String format = "yyyy-MM-dd HH:mm:ss";
        // Moving five minutes back from two minutes past midnight crosses into the previous day.
        assertEquals("2026-12-16 23:57:00", DateFormater.addMinusToDate("2026-12-17 00:02:00", -5, format));
        assertEquals("2026-01-05", DateFormater.getStringDate("2026-1-5", "yyyy-MM-dd"));
        long noon = DateFormater.getTimeInMilliSeconds("2026-12-17 12:00:00", format);
        // Here a positive 60 moves noon back to 11:00, while addMinusToDate took -5 to move back
        // five minutes, so the two helpers read the sign in opposite ways.
        assertEquals("2026-12-17 11:00:00", DateFormater.getStringDateFromMilliseconds(
                DateFormater.addMinusToMilliSeconds(noon, 60), format));
    }

    @Test
    public void dateFormaterGivesZeroOrThrowsForTextThatIsNoDate() {
        // Text that is not a date gives 0 from getTimeInMilliSeconds but a ParseException from
        // getStringDate.
        assertEquals(0, DateFormater.getTimeInMilliSeconds("today", "yyyy-MM-dd"));
        assertThrows(ParseException.class, () -> DateFormater.getStringDate("today", "yyyy-MM-dd"));
    }
}
