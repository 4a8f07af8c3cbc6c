/*
 * Holds a page of Disclosure items and a separate total_count, which need not equal the list's
 * size.
 */
package sy.tatweer.dse.models;

import java.util.List;

public class DisclosuresResponse {
    private List<Disclosure> disclosures;
    private int total_count;

    public List<Disclosure> getDisclosures() {
        return disclosures;
    }

    public int getTotal_count() {
        return total_count;
    }
}
