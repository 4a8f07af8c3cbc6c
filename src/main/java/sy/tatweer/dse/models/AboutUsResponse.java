/*
 * Wraps a single AboutUs under the contact field and hands it back unchanged.
 */
package sy.tatweer.dse.models;

public class AboutUsResponse {

    private AboutUs contact;

    public AboutUsResponse(AboutUs contact) {
        this.contact = contact;
    }

    public AboutUs getContact() {
        return contact;
    }
}
