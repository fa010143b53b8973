/*
 * Receives a raw server reply and whether a reply came.
 */
package com.fensatec.missions;

import org.json.JSONException;

public interface FNResponseHandler {
    void onResponse(boolean success, String response) throws JSONException;
}
