/*
 * Carries two lists read through getters: companies as CompanySetting entries and message as
 * PriceSetting entries.
 */
package sy.tatweer.dse.models;

import java.util.List;

public class NotificationsSettingsResponse {

    private List<CompanySetting> companies;
    private List<PriceSetting> message;

    public List<PriceSetting> getMessage() {
        return message;
    }

    public List<CompanySetting> getCompanies() {
        return companies;
    }
}
