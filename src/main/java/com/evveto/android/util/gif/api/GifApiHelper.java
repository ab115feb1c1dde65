/*
 * Holds the Giphy request settings: the host (read from the system property evveto.giphy.url, with
 * the public API host as default), the API key, the trending and search paths, and the query
 * parameter names under Fields.
 */
package com.evveto.android.util.gif.api;

public class GifApiHelper {
    public static final String END_POINT = System.getProperty("evveto.giphy.url", "http://api.giphy.com");
    public static final String API_KEY = "YOUR_GIPHY_API_KEY";
    public static final String TREND_PATH = "/v1/gifs/trending";
    public static final String SEARCH_PATH = "/v1/gifs/search";

    public static class Fields {
        public static final String API_KEY = "api_key";
        public static final String LIMIT = "limit";
        public static final String OFFSET = "offset";
        public static final String SEARCH_QUERY = "q";
    }
}
