/*
 * Wraps one VersionModel, returned by getPingModel even though the field is named version.
 */
package sy.tatweer.dse.models;

public class PingResponse {

    private VersionModel version;

    public PingResponse(VersionModel version) {
        this.version = version;
    }

    public VersionModel getPingModel() {
        return version;
    }
}
