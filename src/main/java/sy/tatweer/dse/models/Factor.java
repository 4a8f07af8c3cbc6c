/*
 * An Item whose content is the factor text. The constructor is private, so code outside the class
 * gets instances only from getDefaultFactor, which always sets the id to "-1".
 */
package sy.tatweer.dse.models;

public class Factor extends Item {
    private String id;
    private String factor;

    private Factor(String id, String factor) {
        this.id = id;
        this.factor = factor;
    }

    public static Factor getDefaultFactor(String factor) {
        return new Factor("-1", factor);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getContent() {
        return factor;
    }
}
