/*
 * Envelope with a status flag, a message, an int code, a Gson JsonObject payload, a long time and
 * a version_status flag. All six are set by the constructor and only read afterwards.
 */
package sy.tatweer.dse.models;

import com.google.gson.JsonObject;

public class ServerResponse {
    private boolean status;
    private String message;
    private int code;
    private JsonObject data;
    private long time;
    private boolean version_status;

    public ServerResponse(boolean status, String message, int code, JsonObject data, long time, boolean version_status) {
        this.status = status;
        this.message = message;
        this.code = code;
        this.data = data;
        this.time = time;
        this.version_status = version_status;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same JsonObject, which callers can modify through Gson, so their edits show
     * through later calls.
     */
    public JsonObject getData() {
        return data;
    }

    public long getTime() {
        return time;
    }

    public boolean isVersion_status() {
        return version_status;
    }
}
