/*
 * Drives the page's bridge methods and the app's events against an open web screen. It checks
 * stored preferences, posted events and the scripts the screen runs.
 */
package com.obneno.wlzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.obneno.wlzy.activity.WebActivity;
import com.obneno.wlzy.bean.ArtSearchBean;
import com.obneno.wlzy.bean.ArticleResourceBean;
import com.obneno.wlzy.bean.EventBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The page's bridge calls that stay inside the app. */
public class BridgeTest extends AppTest {

    /**
     * The same file SPUtils writes, so the test reads exactly what the bridge stored.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wlzy", Context.MODE_PRIVATE);
    }

    /**
     * Posts an EventBean as another screen would, then idles so the main-thread subscribers run.
     */
    private void post(String event, String url, Object datas) {
        EventBean<Object> bean = new EventBean<>();
        bean.setEvent(event);
        bean.setUrl(url);
        bean.setDatas(datas);
        EventBus.getDefault().post(bean);
        idle();
    }

    @Test
    public void pageStorageKeepsValuesUnderWebKeys() {
        open("?#/home");
        control.put("a", "1");
        assertEquals("1", control.get("a"));
        // Page keys are stored with a web: prefix, which keeps them apart from the app's own keys.
        assertEquals("1", prefs().getString("web:a", null));
        control.remove("a");
        // A removed key reads back as an empty string, not null.
        assertEquals("", control.get("a"));
    }

    @Test
    public void loginStateIsStoredAnnouncedAndCleared() {
        open("?#/login");
        String user = "{\"c_id\":5,\"token\":\"t\",\"c_nick\":\"n\"}";
        // The JSON is kept as given, and its c_id and token are copied to user_id and token.
        control.setLoginUserInfo(user);
        assertEquals(user, control.getLoginUserInfo());
        assertEquals(5, prefs().getInt("user_id", 0));
        assertEquals("t", prefs().getString("token", null));
        // Three stores give two events. The first announces rest_user_info, the identical repeat
        // posts nothing, and the changed nickname posts only event_update_user_info.
        control.setLoginUserInfo(user);
        control.setLoginUserInfo("{\"c_id\":5,\"token\":\"t\",\"c_nick\":\"m\"}");
        assertEquals(java.util.Arrays.asList("rest_user_info", "event_update_user_info"), events);
        // Clearing empties the stored user and posts logout.
        control.clearLoginInfo();
        assertEquals("", control.getLoginUserInfo());
        assertTrue(events.contains("logout"));
        // A login message from the page writes its c_id, here 7, to user_id.
        send("login", Collections.singletonMap("c_id", 7));
        assertEquals(7, prefs().getInt("user_id", 0));
    }

