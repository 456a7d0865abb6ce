/*
 * Static, mutable settings read across the app: mode flags, the base URL that in-app pages must
 * start with, user-agent text, and loading-animation values.
 */
package app.config;

public final class AppConfig {
    public static Boolean debugMode = false;
    public static String suffix = "";
    public static Boolean testMode = false;

    /**
     * Evaluated once when the class initializes, so later changes to suffix reach neither this nor
     * baseUrl.
     */
    public static String userAgentSuffix = "_debit_android_" + suffix;

    public static String baseUrl = (debugMode)?"https://staging.webapp.example/":"https://prod.webapp.example/" + suffix + "/";
    public static String allowedUrlPart = "portal.example";


    public static boolean appendUserAgent = true;
    public static String customUserAgent = "AndroidApp";

    public static int pageWidth = 2200;
    public  static int progressThreshold = 65;

    public  static boolean allowMixedContent = true;

    /**
     * Creates a new <code>AppConfig</code> instance.
     */
    public AppConfig() {
    }
}
