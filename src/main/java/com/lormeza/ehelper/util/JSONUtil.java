/*
 * Builds a URL query string by walking the object's keys in the object's own iteration order. Each
 * value is read as a string, and both key and value are URL-encoded through the encode helper.
 */
package com.lormeza.ehelper.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Turns a flat JSON object into a URL query string "k1=v1&k2=v2", keys and values URL-encoded
 * as UTF-8.
 */
public class JSONUtil {

    public static String JSON2String(JSONObject obj) throws JSONException {
        StringBuilder sb = new StringBuilder();
        // A null object gives "", the same result as an empty object.
        if (obj == null) {
            return "";
        }
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The '&' goes only before the second and later pairs, so {a:1, b:2} gives "a=1&b=2"
            // with no separator at either end.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // getString turns a number into its text (3 becomes "3"); URLEncoder turns a space
            // into '+'.
            sb.append(encode(key)).append('=').append(encode(obj.getString(key)));
        }
        return sb.toString();
    }

    private static String encode(String s) throws JSONException {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into the
            // declared JSONException.
            throw new JSONException(e.getMessage());
        }
    }
}
