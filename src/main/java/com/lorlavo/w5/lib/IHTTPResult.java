/*
 * Receives HTTP.update results: a parsed JSON reply, or a failure message.
 */
package com.lorlavo.w5.lib;

import org.json.JSONException;
import org.json.JSONObject;

public interface IHTTPResult {
    void notifySuccess(JSONObject response) throws JSONException;
    void notifyFailure(String message);
}
