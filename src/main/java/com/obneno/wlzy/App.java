/*
 * Starts the app. It keeps the running Application in a static field for code that has no Context.
 * It also registers the shared WeChat API in onCreate, so WeChat's callback screens find it ready.
 */
package com.obneno.wlzy;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {

    private static App instance;
    public static IWXAPI mWxApi;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerToWX();
    }

    public void initUmeng() {
        UMConfigure.init(this, Constants.UMENG_APP_KEY, "official", UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * Creates the WeChat API for Constants.WEIXIN_APP_ID, which a payment order may change.
     */
    public void registerToWX() {
        // The true argument asks the SDK to check the WeChat app's signature. Call this again
        // after WEIXIN_APP_ID changes, so that mWxApi matches the new id.
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, true);
        mWxApi.registerApp(Constants.WEIXIN_APP_ID);
    }
}
