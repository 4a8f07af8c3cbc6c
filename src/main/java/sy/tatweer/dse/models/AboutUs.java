/*
 * Immutable set of contact details, each passed once to the constructor and read back through a
 * getter, with no setters. AboutUsResponse wraps one instance as its contact.
 */
package sy.tatweer.dse.models;

public class AboutUs {
    private String address;
    private String mobile;
    private String phone;
    private String fax;
    private String e_mail;
    private String web;
    /**
     * Latitude and longtude are kept as strings, so a caller must parse them before using them as
     * coordinates; nothing here checks their format.
     */
    private String latitude;
    private String longtude;


    public AboutUs(String address, String mobile, String phone, String fax, String e_mail, String web, String latitude, String longtude) {
        this.address = address;
        this.mobile = mobile;
        this.phone = phone;
        this.fax = fax;
        this.e_mail = e_mail;
        this.web = web;
        this.latitude = latitude;
        this.longtude = longtude;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getE_mail() {
        return e_mail;
    }

    public String getWeb() {
        return web;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongtude() {
        return longtude;
    }

}
