/*
 * Pairs a company id string with its average price as a BigDecimal; both are set once in the
 * constructor and only read afterwards.
 */
package sy.tatweer.dse.models;

import java.math.BigDecimal;

public class AveragePrice {
    private String id_company;
    private BigDecimal average_price;

    public AveragePrice(String id_company, BigDecimal average_price) {
        this.id_company = id_company;
        this.average_price = average_price;
    }

    public String getId_company() {
        return id_company;
    }

    public BigDecimal getAverage_price() {
        return average_price;
    }
}
