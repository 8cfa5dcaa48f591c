package com.garbelio.quoteapp.httprequest;

import android.content.Context;

import com.android.volley.VolleyError;

public interface HttpListener {

    // returns context that is used for creating
    // requestqueue
    Context getContext();

    // server sends positive response
    void respond(String json, int RequestCode, HttpRequest httpRequest);

    // server sends error response for request
    void errorRespond(VolleyError volleyError, int RequestCode, HttpRequest httpRequest);
}
