package com.garbelio.quoteapp.static_datas;

/**
 * The quote server's address, the shared preferences file, and the quotes shown when the server
 * can't be reached.
 */
public class Urls {

    // the quote server; by default the stand-in in stubs/server on this machine
    public static String domain = "http://localhost:8080";

    public static final String pref_file = "quote_app_prefs";

    // the server's first quotes, as a /quotes answer with no next page
    public static final String cachedQuotes = "{\"data\":{\"data\":["
            + "{\"id\":1,\"quote\":\"Real knowledge is to know the extent of one's ignorance.\",\"author\":\"Confucius\"},"
            + "{\"id\":2,\"quote\":\"Life is long if you know how to use it.\",\"author\":\"Seneca\"},"
            + "{\"id\":3,\"quote\":\"Cowards die many times before their deaths; the valiant never taste of death but once.\",\"author\":\"William Shakespeare\"},"
            + "{\"id\":4,\"quote\":\"Well done is better than well said.\",\"author\":\"Benjamin Franklin\"},"
            + "{\"id\":5,\"quote\":\"The fool doth think he is wise, but the wise man knows himself to be a fool.\",\"author\":\"William Shakespeare\"}"
            + "],\"meta\":{\"pagination\":{\"links\":{}}}}}";
}
