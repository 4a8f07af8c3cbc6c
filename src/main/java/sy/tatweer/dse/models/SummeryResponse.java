/*
 * Aggregates a market summary: a DailySummery, three Point lists (day, month, year), ticker text,
 * a FirstDailyPoint, market colour and status, Indeces and a previous-date string. Index getters
 * forward to the DailySummery and substitute defaults when it is null, while the other getters
 * return fields as stored.
 */
package sy.tatweer.dse.models;

import com.google.gson.JsonObject;

import java.util.List;

public class SummeryResponse {
    private DailySummery daily_summery;
    private List<Point> day;
    private List<Point> month;
    private List<Point> year;
    private String ticker_string;
    private JsonObject market_status;
    private FirstDailyPoint first_val;
    private String market_color;
    private List<Indeces> indeces;
    private String previous_daily_index_date;

    /**
     * The parameter order differs from the field order, e.g. first_val comes before market_status
     * here, so positional calls must follow this signature.
     */
    public SummeryResponse(DailySummery daily_summery, List<Point> day, List<Point> month, List<Point> year, String ticker_string, FirstDailyPoint first_val, String previous_daily_index_date, JsonObject market_status, String market_color, List<Indeces> indeces) {
        this.daily_summery = daily_summery;
        this.day = day;
        this.month = month;
        this.year = year;
        this.ticker_string = ticker_string;
        this.market_status = market_status;
        this.first_val = first_val;
        this.market_color = market_color;
        this.indeces = indeces;
        this.previous_daily_index_date = previous_daily_index_date;
    }

    public String getIndex_value() {
        if (daily_summery == null)
            return "";
        return daily_summery.getIndex_value();
    }

    public String getPrevious_daily_index_date() {
        return previous_daily_index_date;
    }


    /**
     * Returns -1 when there is no summary, which sets it apart from the 0 that a DailySummery
     * built by its constructor reports.
     */
    public int getIndex_status() {
        if (daily_summery == null)
            return -1;
        return daily_summery.getIndex_status();
    }

    public String getValue_traded() {
        if (daily_summery == null)
            return "";
        return daily_summery.getValue_traded();
    }

    public String getVolume_traded() {
        if (daily_summery == null)
            return "";
        return daily_summery.getVolume_traded();
    }

    public String getNum_trades() {
        if (daily_summery == null)
            return "";
        return daily_summery.getNum_trades();
    }

    public List<Point> getDay() {
        return day;
    }

    public List<Point> getMonth() {
        return month;
    }

    public List<Point> getYear() {
        return year;
    }

    public String getTicker_string() {
        return ticker_string;
    }

    /**
     * Requires market_status to be non-null and to hold a status member; unlike the index getters
     * there is no fallback, and a missing member makes get return null before getAsString is
     * called.
     */
    public String getMarket_status() {
        return market_status.get("status").getAsString();
    }

    public FirstDailyPoint getFirst_val() {
        return first_val;
    }

    public String getMarket_color() {
        return market_color;
    }

    public List<Indeces> getIndeces() {
        return indeces;
    }
}
