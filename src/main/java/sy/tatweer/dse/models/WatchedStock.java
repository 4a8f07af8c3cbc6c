/*
 * One watchlist row of seven strings read through getters; there is no constructor or setter, so
 * fields stay null unless assigned reflectively.
 */
package sy.tatweer.dse.models;

public class WatchedStock {
    private String average_change_percent;
    /**
     * best_ask, best_bid and last_price are text, so they need parsing before comparison; string
     * order is not numeric order.
     */
    private String best_ask;
    private String best_bid;
    private String id_company;
    private String last_price;
    private String symbol;
    private String volume_traded;

    public String getId_company() {
        return id_company;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getBest_bid() {
        return best_bid;
    }

    public String getBest_ask() {
        return best_ask;
    }

    public String getLast_price() {
        return last_price;
    }

    public String getAverage_change_percent() {
        return average_change_percent;
    }

    public String getVolume_traded() {
        return volume_traded;
    }
}
