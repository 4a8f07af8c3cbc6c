/*
 * Converts between date strings in a pattern the caller gives, epoch milliseconds and times
 * shifted by minutes. Parse failures are handled differently per method: getTimeInMilliSeconds
 * returns 0, while getStringDate throws ParseException to its caller.
 */
package sy.tatweer.dse.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormater {

    /**
     * Parses with the default locale and time zone. On failure it prints the stack trace and
     * returns 0, which callers receive as the epoch.
     */
    public static long getTimeInMilliSeconds(String date, String targetDateFormate) {
        SimpleDateFormat f = new SimpleDateFormat(targetDateFormate);
        Date d = null;
        try {
            d = f.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        long milliseconds = d.getTime();
        return milliseconds;
    }


    /**
     * Parses and formats with the same pattern in an English locale, so the result is the input
     * normalised to that pattern, for example with zero-padded fields.
     */
    public static String getStringDate(String date, String targetDateFormate) throws ParseException {


        SimpleDateFormat formatter = new SimpleDateFormat(targetDateFormate, new Locale("en"));

        Date Date = formatter.parse(date);


        SimpleDateFormat newFormat = new SimpleDateFormat(targetDateFormate, new Locale("en"));
        String finalString = newFormat.format(Date);

        return finalString;
    }


    public static String getStringDateFromMilliseconds(Long milliseconds, String targetDateFormate) {

        SimpleDateFormat newFormat = new SimpleDateFormat(targetDateFormate, new Locale("en"));
        String finalString = newFormat.format(milliseconds);

        return finalString;

    }


    public static String addMinusToDate(String date, int mins, String targetDateFormate) {

        // Adds mins * 60000 ms. An unparseable date starts from 0, so the result is the epoch plus
        // mins, formatted in the default time zone.
        long finalDate = getTimeInMilliSeconds(date, targetDateFormate) + mins * 60000L;


        SimpleDateFormat newFormat = new SimpleDateFormat(targetDateFormate, new Locale("en"));
        String finalString = newFormat.format(finalDate);
        return finalString;
    }


    public static long addMinusToMilliSeconds(long milliSeconds, int mins) {

        // Subtracts, unlike addMinusToDate: 120000 ms minus 1 minute gives 60000.
        milliSeconds = milliSeconds - mins * 60000L;

        return milliSeconds;
    }

}
