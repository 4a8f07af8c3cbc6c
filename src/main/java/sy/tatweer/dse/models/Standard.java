/*
 * An Item whose content is free text. Unlike Factor and Stock, its constructor is public;
 * getDefaultStandard builds one with the id "-1".
 */
package sy.tatweer.dse.models;

public class Standard extends Item {
    private String id;
    private String content;

    public Standard(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public static Standard getDefaultStandard(String content) {
        return new Standard("-1", content);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getContent() {
        return content;
    }
}
