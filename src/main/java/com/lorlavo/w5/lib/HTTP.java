/*
 * Sends one POST to App.API_URL through a Volley queue created on first use, then hands either the
 * parsed JSON reply or an error message to a callback. update stores the callback in a shared
 * static field, so a later call redirects replies to requests that are still in flight. loaded is
 * false from the start of each call until a reply parses. The request body carries the base64 form
 * of the data and a Utils.hash256 signature of the data with App.API_KEY on both sides of it.
 */
package com.lorlavo.w5.lib;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTP {
    private static final String TAG = "HTTP";
    public static IHTTPResult resultCallback;
    private static final String FWAPI_DATA = "fwdata";
    private static final String FWAPI_SIGN = "fwsign";
    private static RequestQueue queue;
    /**
     * loaded is shared by all requests, so it reports only whether the most recent parsed reply
     * arrived after the latest update call.
     */
    public static boolean loaded = false;

    public static void update(IHTTPResult callback, final String data) {
        loaded = false;

        resultCallback = callback;

        try {
            if (queue == null) {
                // The queue is built once from the context set in App.setContext and then reused
                // by every later call.
                queue = Volley.newRequestQueue(App.getContext());
            }
            StringRequest sr = new StringRequest(Request.Method.POST, App.API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // strip a leading byte order mark
                                if (response.startsWith("\uFEFF"))
                                    response = response.substring(1);
                                // A reply that is not a JSON object goes to notifyFailure with the
                                // parse message, and loaded stays false. A JSONException thrown by
                                // notifySuccess itself is caught the same way and also reaches
                                // notifyFailure.
                                JSONObject reply = new JSONObject(response);
                                loaded = true;
                                if (resultCallback != null)
                                    resultCallback.notifySuccess(reply);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (resultCallback != null)
                                    resultCallback.notifyFailure(e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (resultCallback != null)
                        resultCallback.notifyFailure("HTTP error " + error.getMessage());
                }

            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the body, so the signature is computed
                    // then. For data abc, the hashed string is the key, then &abc&, then the key
                    // again.
                    String hashString = App.API_KEY + "&" + data + "&" + App.API_KEY;
                    Map<String, String> params = new HashMap<>();
                    Utils.LogD(TAG, "SEND data = " + data);
                    Utils.LogD(TAG, "SEND base64 = " + Utils.toBase64(data));
                    Utils.LogD(TAG, "SEND sha256 = " + Utils.hash256(hashString));
                    params.put(FWAPI_DATA, Utils.toBase64(data));
                    params.put(FWAPI_SIGN, Utils.hash256(hashString));
                    Utils.LogD(TAG, "SEND request = " + params);
                    return params;
                }
            };
            // Caching is turned off so that every call reaches the server rather than returning a
            // stored reply.
            sr.setShouldCache(false);
            // A 10-second initial timeout and 2 retries. With a backoff multiplier of 1, Volley
            // doubles the timeout on each retry, giving 10, 20 and 40 seconds for the three
            // attempts.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(10), 2, 1));
            queue.add(sr);
        } catch (Exception e) {
            // Errors raised while setting up the request are only logged, so the callback hears
            // nothing about them.
            Utils.LogE(TAG, "update " + e.getMessage());
        }
    }
}
