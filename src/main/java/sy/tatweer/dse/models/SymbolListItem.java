/*
 * Mutable record of one symbol's figures: id and name strings, a boxed Integer quantity and seven
 * BigDecimal amounts, each with its own getter and setter.
 */
package sy.tatweer.dse.models;

import java.math.BigDecimal;

public class SymbolListItem {

    /**
     * symbolId and symbolName are independent strings; nothing ties a name to an id.
     */
    private String symbolId;

    private String symbolName;

    /**
     * Integer, not int, so it may be null; unboxing a null quantity into an int throws
     * NullPointerException.
     */
    private Integer quantity;

    /**
     * BigDecimal fields accept null, and BigDecimal equals compares scale, so 1.0 and 1.00 differ;
     * compare amounts with compareTo.
     */
    private BigDecimal cost;

    private BigDecimal todayValue;

    private BigDecimal unrealizedGainLoss;

    /**
     * Stored as given, with no scale or range applied; whether a 20% move is held as 0.2 or 20
     * depends on whoever sets it.
     */
    private BigDecimal unrealizedGainLossPercentage;

    private BigDecimal sellPrice;

    private BigDecimal netOutcome;

    private BigDecimal realizedGainLoss;

    /**
     * Nothing here derives one field from another. With cost 100 and todayValue 120,
     * unrealizedGainLoss is not set to 20 unless passed in, and each setter changes one field
     * only.
     */
    public SymbolListItem(String symbolId, String symbolName, Integer quantity, BigDecimal cost, BigDecimal todayValue, BigDecimal unrealizedGainLoss, BigDecimal unrealizedGainLossPercentage, BigDecimal sellPrice, BigDecimal netOutcome, BigDecimal realizedGainLoss) {
        this.symbolId = symbolId;
        this.symbolName = symbolName;
        this.quantity = quantity;
        this.cost = cost;
        this.todayValue = todayValue;
        this.unrealizedGainLoss = unrealizedGainLoss;
        this.unrealizedGainLossPercentage = unrealizedGainLossPercentage;
        this.sellPrice = sellPrice;
        this.netOutcome = netOutcome;
        this.realizedGainLoss = realizedGainLoss;
    }

    /**
     * Getters return the stored references; BigDecimal and String are immutable, so sharing them
     * cannot change this object.
     */
    public String getSymbolId() {
        return symbolId;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public BigDecimal getTodayValue() {
        return todayValue;
    }

    public BigDecimal getUnrealizedGainLoss() {
        return unrealizedGainLoss;
    }

    public BigDecimal getUnrealizedGainLossPercentage() {
        return unrealizedGainLossPercentage;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public BigDecimal getNetOutcome() {
        return netOutcome;
    }

    public BigDecimal getRealizedGainLoss() {
        return realizedGainLoss;
    }

    /**
     * Setters do no validation, so null or negative values are accepted.
     */
    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public void setTodayValue(BigDecimal todayValue) {
        this.todayValue = todayValue;
    }

    public void setUnrealizedGainLoss(BigDecimal unrealizedGainLoss) {
        this.unrealizedGainLoss = unrealizedGainLoss;
    }

    public void setUnrealizedGainLossPercentage(BigDecimal unrealizedGainLossPercentage) {
        this.unrealizedGainLossPercentage = unrealizedGainLossPercentage;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setNetOutcome(BigDecimal netOutcome) {
        this.netOutcome = netOutcome;
    }

    public void setRealizedGainLoss(BigDecimal realizedGainLoss) {
        this.realizedGainLoss = realizedGainLoss;
    }
}
