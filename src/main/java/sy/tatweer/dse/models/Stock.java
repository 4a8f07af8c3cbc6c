/*
 * An Item whose content is the code; the private constructor leaves getDefaultStock, which fixes
 * the id at "-1", as the only factory for outside code.
 */
package sy.tatweer.dse.models;

public class Stock extends Item {
    private String id;
    private String code;

    private Stock(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public static Stock getDefaultStock(String code) {
        return new Stock("-1", code);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getContent() {
        return code;
    }
}
