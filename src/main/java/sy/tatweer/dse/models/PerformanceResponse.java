/*
 * Holds four lists of Performance rows, one per ranking named by each field, with getters
 * returning the lists themselves. No constructor or setter fills them, so each is null unless
 * assigned reflectively.
 */
package sy.tatweer.dse.models;

import java.util.ArrayList;

public class PerformanceResponse {
    private ArrayList<Performance> most_active_by_value;
    private ArrayList<Performance> most_active_by_volume;
    private ArrayList<Performance> top_gainers;
    private ArrayList<Performance> top_loser;

    public ArrayList<Performance> getMost_active_by_value() {
        return most_active_by_value;
    }

    public ArrayList<Performance> getMost_active_by_volume() {
        return most_active_by_volume;
    }

    public ArrayList<Performance> getTop_gainers() {
        return top_gainers;
    }

    public ArrayList<Performance> getTop_loser() {
        return top_loser;
    }
}