    @Test
    public void pageArgumentsComeFromTheScreenThatOpenedIt() {
        Intent gallery = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("route", "?#/picDetail").putExtra("pageLevel", 2)
                .putParcelableArrayListExtra("datas", new ArrayList<>(Collections.singletonList(new ArticleResourceBean("i.png", "d"))));
        open(gallery);
        assertEquals(2, control.getPageLevel());
        // Each ArticleResourceBean reaches the page with img as snap_url and description as
        // deepzoom.
        java.util.Map<?, ?> picture = new com.google.gson.Gson().fromJson(control.getGalleryUrls(), java.util.Map[].class)[0];
        assertEquals("i.png", picture.get("snap_url"));
        assertEquals("d", picture.get("deepzoom"));
        // Without an ArtSearchBean extra, the search parameters are an empty string.
        assertEquals("", control.getSearchParams());
        open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("route", "?#/searchPage?isNextPage=1").putExtra("datas", new ArtSearchBean("k")));
        assertEquals("{\"keyword\":\"k\"}", control.getSearchParams());
        // With no pageLevel extra, the level is 1.
        assertEquals(1, control.getPageLevel());
        // On wikisDetail, a string datas extra is the user to show.
        open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("route", "?#/wikisDetail").putExtra("datas", "u9"));
        assertEquals("u9", control.getSeeUserInfo());
        // Without that extra, the stored see_author_info is used; commit makes sure it is written
        // before the screen opens.
        prefs().edit().putString("see_author_info", "a1").commit();
        open("?#/home");
        assertEquals("a1", control.getSeeUserInfo());
    }

    @Test
    public void hintShowsAToast() {
        open("?#/home");
        send("showHint", "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusBarHidesAndShows() {
        open("?#/home");
        // The window's InsetsController records which bar types were requested visible. The
        // statusBars bit is 0 after setStatusBarGone and set again after setStatusBarVisible.
        android.view.InsetsController bars = (android.view.InsetsController) activity.getWindow().getInsetsController();
        send("setStatusBarGone", null);
        assertEquals(0, bars.getRequestedVisibleTypes() & WindowInsets.Type.statusBars());
        send("setStatusBarVisible", null);
        assertNotEquals(0, bars.getRequestedVisibleTypes() & WindowInsets.Type.statusBars());
    }

    @Test
    public void redirectHandsTheStartingLinksQueryOnce() {
        // A view intent for SITE?code=1 starts the screen as a link would; webRedirect then hands
        // the query code=1 to appRedirect.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "?code=1")));
        send("webRedirect", null);
        assertEquals(call("appRedirect", "code=1"), url());
        // After another load, a second webRedirect runs nothing, so the query is handed over only
        // once.
        view.loadUrl("about:blank");
        send("webRedirect", null);
        assertEquals("about:blank", url());
    }

    @Test
    public void newWebViewOpensTheRoute() {
        open("?#/home");
        // setOpenNewWebView starts another WebActivity, which loads SITE plus the route.
        send("setOpenNewWebView", "?#/picDetail");
        open(shadowOf(activity).getNextStartedActivity());
        assertEquals(SITE + "?#/picDetail", url());
    }

    @Test
    public void actionSyncRunsTheMethodOnPagesOfTheRoute() {
        open("?#/a");
        // An event_view_sync for #/a posts event_web_view_sync and runs m("p") on this page, whose
        // route is #/a.
        control.actionSync("{\"event\":\"event_view_sync\",\"route\":\"#/a\",\"method\":\"m\",\"params\":\"p\"}");
        idle();
        assertEquals(Collections.singletonList("event_web_view_sync"), events);
        assertEquals(call("m", "p"), url());
        // Once the page has moved to #/b, a sync for #/a runs nothing and the last script stays
        // m("p").
        loaded(SITE + "?#/b");
        control.actionSync("{\"event\":\"event_view_sync\",\"route\":\"#/a\",\"method\":\"n\",\"params\":\"p\"}");
        idle();
        assertEquals(call("m", "p"), url());
        events.clear();
        // An event_list_sync is passed on as event_view_sync.
        control.actionSync("{\"event\":\"event_list_sync\",\"route\":\"#/a\"}");
        idle();
        assertEquals(Collections.singletonList("event_view_sync"), events);
    }

    @Test
    public void refreshEventsReachTheirPages() {
        open("?#/cyUser");
        // rest_user_info reloads the cyUser page once.
        post("rest_user_info", null, null);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // event_refresh_web with url cyUser reaches this page as appRefresh.
        post("event_refresh_web", "cyUser", null);
        assertEquals(call("appRefresh", ""), url());
        // event_home makes the page run addLiveCallback.
        post("event_home", null, null);
        assertEquals(call("addLiveCallback", ""), url());
        open("?#/followPage");
        // logout refreshes the followPage page.
        post("logout", null, null);
        assertEquals(call("appRefresh", ""), url());
        open("?#/wikisDetail");
        // On wikisDetail the refresh also stores its datas, u2, as the user to show, and runs
        // appGetUserInfo.
        post("event_refresh_web", "wikisDetail", "u2");
        assertEquals(call("appGetUserInfo", ""), url());
        assertEquals("u2", control.getSeeUserInfo());
        // Returning to the foreground on wikisDetail runs appGetDataList.
        controller.pause().resume();
        idle();
        assertEquals(call("appGetDataList", ""), url());
        prefs().edit().putString("push_key", "k1").commit();
        open("?#/login");
        // On the login page, a resume hands the stored push_key k1 to uploadPushInfo.
        controller.pause().resume();
        idle();
        assertEquals(call("uploadPushInfo", "k1"), url());
    }

    @Test
    public void nestedScrollKeepsTouchesFromTheParentOnTheFollowPage() {
        open("?#/followPage");
        boolean[] disallowed = {false};
        View web = fragment.getView();
        ((ViewGroup) web.getParent()).removeView(web);
        new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        }.addView(web);
        control.nestedScroll(true);
        // With nested scrolling on, a touch-down makes the view ask its parent not to intercept.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(disallowed[0]);
        control.nestedScroll(false);
        // With nested scrolling off, a move releases the parent again.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 2, 0));
        assertEquals(false, disallowed[0]);
    }

    @Test
    public void liveCallsBack() {
        open("?#/home");
        // Opening a live stream ends with the page running addLiveCallback.
        control.openLive("t", "i", "title", "cover", 1);
        idle();
        assertEquals(call("addLiveCallback", ""), url());
    }

    @Test
    public void geolocationIsGrantedAndLocationPermissionAsked() {
        open("?#/home");
        boolean[] granted = {false};
        // The chrome client grants geolocation to the page's origin through the callback.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.host.example", (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
        control.requestLocation();
        // requestLocation asks Android for ACCESS_FINE_LOCATION.
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
