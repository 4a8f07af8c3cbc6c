/*
 * Abstract base for Factor, Standard and Stock, giving each an id string and a content string.
 */
package sy.tatweer.dse.models;

public abstract class Item {
    public abstract String getId();

    public abstract String getContent();
}
