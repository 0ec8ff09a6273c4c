package com.lormeza.ehelper.network.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request whose body is the JSON object (application/json; charset=utf-8) and whose reply is
 * parsed as a JSON object.
 */
public class TYXTJsonObjectRequest extends JsonObjectRequest {

    public TYXTJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // With a null jsonRequest the request carries no body.
        super(method, url, jsonRequest, listener, errorListener);
    }
}
