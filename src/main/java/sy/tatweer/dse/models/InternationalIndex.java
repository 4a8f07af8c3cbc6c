/*
 * Holds one international index as plain strings: name, country, value, change, change percentage
 * and status, each with a getter and a setter. It implements Serializable, so it can be written
 * with Java serialization, as in an Intent extra. Every figure is kept as the text it was given,
 * and nothing here parses or checks it.
 */
package sy.tatweer.dse.models;

import java.io.Serializable;

public class InternationalIndex implements Serializable {
    private String name;
    private String country;
    private String value;
    private String change;
    private String changePercentage;
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getChangePercentage() {
        return changePercentage;
    }

    public void setChangePercentage(String changePercentage) {
        this.changePercentage = changePercentage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
