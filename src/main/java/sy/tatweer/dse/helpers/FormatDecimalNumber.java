/*
 * Formats numbers with two decimal places and English separators, choosing the pattern by
 * magnitude. Values strictly between -1 and 1 use "0.00" so that a leading zero appears;
 * "###,###,###.00" would print 0.5 as ".50". Other values get comma grouping, so 1234.5 becomes
 * "1,234.50". DecimalFormat's default HALF_EVEN rounding applies to digits past the second place.
 */
package sy.tatweer.dse.helpers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatDecimalNumber {

    public static String formatDecimalWithoutRounding(float number) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        String pattern = "";
        if (number < 1 && number > -1)
            pattern = "0.00";
        else
            pattern = "###,###,###.00";




        formatter.applyPattern(pattern);
        return formatter.format(number);
    }
    /**
     * Same rule for BigDecimal, using compareTo so that the scale of the number does not affect
     * the choice.
     */
    public static String formatBigDecimalWithoutRounding(BigDecimal number) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        String pattern = "";
        if (number.compareTo(BigDecimal.valueOf(1)) < 0 && number.compareTo(BigDecimal.valueOf(-1)) > 0)
            pattern = "0.00";
        else
            pattern = "###,###,###.00";




        formatter.applyPattern(pattern);
        return formatter.format(number);
    }

}
