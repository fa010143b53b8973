package com.fensatec.libweixinpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Called by WeiXinPlugin.onResp. A JSONException thrown here is caught and printed there.
 */
public interface WXGetAuthCodeHandler {
    /** msg: isSuccess, with auth_code on success, or errCode and errStr. */
    void onGetAuthCodeResult(JSONObject msg) throws JSONException;
}
