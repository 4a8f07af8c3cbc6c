/*
 * Holds one price setting as strings: id, company id, factor id, condition, value, code and
 * factor. Only code and factor have setters; the other five can only be read here.
 */
package sy.tatweer.dse.models;

public class PriceSetting {
    private String id;
    private String company_id;
    private String factor_id;
    /**
     * Condition and value are kept as text, and nothing here interprets or compares them.
     */
    private String condition;
    private String value;
    private String code;
    private String factor;

    public String getId() {
        return id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getFactor_id() {
        return factor_id;
    }

    public String getCondition() {
        return condition;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }
}
