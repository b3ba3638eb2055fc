/*
 * Checks that every payment channel reports its result through one page function. The channels are
 * Alipay, WeChat Pay, UnionPay through AllPayActivity, and WeChat mini programs. The page function
 * takes a success flag, a fail flag and the order echoed back as JSON. finished builds the
 * expected javascript URL. weChatAnswers feeds a WeChat SDK response to an entry activity along
 * the route the SDK uses, then lets the main looper run so the result reaches the page.
 */
package com.obneno.wlzy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.allpayx.sdk.AllPayActivity;
import com.obneno.wlzy.wxapi.WXEntryActivity;
import com.obneno.wlzy.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Each payment's outcome reaches the page through youjuePaymentFinishInfo. */
public class PaymentTest extends AppTest {

    /**
     * The first two arguments are always opposite "1"/"0" flags. A null payInfo is formatted as
     * the text null, which is what the mini program case expects.
     */
    private static String finished(String success, String fail, String payInfo) {
        return String.format("javascript:YouJueManager.getInstance().youjuePaymentFinishInfo('%s','%s','%s')", success, fail, payInfo);
    }

    /**
     * Starts an order that has only its type; each test adds the fields of its channel.
     */
    private static Map<String, Object> order(String type) {
        Map<String, Object> order = new HashMap<>();
        order.put("type", type);
        return order;
    }

    /** WeChat opens the entry screen with its answer, as its SDK sends it. */
    private void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.obneno.wlzy";
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(entry, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals(true, screen.get().isFinishing());
        idle();
    }

    @Test
    public void alipayWithoutTheAppReportsUnpaid() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        open("?#/order");
        Map<String, Object> order = order("0");
        order.put("aliDatas", "app_id=1&biz_content=x");
        send("setPayment", order);
        await(() -> url().contains("youjuePaymentFinishInfo"));
        // Without the Alipay app the order counts as unpaid. The echoed order has aliDatas emptied
        // rather than the value that was sent.
        assertEquals(finished("0", "1", "{\"type\":\"0\",\"aliDatas\":\"\"}"), url());
    }

    @Test
    public void weChatPayAnswerReachesThePage() {
        open("?#/order");
        Map<String, Object> order = order("1");
        order.put("datas", java.util.Collections.singletonMap("appid", "wx1"));
        send("setPayment", order);
        // setPayment copies the appid from datas into the static Constants.WEIXIN_APP_ID, which
        // later tests can still see.
        assertEquals("wx1", Constants.WEIXIN_APP_ID);
        // The echoed JSON keeps the key order type, aliDatas, datas, and inserts an empty aliDatas
        // even though none was sent.
        String payInfo = "{\"type\":\"1\",\"aliDatas\":\"\",\"datas\":{\"appid\":\"wx1\"}}";
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(WXPayEntryActivity.class, resp);
        assertEquals(finished("1", "0", payInfo), url());
        // A cancelled WeChat payment reports fail.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(WXPayEntryActivity.class, resp);
        assertEquals(finished("0", "1", payInfo), url());
    }

    @Test
    public void unionPayAnswersThroughTheActivityResult() {
        open("?#/order");
        Map<String, Object> order = order("tn");
        order.put("tn", "8866");
        send("setPayment", order);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        // UnionPay starts with request code 100. The real AllPayActivity is built from that
        // intent, and its default result is fed back, which must count as a failure.
        assertEquals(100, pay.requestCode);
        AllPayActivity engine = Robolectric.buildActivity(AllPayActivity.class, pay.intent).setup().get();
        shadowOf(activity).receiveResult(pay.intent, shadowOf(engine).getResultCode(), shadowOf(engine).getResultIntent());
        String payInfo = "{\"type\":\"tn\",\"aliDatas\":\"\",\"tn\":\"8866\"}";
        assertEquals(finished("0", "1", payInfo), url());
        // Result code 200 with a pay_result whose state is success reports paid. The same code
        // with an empty pay_result reports fail.
        shadowOf(activity).receiveResult(pay.intent, 200, new Intent().putExtra("pay_result", "{\"state\":\"success\"}"));
        assertEquals(finished("1", "0", payInfo), url());
        shadowOf(activity).receiveResult(pay.intent, 200, new Intent().putExtra("pay_result", ""));
        assertEquals(finished("0", "1", payInfo), url());
    }

    @Test
    public void miniProgramAnswerIsReportedOnReturn() {
        open("?#/order");
        Map<String, Object> mp = new HashMap<>();
        mp.put("userName", "gh_1");
        send("app_mp_pay", mp);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "true";
        weChatAnswers(WXEntryActivity.class, resp);
        // The mini program answer is reported only once the screen pauses and resumes. The second
        // launch gets no answer and reports fail, so an earlier answer is not reused.
        controller.pause().resume();
        idle();
        assertEquals(finished("1", "0", null), url());
        send("app_mp_pay", mp);
        controller.pause().resume();
        idle();
        assertEquals(finished("0", "1", null), url());
    }
}
