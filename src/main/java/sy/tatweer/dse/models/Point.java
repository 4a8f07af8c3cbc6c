/*
 * One chart point whose date and value are both strings, so callers parse them before any numeric
 * or date use.
 */
package sy.tatweer.dse.models;

public class Point {

    private String index_date;
    private String index_value;

    public Point(String index_date, String index_value) {
        this.index_date = index_date;
        this.index_value = index_value;
    }

    public String getIndex_date() {
        return index_date;
    }

    public String getIndex_value() {
        return index_value;
    }

}
