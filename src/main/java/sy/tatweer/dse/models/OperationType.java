package sy.tatweer.dse.models;

/**
 * A trade type: the code is stored with the trade ("Buy" or "Sell"), the name is shown.
 */
public class OperationType {
    private String code;
    private String name;

    public OperationType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
