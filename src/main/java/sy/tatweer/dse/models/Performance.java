/*
 * One performance row of six strings; it implements Serializable, which works here because every
 * field is a String.
 */
package sy.tatweer.dse.models;

import java.io.Serializable;

public class Performance implements Serializable {
    /**
     * Figures such as average_change_percent arrive as text and must be parsed before any
     * arithmetic.
     */
    private String average_change_percent;
    private String average_price;
    private String logo;
    private String symbol;
    private String value_traded;
    private String volume_traded;

    public String getSymbol() {
        return symbol;
    }

    public String getLogo() {
        return logo;
    }

    public String getAverage_change_percent() {
        return average_change_percent;
    }

    public String getValue_traded() {
        return value_traded;
    }

    public String getVolume_traded() {
        return volume_traded;
    }


    public String getAverage_price() {
        return average_price;
    }


}
