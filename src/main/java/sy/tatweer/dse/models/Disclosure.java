/*
 * Seven string fields with getters only; no constructor or setter assigns them in Java code, so
 * they stay null unless set reflectively.
 */
package sy.tatweer.dse.models;

public class Disclosure {
    private String company_name;
    private String date;
    /**
     * file and logo are held as received; nothing here builds a path or address from them.
     */
    private String file;
    private String id_company;
    private String id_disclosure;
    private String logo;
    private String name;

    public String getId_disclosure() {
        return id_disclosure;
    }

    public String getId_company() {
        return id_company;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getFile() {
        return file;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getLogo() {
        return logo;
    }
}
