/*
 * Receives the intents that WeChat sends back, lets the WeChat API parse each one into a request
 * or a response, forwards responses to WeiXinPlugin and then closes at once.
 */
package com.dorvanor.boomegg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fensatec.libweixinpay.WeiXinPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** Where WeChat answers the app (its SDK's convention): the answer goes to WeiXinPlugin. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String Tag = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // init runs before getApi so the API exists when handleIntent dispatches to onReq or
        // onResp on this object; finish follows because the screen has nothing to show.
        WeiXinPlugin.getInstance().init(getApplicationContext());
        WeiXinPlugin.getInstance().getApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeiXinPlugin.getInstance().onResp(resp);
    }
}
