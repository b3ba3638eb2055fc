/*
 * Invisible screen that receives WeChat's answers. onCreate hands the intent to App.mWxApi, which
 * calls onReq or onResp back on this object, and then the screen closes.
 */
package com.obneno.wlzy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obneno.wlzy.App;
import com.obneno.wlzy.bean.EventBean;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen when the mini program returns; its extMsg ("true" when paid) is posted
 * as "event_pay".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mWxApi is set by App.onCreate, which runs before any Activity in the process.
        App.mWxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Other responses are ignored here; WXPayEntryActivity overrides this method to handle
        // payments.
        if (baseResp instanceof WXLaunchMiniProgram.Resp) {
            EventBean<String> eventBean = new EventBean<>();
            eventBean.setEvent("event_pay");
            // extMsg is passed on untouched as the event's datas.
            eventBean.setDatas(((WXLaunchMiniProgram.Resp) baseResp).extMsg);
            EventBus.getDefault().post(eventBean);
        }
    }
}
