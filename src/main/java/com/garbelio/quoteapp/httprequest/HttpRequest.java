package com.garbelio.quoteapp.httprequest;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request with Volley and hands the answer, or the error, to the listener together
 * with its request code and this request (whose extras tell the listener what it was for).
 */
public class HttpRequest {

    private String url;
    private int requestCode;
    private HttpListener listener;
    private KeyValue[] params = new KeyValue[0];
    private Bundle extras = new Bundle();

    public HttpRequest(String url, int requestCode, HttpListener listener) {
        this.url = url;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void setParams(KeyValue... params) {
        this.params = params;
    }

    public void putExtras(Bundle extras) {
        this.extras.putAll(extras);
    }

    public Bundle getExtras() {
        return extras;
    }

    // method is "get" or "post"; a post sends the params as form fields
    public void execute(String method) {
        final RequestQueue queue = Volley.newRequestQueue(listener.getContext());
        int volleyMethod = method.equalsIgnoreCase("post") ? Request.Method.POST : Request.Method.GET;

        StringRequest request = new StringRequest(volleyMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                listener.respond(response, requestCode, HttpRequest.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                listener.errorRespond(error, requestCode, HttpRequest.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> form = new HashMap<>();
                for (KeyValue param : params)
                    form.put(param.getKey(), param.getValue());
                return form;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }
}
