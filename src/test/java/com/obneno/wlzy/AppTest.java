/*
 * Base of the Robolectric tests for the web screen. open builds WebActivity from an intent, finds
 * its WebFragment, the inner system WebView and the bridge object, and then fakes the end of the
 * page load. Tests then play the page through send and read the scripts the screen runs from
 * url().
 */
package com.obneno.wlzy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obneno.wlzy.activity.WebActivity;
import com.obneno.wlzy.bean.EventBean;
import com.obneno.wlzy.fragment.WebFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: opens the web screen as Android does and plays the page's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Base address that the screen's routes are appended to; the route ?#/x loads SITE + ?#/x.
     */
    protected static final String SITE = "https://www.host.example/yp-wl";

    protected ActivityController<WebActivity> controller;
    protected WebActivity activity;
    protected WebFragment fragment;
    protected WebView view;
    protected WebFragment.WebAppInterface control;
    /** What the web screen started over itself. */
    protected Intent started;
    /**
     * Names of the EventBean events heard since the first open registered this test; String events
     * are not recorded.
     */
    protected final List<String> events = new ArrayList<>();

    /**
     * Each test gets a new EventBus, so screens of earlier tests hear nothing, and FileProvider
     * forgets the storage folders of the earlier test.
     */
    @After
    public void forgetEarlierTests() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing this static field makes the next EventBus.getDefault() build a new bus.
        bus.set(null, null);
        // FileProvider caches its path roots per authority in this static map.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected void open(String route) {
        open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("route", route));
    }

    /** Starts WebActivity with the intent and lets its page finish loading. */
    protected void open(Intent intent) {
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentByTag("web");
        // The SDK's WebView wraps a system WebView here, and only that inner view has the shadow
        // that records loads and bridge objects.
        view = (WebView) ((com.tencent.smtt.sdk.WebView) fragment.getView()).getView();
        control = (WebFragment.WebAppInterface) shadowOf(view).getJavascriptInterface("control");
        // Whatever onCreate started is kept in started and then cleared, so later checks see only
        // newer starts.
        started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        // Robolectric never finishes a page load on its own, so onPageFinished is called by hand
        // with the loaded address.
        loaded(url());
        // open may run several times in one test, and EventBus refuses a second registration of
        // the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventBean event) {
        events.add(event.getEvent());
    }

    protected void loaded(String url) {
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /**
     * javascript: calls count as loads too, so this also returns the last script the screen ran.
     */
    protected String url() {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The page's nativeInteractionMessage. */
    protected void send(String function, Object datas) {
        Map<String, Object> message = new HashMap<>();
        message.put("nativefunction", function);
        message.put("datas", datas);
        // Called directly, as the page's script would call it; idle then runs the work the bridge
        // posted to the main thread.
        control.nativeInteractionMessage(new Gson().toJson(message));
        idle();
    }

    protected static String call(String method, String params) {
        // call("appRedirect", "code=1") gives
        // javascript:YouJueManager.getInstance().appRedirect("code=1"); Gson quotes and escapes
        // the argument.
        return String.format("javascript:YouJueManager.getInstance().%s(%s)", method, new Gson().toJson(params));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads), for 10 s at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms make 10 s. On timeout this simply returns, and the caller's
        // assertion reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }
}
