/*
 * Hosts one WebFragment, built from the launching Intent's extras, in portrait. It starts
 * SplashActivity over itself when the view is set up. Back presses and EventBus events are routed
 * into the fragment's web history. On top-level routes, leaving needs two quick presses. Elsewhere
 * the page goes back, and the activity finishes only when no history is left. Photo and payment
 * results are handed to the fragment.
 */
package com.obneno.wlzy.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jph.takephoto.model.TResult;
import com.umeng.socialize.UMShareAPI;
import com.obneno.wlzy.R;
import com.obneno.wlzy.bean.EventBean;
import com.obneno.wlzy.bean.TNPayBean;
import com.obneno.wlzy.fragment.WebFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebActivity extends BaseActivity {

    //路由不能退出的界面
    String[] routes = {"#/home", "#/shopIndex", "#/collegeIndex", "#/user"};
    @BindView(R.id.container)
    FrameLayout container;
    /**
     * Times of the last two back presses on top-level routes, oldest first. doubleClick shifts the
     * array on each press.
     */
    long[] mHits = new long[2];

    private WebFragment webFragment;

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        // The splash is launched on top, so this activity is already registered on the bus when
        // the splash posts event_close_window.
        SplashActivity.start(this);
        showStatusBar();
        EventBus.getDefault().register(this);
        webFragment = WebFragment.newInstance(getIntent().getExtras());
        pushFragment(R.id.container, webFragment, "web");
    }

    @Override
    protected void initData() {

    }

    @Subscribe
    public void onEvent(EventBean event) {
        // No thread mode is set, so this runs on the posting thread. An EventBean with any other
        // event name steps the page back, and the activity finishes when there is no history.
        if (TextUtils.equals(event.getEvent(), "event_close_window")) {
            finish();
        } else {
            if (!webFragment.webGoBack()) finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (webFragment == null) {
            super.onBackPressed();
            return;
        }
        String webUrl = webFragment.getLoadedUrl();
        boolean containRoute = false;
        for (String route : routes) {
            // Matches by substring, so a URL containing #/user anywhere, such as #/userInfo, also
            // counts as top-level.
            if (webUrl.contains(route)) {
                containRoute = true;
                break;
            }
        }
        if (containRoute) {
            if (doubleClick()) super.onBackPressed();
        } else if (!webFragment.webGoBack()) super.onBackPressed();
    }

    public boolean doubleClick() {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Example: presses at 10000 and 11000 ms leave mHits as [10000, 11000]. Since 10000 is at
        // least 11000 minus 1500, the second press exits; a gap over 1500 ms shows the toast
        // instead.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 1500)) {
            return true;
        } else {
            Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    @Override
    public void takeSuccess(TResult result) {
        webFragment.photoCallback(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to UMShareAPI, whatever its request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Payment returns custom result code 200, not RESULT_OK. Missing extras or an empty pay result
        // count as failure, and only a parsed state of "success" counts as paid.
        if (requestCode == 100 && resultCode == 200) {
            if (data.getExtras() == null || TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
                webFragment.tnPayFail();
                return;
            }
            String payResult = data.getExtras().getString("pay_result");
            // A pay_result without a state field leaves state null, and TextUtils.equals treats
            // null as not success.
            TNPayBean tnPayBean = new Gson().fromJson(payResult, new TypeToken<TNPayBean>() {
            }.getType());
            String state = tnPayBean.getState();
            String errorDetail = tnPayBean.getErrorDetail();
            Log.e("支付返回信息", "支付返回状态：" + state + ",详情：" + errorDetail);
            if (TextUtils.equals(state, "success")) {
                webFragment.tnPaySuccess();
            } else {
                webFragment.tnPayFail();
            }
        }
    }
}
