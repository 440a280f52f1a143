package com.obletix.definitions.utils.utilitary;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks URLs.
 */
public final class UrlUtils {

    private UrlUtils() {
        // only static methods
    }

    /**
     * @return true for an absolute http or https URL with a host
     */
    public static boolean isValidHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            URI uri = new URI(url);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
