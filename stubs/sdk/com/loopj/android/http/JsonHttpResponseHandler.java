// Stand-in for android-async-http's JsonHttpResponseHandler, in the form of the app's customised
// fork of that library (no registry serves it): the answer body is parsed as JSON and handed on
// with the caller's context key and request code.
package com.loopj.android.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response, String contextKey, int requestCode) {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response, String contextKey, int requestCode) {
    }

    /** A failure with a JSON body (errorResponse is null if the body is not a JSON object, or there is none). */
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse,
                          String contextKey, int requestCode) {
    }

    /** A failure whose body is not JSON, or a 2xx answer that is not a JSON object or array. */
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable,
                          String contextKey, int requestCode) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String msg, int index) {
        onResult(statusCode, headers, responseBody, null, null, index);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, String msg, int index) {
        onResult(statusCode, headers, responseBody, error, null, index);
    }

    @Override
    void onResult(int statusCode, Header[] headers, byte[] body, Throwable error, String contextKey, int requestCode) {
        if (error != null && body == null) {
            onFailure(statusCode, headers, error, (JSONObject) null, contextKey, requestCode);
            return;
        }
        String text = text(body);
        // An empty body fails to parse and goes to onFailure with a JSONException, unlike
        // android-async-http, which answers a 204 with onSuccess and an empty JSONObject.
        Object json = parse(text);
        if (error == null) {
            if (json instanceof JSONObject) {
                onSuccess(statusCode, headers, (JSONObject) json, contextKey, requestCode);
            } else if (json instanceof JSONArray) {
                onSuccess(statusCode, headers, (JSONArray) json, contextKey, requestCode);
            } else {
                onFailure(statusCode, headers, text, new JSONException("Response is not a JSON object or array"),
                        contextKey, requestCode);
            }
        } else if (json != null) {
            // A JSON array error body reaches the JSONObject overload as null, while
            // android-async-http has an onFailure overload that takes a JSONArray.
            onFailure(statusCode, headers, error, json instanceof JSONObject ? (JSONObject) json : null,
                    contextKey, requestCode);
        } else {
            onFailure(statusCode, headers, text, error, contextKey, requestCode);
        }
    }

    /** The body as a JSONObject or JSONArray, or null if it is neither. */
    private static Object parse(String text) {
        try {
            Object value = new JSONTokener(text.trim()).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray ? value : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
