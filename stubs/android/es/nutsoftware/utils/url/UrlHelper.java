/*
 * Stand-in for the maker's utility library (es.nutsoftware.utils): reads a query parameter.
 */
package es.nutsoftware.utils.url;

import android.net.Uri;

public class UrlHelper {

    /**
     * The decoded value, or "" when the url has no such parameter.
     */
    public static String getUrlParameter(String url, String name) {
        String value = Uri.parse(url).getQueryParameter(name);
        return value == null ? "" : value;
    }
}
