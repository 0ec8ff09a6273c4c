package com.lormeza.ehelper.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A GET request for a string body. The body is always decoded as UTF-8, whatever charset the
 * Content-Type names (Volley's default for a missing charset is ISO-8859-1).
 */
public class TYXTStringRequest extends StringRequest {

    public TYXTStringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // UTF-8 is named by string, so the lookup can throw the checked exception. Every Java
            // runtime must support UTF-8, so the fallback below is not reached in practice.
            body = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        // Cache headers are still parsed, so a cached response is decoded the same way.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }
}
