/*
 * Runs Alipay payments and reports their result on EventBus.
 */
package com.obneno.wlzy.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class ThirdPayUtils {

    /**
     * Pays the signed order with Alipay on a worker thread, then posts "pay_success" (result
     * status 9000) or "pay_fail" on the main thread.
     */
    public static void aliPay(Activity activity, String orderInfo) {
        new Thread(() -> {
            // payV2 blocks until the Alipay flow ends, which is why it runs off the main thread.
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // TextUtils.equals accepts null, so a result without resultStatus counts as pay_fail.
            String event = TextUtils.equals(result.get("resultStatus"), "9000") ? "pay_success" : "pay_fail";
            // The result is posted as a bare String, so only String subscribers hear it, and they
            // run on the main thread.
            activity.runOnUiThread(() -> EventBus.getDefault().post(event));
        }).start();
    }
}
