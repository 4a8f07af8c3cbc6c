/*
 * Builds backend URLs from a protocol and a host that the dse.protocol and dse.host system
 * properties can override. getServer adds the API module path with a trailing slash, so endpoint
 * names can be appended directly; getServerImages is the bare host root.
 */
package sy.tatweer.dse.network;

/**
 * WebConfiguration: contains the configuration to connect to the required Back-end
 */
public class WebConfiguration {
    public final static String PROTOCOL = System.getProperty("dse.protocol", "https");
    public static final String MAIN_MODULE_NAME = "mobile/v1/mob-api";

    public final static String BASE_URL = System.getProperty("dse.host", "stock-exchange.example");
    public static final String BASE_DISCLOSURES = PROTOCOL + "://" + BASE_URL + "/uploads/docs/disclosure/";

    public static final String getServer() {
        return PROTOCOL + "://" + BASE_URL + "/" + MAIN_MODULE_NAME + "/";
    }

    public static final String getServerImages() {
        return PROTOCOL + "://" + BASE_URL + "/";
    }
}
