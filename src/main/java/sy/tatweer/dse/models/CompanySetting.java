/*
 * Holds a company's id, name and logo as strings; the id can only be read, while name and logo
 * have setters.
 */
package sy.tatweer.dse.models;

public class CompanySetting {
    private String company_id;
    private String name;
    private String logo;

    public String getCompany_id() {
        return company_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
