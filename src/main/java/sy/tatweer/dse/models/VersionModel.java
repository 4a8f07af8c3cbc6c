/*
 * Immutable version check result: force_update and maintenance_mode are ints rather than booleans,
 * and app_url is a string; what each int value means is left to callers.
 */
package sy.tatweer.dse.models;

public class VersionModel {
    private int force_update;
    private String app_url;
    private int maintenance_mode;

    public VersionModel(int force_update, String app_url, int maintenance_mode) {
        this.force_update = force_update;
        this.app_url = app_url;
        this.maintenance_mode = maintenance_mode;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getApp_url() {
        return app_url;
    }

    public int getMaintenance_mode() {
        return maintenance_mode;
    }
}
