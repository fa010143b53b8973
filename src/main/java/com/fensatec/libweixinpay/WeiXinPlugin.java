package com.fensatec.libweixinpay;

import android.content.Context;
import android.util.Log;

import com.fensatec.util.FNUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat through its SDK (app id: meta-data FN_WX_APP_ID): asks for an auth code or opens a mini
 * program. WeChat answers through the app's wxapi.WXEntryActivity, which hands the response to
 * onResp.
 */
public class WeiXinPlugin {

    private static final String TAG = WeiXinPlugin.class.getSimpleName();
    /**
     * Created lazily. getInstance is synchronized so that every thread gets the same plugin.
     */
    private static WeiXinPlugin instance;

    private IWXAPI api;
    private WXGetAuthCodeHandler authCodeHandler;

    public static synchronized WeiXinPlugin getInstance() {
        if (instance == null) {
            instance = new WeiXinPlugin();
        }
        return instance;
    }

    /**
     * The API is created and registered only once; later calls, even with another context, keep
     * the first one. getAuthCode and LaunchMiniProgram need init to have run.
     */
    public void init(Context context) {
        if (api == null) {
            String appId = FNUtils.getApplicationMetaData("FN_WX_APP_ID");
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        }
    }

    public IWXAPI getApi() {
        return api;
    }

    public void setGetAuthCodeCallback(WXGetAuthCodeHandler handler) {
        authCodeHandler = handler;
    }

    /** Without WeChat to take the request, the callback hears of the failure at once. */
    public static void getAuthCode(String scope, String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        // sendReq returns false when WeChat did not take the request. A SendAuth.Resp with
        // ERR_UNSUPPORT then goes to onResp, because no answer will come.
        if (!getInstance().api.sendReq(req)) {
            BaseResp failed = new SendAuth.Resp();
            failed.errCode = BaseResp.ErrCode.ERR_UNSUPPORT;
            failed.errStr = "WeChat is not installed";
            getInstance().onResp(failed);
        }
    }

    public static void LaunchMiniProgram(String ghId, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = ghId;
        req.path = path;
        // Always opens the released mini program. The send result is only logged and has no
        // failure path.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        boolean sent = getInstance().api.sendReq(req);
        Log.d(TAG, "LaunchMiniProgram " + ghId + ": " + sent);
    }

    /** WeChat's answer to an auth request, handed on to the auth-code callback. */
    public void onResp(BaseResp resp) {
        // Other responses, such as mini-program launches, are dropped, and so is any answer while
        // no callback is set.
        if (!(resp instanceof SendAuth.Resp) || authCodeHandler == null) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("isSuccess", resp.errCode == BaseResp.ErrCode.ERR_OK);
            // auth_code is put even on failure. A null code leaves the key out, because
            // JSONObject.put removes a key for null.
            msg.put("auth_code", ((SendAuth.Resp) resp).code);
            msg.put("errCode", resp.errCode);
            msg.put("errStr", resp.errStr);
            authCodeHandler.onGetAuthCodeResult(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
