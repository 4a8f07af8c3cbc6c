/*
 * Groups a list of Stock codes with a list of Factor entries; both are only read here.
 */
package sy.tatweer.dse.models;

import java.util.List;

public class MarketCodesResponse {

    private List<Stock> codes;
    private List<Factor> factors;

    public List<Stock> getCodes() {
        return codes;
    }

    public List<Factor> getFactors() {
        return factors;
    }
}
