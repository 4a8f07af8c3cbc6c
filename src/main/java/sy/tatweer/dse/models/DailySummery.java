/*
 * Read-only summary of four string figures set by the constructor, plus an int index_status.
 */
package sy.tatweer.dse.models;

public class DailySummery {

    /**
     * The constructor does not assign index_status, so an instance built with it reports 0;
     * SummeryResponse uses -1 only when the whole summary is missing.
     */
    private int index_status;
    private String index_value;
    private String value_traded;
    private String volume_traded;
    private String num_trades;
    public DailySummery(String index_value, String value_traded, String volume_traded, String num_trades) {
        this.index_value = index_value;
        this.value_traded = value_traded;
        this.volume_traded = volume_traded;
        this.num_trades = num_trades;
    }

    public String getIndex_value() {
        return index_value;
    }

    public int getIndex_status() {
        return index_status;
    }

    public String getValue_traded() {
        return value_traded;
    }

    public String getVolume_traded() {
        return volume_traded;
    }

    public String getNum_trades() {
        return num_trades;
    }
}
