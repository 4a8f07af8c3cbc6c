/*
 * Immutable id and code pair.
 */
package sy.tatweer.dse.models;

public class Indeces {
    private String Id;
    private String code;

    public Indeces(String id, String code) {
        // The field is named Id with a capital letter, so the parameter id can be assigned without
        // this.
        Id = id;
        this.code = code;
    }

    public String getId() {
        return Id;
    }

    public String getCode() {
        return code;
    }
}
