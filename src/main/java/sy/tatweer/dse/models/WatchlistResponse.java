/*
 * Wraps the result list of WatchedStock, returned as stored without copying.
 */
package sy.tatweer.dse.models;

import java.util.List;

public class WatchlistResponse {
    private List<WatchedStock> result;


    public List<WatchedStock> getResult() {
        return result;
    }
}
