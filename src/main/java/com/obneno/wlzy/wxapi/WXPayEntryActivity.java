/*
 * Reuses WXEntryActivity's onCreate, so this screen also closes at once, but it replaces the
 * response handling.
 */
package com.obneno.wlzy.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with the answer to a PayReq; the answer goes to the page as
 * "pay_success" (errCode 0) or "pay_fail".
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Posted as a bare String rather than an EventBean, so only String subscribers hear
            // it.
            EventBus.getDefault().post(baseResp.errCode == BaseResp.ErrCode.ERR_OK ? "pay_success" : "pay_fail");
        }
    }
}
