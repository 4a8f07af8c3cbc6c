/*
 * Holds figures for one symbol: its id and name, purchased and sold quantities as ints, value,
 * price and net outcome as floats, and a timestamp. Every field has a getter and a setter, and
 * nothing is computed here, so whoever fills it must keep the figures consistent with each other.
 */
package sy.tatweer.dse.models;

public class SymbolCalculatedValues {
    private String symbolId;
    private String symbolName;
    private int purchasedQuantity;
    /**
     * Value, price and net outcome are floats with about seven significant digits, so large
     * amounts lose their last digits.
     */
    private float value;
    /**
     * The timestamp stays as text; no format is parsed or checked.
     */
    private String timestamp;
    private float price;
    private int soldQuantity;
    private float netOutcome;

    public String getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public int getPurchasedQuantity() {
        return purchasedQuantity;
    }

    public void setPurchasedQuantity(int purchasedQuantity) {
        this.purchasedQuantity = purchasedQuantity;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getSoldQuantity() {
        return soldQuantity;
    }

    public void setSoldQuantity(int soldQuantity) {
        this.soldQuantity = soldQuantity;
    }

    public float getNetOutcome() {
        return netOutcome;
    }

    public void setNetOutcome(float netOutcome) {
        this.netOutcome = netOutcome;
    }
}
