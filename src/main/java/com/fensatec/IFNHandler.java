/*
 * JSON callback: success gets the payload, failure gets a code, a message and the payload.
 */
package com.fensatec;

import org.json.JSONObject;

public interface IFNHandler {
    void onSuccess(JSONObject msg);

    void onFail(int ret, String msgStr, JSONObject msg);
}
