package com.garbelio.quoteapp.httprequest;

/**
 * One request parameter, sent as a form field by HttpRequest.
 */
public class KeyValue {

    private String key;
    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
