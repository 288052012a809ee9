/*
 * Holds the backend's base address and the endpoint names that are appended to it.
 */
package fenrizo.com.android.tolbahady.api;

/** Backend base URL (ends with "/"; the System property "stagingUrl" overrides it) and the relative paths. */
public class ApiUrl {
    /**
     * Read once when the class loads. Because it is not final, it can still be changed at runtime.
     * An endpoint is formed as stagingUrl + dealList, so the base keeps the slash and the paths
     * have none.
     */
    public static String stagingUrl = System.getProperty("stagingUrl", "http://localhost:8080/");

    public static final String fav = "fav";
    public static final String dealList = "dealList";
    public static final String ads = "ads";
    public static final String remain = "remain";
    public static final String serverTimer = "serverTimer";
    public static final String redeemIT = "redeemIT";
    public static final String stealIT = "stealIT";
    public static final String alert = "alert";
    public static final String dealRating = "dealRating";
    public static final String rating = "rating";
    public static final String favServer = "favServer";
    public static final String businessView = "businessView";
    public static final String otherLocations = "otherLocations";
    public static final String Categories = "Categories";
    public static final String search = "search";
}
