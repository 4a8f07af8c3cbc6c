/*
 * Five string fields read through getters; only previous_daily_index_date has a setter, so it is
 * the one field callers can change after the object exists.
 */
package sy.tatweer.dse.models;

public class FirstDailyPoint {
    private String close_val;
    private String date;
    private String previous_daily_index_date;
    private String traded_volume;
    private String value;

    public String getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }

    public String getTraded_volume() {
        return traded_volume;
    }

    public String getPrevious_daily_index_date() {
        return previous_daily_index_date;
    }

    public String getClose_val() {
        return close_val;
    }
    /**
     * Overwrites the date in place; SummeryResponse keeps its own previous_daily_index_date, which
     * this call does not touch.
     */
    public void setPrevious_daily_index_date(String previous_daily_index_date) {
        this.previous_daily_index_date = previous_daily_index_date;
    }
}
