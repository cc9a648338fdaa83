/*
 * Builds the web service endpoint URLs as static strings from one base URL. When the system
 * property magazines.service is unset, HTTPS and a built-in host are used. When it is set, its
 * value becomes the host and plain HTTP is used. Values marked %s are filled with String.format,
 * while the category URL expects the category id appended at its end.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import java.util.Locale;

public class ServiceUrls {

    public static Locale locale = null;
    public static boolean debugMode = false;
    /**
     * Initializer order matters here: scheme reads useHttps and baseUrl reads scheme, so all are
     * fixed when the class loads, and changing useHttps later does not alter any URL.
     */
    public static boolean useHttps = System.getProperty("magazines.service") == null;
    private static String scheme = useHttps ? "https://" : "http://";
    public static final String baseUrl = scheme + System.getProperty("magazines.service", "magazine-service.example") + "/eyeson/3.0pre";
    public static final String serviceUrl = baseUrl;

    //search
    public static final String searchUrl = serviceUrl + "/services.php?method=search&q=%s";

    public static final String categoriesUrl = serviceUrl + "/services.php?method=getmagazinecategories";
    public static final String magazinesByCategoryUrl = serviceUrl + "/services.php?method=getMagazinesByCategoryId&categoryId=";
    public static final String featuredUrl = serviceUrl + "/services.php?method=getFeaturedMagazines";

    public static final String subscriptionsUrl = serviceUrl + "/services.php?method=getSubscribedMagazines&email=%s&tt=%s";
    public static final String whatsNewUrl = serviceUrl + "/services.php?method=getWhatsNewIssues";
    public static final String discoveryUrl = serviceUrl + "/services.php?method=getDiscoveryMagazines";
    public static final String pageCoverUrl = serviceUrl + "/services.php?method=getPageCover";

    //all magazine groups for the home tab
    public static final String homeChannelsUrl = serviceUrl + "/services.php?method=getEyesOnHomeChannels&limit=%s" + "&email=%s" + "&tt=%s";
}
