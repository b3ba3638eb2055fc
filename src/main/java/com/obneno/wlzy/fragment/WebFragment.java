/*
 * Hosts a single-page web app in a com.tencent.smtt WebView and bridges it to native features in
 * both directions. The page calls native code through the "control" JavaScript interface, and
 * native code answers by loading javascript: URLs that call methods on
 * YouJueManager.getInstance(). Page requests such as payment, sharing, social login, photo
 * picking, QR scanning, image saving and app update are handled on the UI thread. Their results
 * come back through activity results, EventBus events or SDK callbacks and are then passed to the
 * page. Instances of this fragment keep each other in sync over EventBus, which is registered in
 * initView and unregistered in onDestroy. Fields such as isPageFinished, loadedUrl, payInfo and
 * photoTag carry state between these steps.
 */
package com.obneno.wlzy.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;

import com.allpayx.sdk.AllPayEngine;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.jph.takephoto.model.TResult;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obneno.wlzy.App;
import com.obneno.wlzy.Constants;
import com.obneno.wlzy.R;
import com.obneno.wlzy.activity.PhotoChooseActivity;
import com.obneno.wlzy.activity.WebActivity;
import com.obneno.wlzy.bean.ArtSearchBean;
import com.obneno.wlzy.bean.ArticleResourceBean;
import com.obneno.wlzy.bean.BaseWebMessage;
import com.obneno.wlzy.bean.EventBean;
import com.obneno.wlzy.bean.ImageBean;
import com.obneno.wlzy.bean.MemberDTO;
import com.obneno.wlzy.bean.MpPayBean;
import com.obneno.wlzy.bean.OrderInfoBean;
import com.obneno.wlzy.bean.PhotoBean;
import com.obneno.wlzy.bean.ShareBean;
import com.obneno.wlzy.bean.TNPayBean;
import com.obneno.wlzy.bean.UpdateBean;
import com.obneno.wlzy.bean.UserInfoBean;
import com.obneno.wlzy.bean.WebEventSyncBean;
import com.obneno.wlzy.bean.WeixinBean;
import com.obneno.wlzy.bean.WeixinPayBean;
import com.obneno.wlzy.download.MyProvider;
import com.obneno.wlzy.util.Base64Util;
import com.obneno.wlzy.util.DownPicUtil;
import com.obneno.wlzy.util.FileUtils;
import com.obneno.wlzy.util.ImageUtils;
import com.obneno.wlzy.util.SPUtils;
import com.obneno.wlzy.util.ThirdPayUtils;
import com.obneno.wlzy.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One fragment per web route. The route comes from the arguments, and the page state shown by the
 * WebView decides which broadcast events this instance acts on.
 */
public class WebFragment extends BaseFragment {

    /**
     * Request code passed by showImageChooser and matched in onActivityResult. It must stay
     * different from QR_CODE_REQUEST_CODE and from the payment code 100 checked there.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10;
    /**
     * Set to false in onPageStarted and to true in onPageFinished. loadMethod checks it and drops
     * calls made while a page is loading instead of queueing them.
     */
    private boolean isPageFinished = false;
    //定义两个ValueCallback  android 5.0以前,5.0等
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file-input callback stored by onShowFileChooser and answered in onActivityResult
     * once the chooser returns.
     */
    private ValueCallback<Uri[]> mUploadMessages;


    @BindView(R.id.webView)
    WebView webView;
    /**
     * Full address loaded in initView: the site base plus the route. Its host is compared in
     * shouldOverrideUrlLoading to tell same-site links from links to other sites.
     */
    private String url;

    /**
     * Hash route taken from the arguments. It decides how "datas" is read, whether nested-scroll
     * touch handling applies, and what onResume does.
     */
    private String route;//地址
    /**
     * True only between onResume and onPause. onPageFinished reapplies the status bar setup only
     * when this fragment is the one on screen.
     */
    private boolean isVisibleToUser = false;
    /**
     * Last URL reported by onPageFinished, or null before the first load finishes. Event handlers
     * test substrings of it to decide whether a broadcast event is meant for this page.
     */
    private String loadedUrl;
    /**
     * Profile id used on the wikisDetail route. It comes from the "datas" argument or from
     * event_refresh_web and is handed to the page by getSeeUserInfo.
     */
    private String see_user_id;
    /**
     * Depth of this page, 1 by default. The page reads it through getPageLevel, and clearLoginInfo
     * closes the host activity when it is above 1.
     */
    private int pageLevel = 1;
    /**
     * Set by the setStatusBarGone and setStatusBarVisible page messages.
     */
    private boolean fullScreen = false;

    /**
     * Request code for the external scanner started by scanLocalQRCode and checked first in
     * onActivityResult.
     */
    private static final int QR_CODE_REQUEST_CODE = 45641;
    private String from;


    /**
     * Sets only the route. pageLevel therefore becomes 1 in initView through the getInt default.
     */
    public static WebFragment newInstance(String route) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("route", route);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    /**
     * "datas" is stored only when it is non-empty. initView reads this string as see_user_id only
     * on the wikisDetail route.
     */
    public static WebFragment newInstance(String route, String datas, int pageLevel) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("route", route);
        bundle.putInt("pageLevel", pageLevel);
        if (!TextUtils.isEmpty(datas)) {
            bundle.putString("datas", datas);
        }
        webFragment.setArguments(bundle);
        return webFragment;
    }

    /**
     * Takes the bundle unchanged. This is the way to pass Parcelable "datas": an ArtSearchBean for
     * the search route or an ArticleResourceBean list for picDetail, which initView reads with
     * getParcelable and getParcelableArrayList.
     */
    public static WebFragment newInstance(Bundle bundle) {
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }

    /**
     * With no arguments, getArguments() is null in initView. route stays null and only the site
     * base is loaded.
     */
    public static WebFragment newInstance() {

        return new WebFragment();
    }


    /**
     * When the fragment has arguments, initView overwrites pageLevel from them, defaulting to 1. A
     * value set here before the view is built therefore survives only if there are no arguments.
     */
    public void setPageLevel(int pageLevel) {
        this.pageLevel = pageLevel;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initView() {
        // Registered before anything else, so events posted by this or other instances reach the
        // @Subscribe methods. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            route = getArguments().getString("route");
            // Routes are compared exactly. A route with extra query text will not pick up its
            // "datas" here.
            if (TextUtils.equals(route, "?#/wikisDetail")) {
                see_user_id = getArguments().getString("datas");
            } else if (TextUtils.equals(route, "?#/searchPage?isNextPage=1")) {
                artSearchBean = getArguments().getParcelable("datas");
            }
            // Read for every route. A bundle without "pageLevel" resets the level to 1.
            pageLevel = getArguments().getInt("pageLevel", 1);
            if (TextUtils.equals(route, "?#/picDetail")) {
                articleResourceBeans = getArguments().getParcelableArrayList("datas");
            }
        }
        //WebView加载web资源
        initWebView();

        /**
         * 解决web嵌套滑动问题
         */
        webView.setOnTouchListener((v, event) -> {
            // Only the followPage route takes part in nested scrolling. Returning false everywhere
            // lets the WebView still receive and handle the touch itself.
            if (!TextUtils.equals(route, "?#/followPage")) {
                return false;
            }
            //按网页的嵌套滑动状态决定是否禁止父View拦截事件
            webView.requestDisallowInterceptTouchEvent(nestedScroll);
            return false;
        });


        url = "https://www.host.example/yp-wl";
        if (!TextUtils.isEmpty(route)) {
            // Example: route "?#/login" makes url the base address followed by "?#/login".
            url += route;
        }
        // The load starts here; bridge calls through loadMethod only work after onPageFinished
        // flips isPageFinished.
        webView.loadUrl(url);
        initCookie("https://www.host.example/yp-wl");
    }

    /**
     * Turns on cookie acceptance, including third-party cookies for this WebView on Lollipop and
     * later, writes one cookie for the given address, and persists it.
     */
    private void initCookie(String url) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        //允许接受cookie
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.acceptCookie();
        }

        cookieManager.getCookie(url);


        // The name=value text is built by String.format from literal parts: the first argument
        // goes before "_native_app_version" and the second goes after "=".
        cookieManager.setCookie(url, String.format("%s_native_app_version=%s", "1395", "68"));
        // flush() persists cookies on Lollipop and later. Older versions use the CookieSyncManager
        // created at the start of this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            cookieSyncManager.sync();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        if (TextUtils.equals(route, "?#/wikisDetail")) {
            // needRefresh is set by event_refresh_web. Clearing it first means the data list is
            // requested only once for each change of profile.
            if (needRefresh) {
                needRefresh = false;
                loadMethod("appGetDataList", "");
            }
        } else if (TextUtils.equals(route, "?#/login")) {
            // A push token stored under "push_key" is forwarded to the login page each time it
            // becomes visible, as long as the token is non-empty.
            String pushToken = SPUtils.init(mContext).getStringData("push_key", "");
            if (!TextUtils.isEmpty(pushToken)) {
                loadMethod("uploadPushInfo", pushToken);
            }
        }
        // miniPay is set after a mini-program launch, so returning to this fragment marks the end
        // of that flow. The result is posted to the WebView's queue and runs after onResume
        // returns. The flag is cleared so the result is reported only once.
        if (miniPay) {
            webView.post(() -> {
                miniPayCallback();
            });

            miniPay = false;
        }
    }

    /**
     * Reports "1","0" when miniPaySuccess was set by event_pay and "0","1" otherwise. The null
     * data is formatted as the text null. The flag is then reset, so the next flow starts out as a
     * failure.
     */
    public void miniPayCallback() {
        if (miniPaySuccess) {
            paymentFinished("1", "0", null);
        } else {
            paymentFinished("0", "1", null);
        }
        miniPaySuccess = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    @Override
    protected void initData() {

    }

    /**
     * Checks isPageFinished at the moment of the call, and silently does nothing while a page is
     * loading. Otherwise it posts to the WebView, so callers on bridge threads or background
     * threads, such as getVideoThumbnail, still reach the WebView on the UI thread.
     */
    public void loadMethod(String method, String params) {
        if (isPageFinished) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadScript(method, params);
                }
            });
        }
    }


    /**
     * Must run on the UI thread because it calls webView.loadUrl directly. String.valueOf turns
     * null into "null", and Gson then makes a quoted, escaped JavaScript string, so the page
     * always receives one string argument. Example: scanCallback with a'b becomes
     * scanCallback("a'b").
     */
    public void loadScript(String method, String params) {
        if (webView != null) {
            // Shows the method name through the debug toast helper on every call.
            ToastUtil.ToastDebugMessage(method);
            webView.loadUrl(String.format("javascript:YouJueManager.getInstance().%s(%s)", method, new Gson().toJson(String.valueOf(params))));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Optional observer that is told whenever the page reports its nested-scroll state. It is
     * called directly from the bridge method and is not posted to the UI thread.
     */
    private OnNestedScrollListener onNestedScrollListener;

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // Fixes text scaling at 100% so the page layout does not follow the system font size.
        webSettings.setTextZoom(100);
        //设置支持javaScript脚本
        webSettings.setJavaScriptEnabled(true);
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        // The app cache is stored in the app's private cache directory.
        webSettings.setAppCachePath(mContext.getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setGeolocationEnabled(true);
        //自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //js可打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置Web视图
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        //开启数据库
        webSettings.setDatabaseEnabled(true);
        // Geolocation data is kept in the private "database" directory created by getDir.
        String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);

        //通过UA来加以区分是否在App访问
        String userAgentString = webSettings.getUserAgentString();
        // Example: a stock agent string S becomes "S;yj_native_app Android", which lets the page
        // tell it is running inside the app.
        userAgentString = String.format("%s;yj_native_app Android", userAgentString);
        webSettings.setUserAgentString(userAgentString);

        // Exposes WebAppInterface to page scripts as the global "control". Only its
        // @JavascriptInterface methods can be called from the page.
        webView.addJavascriptInterface(new WebAppInterface(), "control");


        webView.setWebViewClient(new MyWebViewClient());
        // The chrome client grants geolocation, sends file inputs to showImageChooser and takes
        // over requests for new windows. The other overrides only call the superclass.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);

            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants permission to every origin that asks, and the final true keeps the grant,
                // so the user is never prompted.
                callback.invoke(origin, true, true);
            }

            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The older single-URI callback is answered with null before the new callback is
                // stored.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessages = filePathCallback;
                showImageChooser(fileChooserParams.getAcceptTypes()[0]);
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Claims the window request but never sends resultMsg, so no extra window is
                // created for window.open or target links.
                return true;
            }

        });
    }

    public void showImageChooser(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (TextUtils.isEmpty(type)) {
            intent.setType("image/*");
        } else {
            intent.setType(type);
        }
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooser, FILE_CHOOSER_RESULT_CODE);

    }

    /**
     * Package-private flag set by the app_mp_pay message right after the launch. onResume consumes
     * it.
     */
    boolean miniPay = false;
    /**
     * Outcome of the last mini-program payment, set by the event_pay event and reset by
     * miniPayCallback.
     */
    private boolean miniPaySuccess = false;

    /**
     * Builds a launch request for the release build of a mini program from the page's user name
     * and path and sends it through App.mWxApi. Nothing is returned here; the result is reported
     * from onResume.
     */
    public void miniPay(MpPayBean data) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = data.getUserName();
        req.path = data.getPath();
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        App.mWxApi.sendReq(req);
    }

    /**
     * Starts the APK download at the given address. Installation follows later from the
     * download-complete receiver.
     */
    public void upgrade(final UpdateBean data) {
        update(data.getUrl());
    }

    /**
     * Calls youjuePaymentFinishInfo on the page with three single-quoted arguments: the success
     * flag, the failure flag and the order data. Success is "1","0" and failure is "0","1". A null
     * data value is written as the text null.
     */
    private void paymentFinished(String successFlag, String failFlag, String data) {
        webView.loadUrl(String.format("javascript:YouJueManager.getInstance().youjuePaymentFinishInfo('%s','%s','%s')", successFlag, failFlag, data));
    }

    /**
     * Public entry points that report a payment result together with the order JSON saved by the
     * last setPayment message.
     */
    public void tnPaySuccess() {
        paymentFinished("1", "0", payInfo);
    }

    public void tnPayFail() {
        paymentFinished("0", "1", payInfo);
    }

    /**
     * Methods the page calls on the global "control". The constructor is private, so only
     * WebFragment creates it. The Gson instance is shared by its methods.
     */
    public class WebAppInterface {
        Gson gson = new Gson();

        /**
         * Namespace for page storage keys. Example: put("a","b") stores "b" under "web:a" in
         * SPUtils.
         */
        private String prefix = "web";

        private WebAppInterface() {

        }

        @JavascriptInterface
        public void chat(final String targetId, final String content) {

        }

        @JavascriptInterface
        public void actionSync(String content) {
            // Relays a page event to every registered WebFragment, including this one. A page
            // event named event_view_sync is posted as event_web_view_sync, which onEvent runs on
            // the page whose URL contains the target route. Any other name is posted as
            // event_view_sync, which onEvent here ignores.
            WebEventSyncBean eventBean = gson.fromJson(content, WebEventSyncBean.class);
            if (eventBean != null) {
                String event = eventBean.getEvent();
                if (!TextUtils.isEmpty(eventBean.getEvent())) {
                    EventBean<WebEventSyncBean> syncBean = new EventBean<>();
                    if (TextUtils.equals(event, "event_view_sync")) {
                        syncBean.setEvent("event_web_view_sync");
                    } else {
                        syncBean.setEvent("event_view_sync");
                    }
                    syncBean.setDatas(eventBean);
                    EventBus.getDefault().post(syncBean);
                }
            }
        }


        @JavascriptInterface
        public String getSearchParams() {
            // Returns the search criteria from the arguments as JSON, or an empty string on other
            // routes.
            if (artSearchBean != null) {
                return gson.toJson(artSearchBean);
            }
            return "";
        }

        /**
         * Turns each resource into an object {snap_url: img, deepzoom: description, id: 0, sort:
         * 0}. Example: two images give a JSON array of two such objects. A null list gives an
         * empty string, while an empty list gives "[]".
         */
        @JavascriptInterface
        public String getGalleryUrls() {
            if (articleResourceBeans == null) {
                return "";
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (ArticleResourceBean articleResourceBean : articleResourceBeans) {
                String img = articleResourceBean.getImg();
                String desc = articleResourceBean.getDescription();
                Map<String, Object> map = new HashMap<>();
                map.put("snap_url", img);
                map.put("deepzoom", desc);
                map.put("id", 0);
                map.put("sort", 0);
                data.add(map);
            }
            return gson.toJson(data);
        }


        @JavascriptInterface
        public int getPageLevel() {
            return pageLevel;
        }


        @JavascriptInterface
        public void nestedScroll(boolean nestedScroll) {
            WebFragment.this.nestedScroll = nestedScroll;
            if (onNestedScrollListener != null) {
                onNestedScrollListener.onNestedScroll(nestedScroll);
            }

        }


        /**
         * Does not load anything in this WebView. It posts event_load_url for a subscriber
         * elsewhere, and this fragment's onEvent ignores that event.
         */
        @JavascriptInterface
        public void loadUrl(String url) {
            EventBean<String> eventBean = new EventBean<>();
            eventBean.setEvent("event_load_url");
            eventBean.setUrl(url);
            EventBus.getDefault().post(eventBean);
        }

        /**
         * Posts event_close_window with the refresh flag and this route. The window is closed by
         * whichever subscriber handles that event.
         */
        @JavascriptInterface
        public void back(boolean refresh) {
            EventBean<Boolean> eventBean = new EventBean<>();
            eventBean.setEvent("event_close_window");
            eventBean.setDatas(refresh);
            eventBean.setFrom(route);
            EventBus.getDefault().post(eventBean);
        }

        @JavascriptInterface
        public void requestLocation() {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        /**
         * Prefers the profile id held by this fragment and falls back to the stored
         * "see_author_info" value when it is empty.
         */
        @JavascriptInterface
        public String getSeeUserInfo() {
            if (TextUtils.isEmpty(see_user_id)) {
                return SPUtils.init(mContext).getStringData("see_author_info");
            }
            return see_user_id;
        }

        @JavascriptInterface
        public String getLoginUserInfo() {
            // Returns the raw JSON last saved by setLoginUserInfo.
            return SPUtils.init(mContext).getStringData("user_info");
        }


        //手机视频缩略图
        @JavascriptInterface
        public void cutVideoThumbnail(String result) {
            // Returns at once. The thumbnail path reaches the page later through
            // videoThumbnailCallback.
            getVideoThumbnail(result);
        }

        @JavascriptInterface
        public void put(String key, String value) {
            // Values set by the page are kept under the "web:" prefix in the same SPUtils store
            // that holds the native keys.
            SPUtils.init(mContext).addStringData(String.format("%s:%s", prefix, key), value);
        }

        @JavascriptInterface
        public String get(String key) {
            return SPUtils.init(mContext).getStringData(String.format("%s:%s", prefix, key));
        }

        @JavascriptInterface
        public void remove(String key) {
            SPUtils.init(mContext).remove(String.format("%s:%s", prefix, key));
        }

        @JavascriptInterface
        public void menu_mine() {
            EventBean<Object> eventBean = new EventBean<Object>();
            eventBean.setEvent("action_mine");
            EventBus.getDefault().post(eventBean);
        }

        @JavascriptInterface
        public void clearLoginInfo() {
            // Removes the stored login keys. The logout event that follows makes followPage
            // instances refresh in onEvent.
            SPUtils.init(mContext).remove("user_info");
            SPUtils.init(mContext).remove("user_id");
            SPUtils.init(mContext).remove("token");

            EventBean<Boolean> eventBean = new EventBean<>();
            eventBean.setEvent("logout");
            eventBean.setDatas(true);
            eventBean.setFrom(route);
            EventBus.getDefault().post(eventBean);
            // Secondary pages (level above 1) close their host activity after logout, while the
            // top-level page stays.
            if (getPageLevel() > 1) {
                getActivity().finish();
            }
        }

        @JavascriptInterface
        public void openLive(String target_id, String inside_id, String live_title, String live_cover, int urlType) {
            // All arguments are ignored; the only effect is the addLiveCallback call back into the
            // page.
            WebFragment.this.loadMethod("addLiveCallback", "");
        }

        @JavascriptInterface
        public void setLoginUserInfo(String userInfoStr) {
            if (!TextUtils.isEmpty(userInfoStr)) {
                // The previous user must be read before the new JSON overwrites "user_info",
                // because the comparison below relies on the old value.
                MemberDTO member = SPUtils.init(mContext).getLoginUser();
                MemberDTO memberDTO = new Gson().fromJson(userInfoStr, MemberDTO.class);
                SPUtils.init(mContext).addStringData("user_info", userInfoStr);
                SPUtils.init(mContext).addIntData("user_id", memberDTO.getC_id());
                SPUtils.init(mContext).addStringData("token", memberDTO.getToken());

                // No previous user or a different id counts as a new login and posts
                // rest_user_info. The same id with a changed avatar or nickname posts
                // event_update_user_info. Otherwise no event is posted. An empty string is ignored
                // completely.
                if (member == null || member.getC_id() != memberDTO.getC_id()) {
                    //登录了
                    EventBean<Object> eventBean = new EventBean<>();
                    eventBean.setEvent("rest_user_info");
                    eventBean.setFrom(route);
                    EventBus.getDefault().post(eventBean);
                } else {
                    if (!TextUtils.equals(member.getC_avatar(), memberDTO.getC_avatar()) || !TextUtils.equals(member.getC_nick(), memberDTO.getC_nick())) {
                        EventBean<Object> eventBean = new EventBean<>();
                        eventBean.setEvent("event_update_user_info");
                        eventBean.setFrom(route);
                        EventBus.getDefault().post(eventBean);
                    }
                }
            }

        }

        @JavascriptInterface
        public void nativeInteractionMessage(String json) {
            // Handlers change views, start activities and call the WebView, so dispatch moves to
            // the UI thread. The JSON is parsed once without a type to read nativefunction, then
            // again with a typed TypeToken so that datas becomes the right bean. Unknown names
            // fall through to default.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseWebMessage baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage>() {
                    }.getType());
                    Log.e("native", baseWebMessage.getNativefunction());
                    switch (baseWebMessage.getNativefunction()) {
                        case "login":
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<UserInfoBean>>() {
                            }.getType());
                            // Stores the user bean sent with the login message.
                            SPUtils.init(mContext).saveUserInfo((UserInfoBean) baseWebMessage.getDatas());
                            break;
                        case "qrCodeLocal":
                            scanLocalQRCode();
                            break;
                        case "setPayment"://支付
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<OrderInfoBean>>() {
                            }.getType());
                            // Order type "0" uses ThirdPayUtils.aliPay, "1" builds a PayReq from
                            // WeixinPayBean, and "tn" uses AllPayEngine. Results come back through
                            // onEvent(String), tnPaySuccess/tnPayFail or onActivityResult code
                            // 100.
                            if (TextUtils.equals(((OrderInfoBean) baseWebMessage.getDatas()).getType(), "0")) {
                                ThirdPayUtils.aliPay(getActivity(), ((OrderInfoBean) baseWebMessage.getDatas()).getAliDatas());
                            } else if (TextUtils.equals(((OrderInfoBean) baseWebMessage.getDatas()).getType(), "1")) {
                                WeixinPayBean datas = ((OrderInfoBean) baseWebMessage.getDatas()).getDatas();
                                PayReq request = new PayReq();
                                request.appId = datas.getAppid();
                                request.partnerId = datas.getPartnerid();
                                request.prepayId = datas.getPrepayid();
                                request.packageValue = datas.getPackageX();
                                request.nonceStr = datas.getNoncestr();
                                request.timeStamp = datas.getTimestamp();
                                request.sign = datas.getSign();

                                // The order's appid is stored in Constants.WEIXIN_APP_ID, and App
                                // re-registers before the request is sent.
                                Constants.WEIXIN_APP_ID = datas.getAppid();
                                App.getInstance().registerToWX();
                                App.mWxApi.sendReq(request);
                            } else if (TextUtils.equals(((OrderInfoBean) baseWebMessage.getDatas()).getType(), "tn")) {
                                AllPayEngine.pay(getActivity(), ((OrderInfoBean) baseWebMessage.getDatas()).getTn(), true);
                            }
                            ((OrderInfoBean) baseWebMessage.getDatas()).setAliDatas("");
                            payInfo = new Gson().toJson(baseWebMessage.getDatas(), new TypeToken<OrderInfoBean>() {
                            }.getType());
                            break;
                        case "setShareContent":
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<ShareBean>>() {
                            }.getType());
                            ShareBean shareBean = (ShareBean) baseWebMessage.getDatas();
                            // Empty title or content default to the app name.
                            if (TextUtils.isEmpty(shareBean.getTitle())) {
                                shareBean.setTitle(getString(R.string.app_name));
                            }
                            if (TextUtils.isEmpty(shareBean.getContent())) {
                                shareBean.setContent(getString(R.string.app_name));
                            }
                            // "0" shares to WEIXIN, or to WEIXIN_CIRCLE only when wx_type is "1".
                            // "1" shares to QQ, "2" to SINA and "3" to QZONE. Any other type does
                            // nothing.
                            switch (shareBean.getType()) {
                                case "0":
                                    if (shareBean.getWx_type() == null) {
                                        shareByType(SHARE_MEDIA.WEIXIN, shareBean);
                                    } else {
                                        if (shareBean.getWx_type().equals("1")) {
                                            shareByType(SHARE_MEDIA.WEIXIN_CIRCLE, shareBean);
                                        } else {
                                            shareByType(SHARE_MEDIA.WEIXIN, shareBean);
                                        }
                                    }
                                    break;
                                case "1":
                                    shareByType(SHARE_MEDIA.QQ, shareBean);
                                    break;
                                case "2":
                                    shareByType(SHARE_MEDIA.SINA, shareBean);
                                    break;
                                case "3":
                                    shareByType(SHARE_MEDIA.QZONE, shareBean);
                                    break;
                            }
                            break;
                        case "showHint":
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<String>>() {
                            }.getType());
                            ToastUtil.ToastMessage((String) baseWebMessage.getDatas());
                            break;
                        case "update":
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<List<UpdateBean>>>() {
                            }.getType());
                            // Only the first entry is used, and only when its url is non-empty. A
                            // null or empty list is ignored.
                            if (baseWebMessage != null && baseWebMessage.getDatas() != null && ((List<UpdateBean>) baseWebMessage.getDatas()).size() > 0) {
                                if (!TextUtils.isEmpty(((List<UpdateBean>) baseWebMessage.getDatas()).get(0).getUrl())) {
                                    upgrade(((List<UpdateBean>) baseWebMessage.getDatas()).get(0));
                                }
                            }
                            break;
                        case "saveImage":
                            baseWebMessage =
                                    new Gson().fromJson(json, new TypeToken<BaseWebMessage<ImageBean>>() {
                                    }.getType());
                            ImageBean imageBean = (ImageBean) baseWebMessage.getDatas();
                            String image_url = imageBean.getImage_url();
                            // URLs containing ".mp4" are treated as video, with a toast before and
                            // after and the saved path shown. For other files the path goes to
                            // handler, which adds the picture to the gallery.
                            if (image_url.contains(".mp4")) {
                                ToastUtil.ToastMessage("下载中...");
                            }
                            DownPicUtil.downPic(image_url, savePath -> {
                                if (image_url.contains(".mp4")) {
                                    ToastUtil.ToastMessage("保存成功,路径:" + savePath);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.obj = savePath;
                                    if (handler != null) {
                                        handler.sendMessage(msg);
                                    }
                                }

                            });
                            break;
                        case "setStatusBarVisible": {
                            fullScreen = false;
                            showStatusBarEnableKeyboard();
                            break;
                        }
                        case "setStatusBarGone": {
                            fullScreen = true;
                            initImmersionBar();
                            break;
                        }
                        case "webRedirect": {
                            // Forwards the launching intent's query to the page; redirect does
                            // this only once per fragment.
                            redirect();
                            break;
                        }
                        case "wxLogin":
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<WeixinBean>>() {
                            }.getType());
                            // The page's choice is kept in weixinData. Type "1" uses WEIXIN, "2"
                            // SINA and "3" QQ; the profile reaches the page through the
                            // loginByMediaType callback.
                            weixinData = (WeixinBean) baseWebMessage.getDatas();
                            if (weixinData.getType().equals("1")) {
                                loginByMediaType(SHARE_MEDIA.WEIXIN);
                            } else if (weixinData.getType().equals("2")) {
                                loginByMediaType(SHARE_MEDIA.SINA);
                            } else if (weixinData.getType().equals("3")) {
                                loginByMediaType(SHARE_MEDIA.QQ);
                            }
                            break;
                        case "save_base64_img": {
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<String>>() {
                            }.getType());
                            // The picture is written under an "lb" folder at the external storage
                            // root and named by the current time in milliseconds. On success,
                            // handler adds it to the gallery. On failure, a toast is shown.
                            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "lb" + File.separator + System.currentTimeMillis() + ".png";
                            if (ImageUtils.save(Base64Util.base64ToImage((String) baseWebMessage.getDatas()), path, Bitmap.CompressFormat.PNG, true)) {
                                Message msg = Message.obtain();
                                msg.obj = path;
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                            } else {
                                Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        case "openSystemPhoto":
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<PhotoBean>>() {
                            }.getType());
                            PhotoBean photoBean = (PhotoBean) baseWebMessage.getDatas();
                            // source_type "2" opens the camera. Anything else opens the album.
                            if (TextUtils.equals(photoBean.getSource_type(), "2")) {
                                //拍照
                                takePicture(photoBean.getTag());
                                break;
                            }
                            // max_number is parsed only when ismultiselect is "1" and is 0
                            // otherwise. openAlbum picks multi-select only above 1, so 0 or 1
                            // gives the single picker.
                            int max_number = TextUtils.equals(photoBean.getIsmultiselect(), "1") ? Integer.parseInt(photoBean.getMax_number()) : 0;
                            openAlbum(max_number, photoBean.getTag());
                            break;
                        case "setOpenNewWebView": {
                            // Opens the route sent by the page in a new WebActivity, which
                            // receives it under the "route" extra.
                            Intent intent = new Intent(mContext, WebActivity.class);
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<String>>() {
                            }.getType());
                            intent.putExtra("route", (String) baseWebMessage.getDatas());
                            startActivity(intent);
                            break;
                        }
                        case "app_mp_pay":
                            baseWebMessage = new Gson().fromJson(json, new TypeToken<BaseWebMessage<MpPayBean>>() {
                            }.getType());
                            miniPay((MpPayBean) baseWebMessage.getDatas());
                            // The flag is set after the launch so that the next onResume reports
                            // the result to the page.
                            miniPay = true;
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    /**
     * Casts the host to PhotoChooseActivity, so these calls work only when the fragment is hosted
     * there. The picked images are expected back through photoCallback with the saved tag.
     */
    public void openAlbum(int maxNum, int tag) {
        photoTag = tag;
        if (maxNum > 1) {
            ((PhotoChooseActivity) getActivity()).chooseMultiPhoto(maxNum, false);
        } else {
            ((PhotoChooseActivity) getActivity()).choosePhotoFromGallery(false);
        }
    }

    /**
     * Records the tag and opens the camera through the host PhotoChooseActivity.
     */
    public void takePicture(int tag) {
        photoTag = tag;
        ((PhotoChooseActivity) getActivity()).choosePhotoFromCamera(false);
    }

    /**
     * Tag from the last openSystemPhoto message, echoed back in photoCallback so the page can
     * match the result to its request. Only one request is tracked at a time.
     */
    private int photoTag;

    /**
     * Hands the pictures taken or picked for openSystemPhoto to the page, with the message's tag.
     */
    public void photoCallback(TResult result) {
        Map<String, Object> map = new HashMap<>();
        map.put("tag", photoTag);
        map.put("images", result.getImages());
        // Example: tag 3 sends the string {"tag":3,"images":[...]}. The call is dropped if a page
        // load is in progress.
        loadMethod("photoCallback", new Gson().toJson(map));
    }

    public void scanLocalQRCode() {
        try {
            // Starts an external scanner by implicit action. When no app handles it, the toast is
            // shown; otherwise the text returns under QR_CODE_REQUEST_CODE as "SCAN_RESULT".
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), QR_CODE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            ToastUtil.ToastMessage("未检测到扫码客户端，请安装后重试。");
        }
    }

    /**
     * Callback for hosts that need the page's nested-scroll state, set through
     * setOnNestedScrollListener.
     */
    interface OnNestedScrollListener {

        void onNestedScroll(boolean nestedScroll);
    }

    /**
     * False until the page reports otherwise, so parent views may intercept touches by default.
     */
    private boolean nestedScroll = false;

    @Subscribe
    public void onEvent(EventBean event) {
        String eventStr = event.getEvent();
        Log.e("webFragmentEvent", eventStr);
        switch (eventStr) {
            case "event_home":
                loadMethod("addLiveCallback", "");
                break;
            case "event_refresh_web":
                String datas = (String) event.getDatas();
                String url = event.getUrl();
                // The event's url must be a substring of loadedUrl. On wikisDetail a new or
                // changed profile id is stored, the page is asked for user info, and needRefresh
                // makes the next onResume reload the list. The same id does nothing. cyUser pages
                // just refresh.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(loadedUrl) && loadedUrl.contains(url)) {
                    if (loadedUrl.contains("?#/wikisDetail")) {
                        if (TextUtils.isEmpty(see_user_id)) {
                            see_user_id = datas;
                            needRefresh = true;
                            loadMethod("appGetUserInfo", "");
                        } else {
                            if (!TextUtils.equals(datas, see_user_id)) {
                                see_user_id = datas;
                                needRefresh = true;
                                loadMethod("appGetUserInfo", "");
                            }
                        }
                    } else if (loadedUrl.contains("?#/cyUser")) {
                        webRefresh();
                    }
                }
                break;
            case "event_update_user_info":
            // After a profile change or logout, only followPage instances refresh their content.
            case "logout":
                if (!TextUtils.isEmpty(loadedUrl) && loadedUrl.contains("?#/followPage")) {
                    webRefresh();
                }
                break;
            case "event_pay":
                // Success only when datas is the text "true", ignoring case. Any other value,
                // including null, counts as failure.
                miniPaySuccess = Boolean.parseBoolean((String) event.getDatas());
                break;
            case "rest_user_info":
                // A new login fully reloads a cyUser page, posted so the reload runs on the UI
                // thread. followPage only gets a soft refresh.
                if (!TextUtils.isEmpty(loadedUrl) && loadedUrl.contains("?#/cyUser")) {
                    if (webView != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.reload();
                            }
                        });
                    }
                } else if (!TextUtils.isEmpty(loadedUrl) && loadedUrl.contains("?#/followPage")) {
                    webRefresh();
                }
                break;
            case "event_web_view_sync":
                WebEventSyncBean syncBean = (WebEventSyncBean) event.getDatas();
                //判断是否已经loadFinished
                if (!TextUtils.isEmpty(loadedUrl) && !TextUtils.isEmpty(syncBean.getRoute()) && !TextUtils.isEmpty(syncBean.getMethod())) {
                    if (loadedUrl.contains(syncBean.getRoute())) {
                        loadMethod(syncBean.getMethod(), syncBean.getParams().toString());
                    }
                }

                break;
            default:
                break;
        }
    }

    private void webRefresh() {
        // Asks the page to reload its own data without reloading the document.
        loadMethod("appRefresh", "");
    }

    @Subscribe
    public void onEvent(String event) {

        // "pay_success" and "pay_fail" report the result with the saved order. paymentFinished
        // calls the WebView directly, so these strings must be posted from the main thread. Other
        // strings are ignored.
        if (event.equals("pay_success")) {
            paymentFinished("1", "0", payInfo);
        } else if (event.equals("pay_fail")) {
            paymentFinished("0", "1", payInfo);
        }
    }

    /**
     * JSON of the last setPayment order, without aliDatas. It is null before any payment and then
     * reaches the page as the text null.
     */
    private String payInfo;


    public String getLoadedUrl() {
        return loadedUrl;
    }

    //重写WebViewClient中的onPagerFinished和onReceivedError
    public class MyWebViewClient extends WebViewClient {

        private MyWebViewClient() {
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
            // Shows the error code followed by its description through the debug toast helper.
            ToastUtil.ToastDebugMessage(i + s);
        }

        //这是告诉WebVeiw怎么去处理网页中的超链接
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            // Cleared at every navigation, so bridge calls wait until the new page finishes.
            isPageFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The flag and loadedUrl are updated on every finished load, including navigations
            // inside the page.
            isPageFinished = true;
            loadedUrl = url;
            if (WebFragment.this.isVisibleToUser) {
                showStatusBarEnableKeyboard();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("tel:")) {
                //拨号盘不需要电话权限
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            } else if (url.contains("weixin://wap/pay")) { //weixin
                // Each app scheme is handed to ACTION_VIEW. If no app can open it, the exception
                // becomes a toast. Returning true keeps the WebView from trying to load the scheme
                // itself.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.ToastMessage("未检测到微信客户端，请安装后重试。");
                }
                return true;
            } else if (url.contains("baidumap://")) {//baidumap://
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.ToastMessage("未检测到百度地图客户端，请安装后重试。");
                }
                return true;
            } else if (url.contains("androidamap://")) { //androidamap://
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.ToastMessage("未检测到高德地图客户端，请安装后重试。");
                }
                return true;
            } else if (url.contains("alipays://")) { //alipays://
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.ToastMessage("跳转支付宝支付异常");
                }
                return true;
            } else if (url.contains("mqqapi://")) {//mqqapi://
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.ToastMessage("跳转QQ支付异常");
                }
                return true;
            } else if (url.contains("weixin://")) {//weixin://
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.ToastMessage("未检测到微信客户端，请安装后重试。");
                }
                return true;
            } else if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebFragment.this.url).getHost())) {
                //其他站点的网页交给浏览器打开，只有本站网页能用 control 接口
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.ToastMessage("未检测到浏览器，请安装后重试。");
                }
                return true;
            }
            // Same-site pages and other URLs are loaded normally inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }


    /**
     * Returns true when it handled back by moving through the WebView's history. False leaves back
     * handling to the caller.
     */
    public boolean webGoBack() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to UMShareAPI first, so share and social-login results reach that SDK
        // before this method filters by request code.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
        if (requestCode == QR_CODE_REQUEST_CODE) {
            if (data != null) {
                // A non-empty scan text goes to the page through scanCallback. Cancelled or empty
                // scans are dropped.
                String result = data.getStringExtra("SCAN_RESULT");
                if (!TextUtils.isEmpty(result)) {
                    loadMethod("scanCallback", result);
                }
            }
            return;
        } else if (requestCode == 100) {
            if (resultCode == 200) {
                if (data.getExtras() == null) {
                    ToastUtil.ToastMessage("支付失败，bundel为空");
                    paymentFinished("0", "1", payInfo);
                } else {
                    String payResult = data.getExtras().getString("pay_result");//获取具体支付结果，判断订单是否真实支付
                    TNPayBean tnPayBean = new Gson().fromJson(payResult, new TypeToken<TNPayBean>() {
                    }.getType());
                    if (TextUtils.equals(tnPayBean.getState(), "success")) {
                        ToastUtil.ToastMessage("支付成功");
                        paymentFinished("1", "0", payInfo);
                    } else {
                        ToastUtil.ToastMessage("支付失败");
                        paymentFinished("0", "1", payInfo);
                    }
                }
            }
            return;
        }

        // Only file-chooser results continue past this point.
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {

            return;

        }

        if (mUploadMessage != null || mUploadMessages != null) {
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }

            // A cancelled pick or missing data answers the pending callbacks with null and clears
            // them, which ends the page's file-input request.
            if (result == null) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                }
            } else {
                String resultStr = data.getDataString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessages.onReceiveValue(new Uri[]{Uri.parse("file://" + FileUtils.getPath(mContext, result))});
                } else {
                    mUploadMessage.onReceiveValue(Uri.parse(resultStr));
                }
                mUploadMessage = null;
            }
        }

    }


    /**
     * Decodes on a new thread because reading video frames is slow. getFrameAtTime() without a
     * time returns a representative frame. It is saved as a JPEG in the cache directory and the
     * path is given to the page. Failures are only logged, and the page gets no reply.
     */
    public void getVideoThumbnail(String videoPath) {
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath, new HashMap<>());
                String path = mContext.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                if (ImageUtils.save(retriever.getFrameAtTime(), path, Bitmap.CompressFormat.JPEG, true)) {
                    loadMethod("videoThumbnailCallback", path);
                }
                retriever.release();
            } catch (Exception e) {
                Log.e("videoThumbnail", videoPath, e);
            }
        }).start();
    }

    private void selectVideo(int requestCode) {

    }

    private void openAlbumVideo(int requestCode) {

    }

    /**
     * Id returned by enqueue for the APK download. The receiver queries only this id.
     */
    private long downloadId;
    private DownloadManager downloadManager;

    private void getVersion() {

    }

    /**
     * Saves the download to the app-specific external Downloads folder as <current millis>.apk and
     * keeps the path for the receiver. The receiver is registered for every download-complete
     * broadcast and filters by downloadId.
     */
    private void update(String url) {
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), System.currentTimeMillis() + ".apk");
        path = file.getAbsolutePath();
        downloadId = downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url)).setDestinationUri(Uri.fromFile(file)));
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void shareByType(SHARE_MEDIA shareMedia, ShareBean bean) {
        try {
            // source_type "1" shares the image alone. Anything else shares a web link card with
            // title, description and thumbnail.
            if (TextUtils.equals(bean.getSource_type(), "1")) {
                new ShareAction(getActivity()).setPlatform(shareMedia).withMedia(new UMImage(mContext, bean.getImage_url())).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Only a completed share reaches the page, as shareCallback with the text
                        // "null". Errors and cancels are silent.
                        loadMethod("shareCallback", null);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();
            } else {
                UMImage thumb = new UMImage(mContext, bean.getImage_url());
                thumb.setTitle(bean.getTitle());
                thumb.setDescription(bean.getContent());
                UMWeb web = new UMWeb(bean.getUrl());
                web.setTitle(bean.getTitle());
                web.setThumb(thumb);
                web.setDescription(bean.getContent());
                new ShareAction(getActivity()).setPlatform(shareMedia).withMedia(web).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        loadMethod("shareCallback", null);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();
            }
        } catch (Exception e) {
            // Exceptions while building or starting the share show this toast instead of reaching
            // the page.
            ToastUtil.ToastMessage("分享失败");
        }
    }


    /**
     * Search criteria for the search route, served to the page by getSearchParams.
     */
    private ArtSearchBean artSearchBean;
    /**
     * Images for picDetail, turned into the gallery JSON by getGalleryUrls.
     */
    private List<ArticleResourceBean> articleResourceBeans;
    /**
     * Absolute path of the APK being downloaded, set by update and read by the receiver.
     */
    private String path;


    @Override
    public void onDestroy() {
        // Unregistering first keeps events from reaching the WebView after it is destroyed.
        // loadScript checks webView for null, which it becomes here.
        EventBus.getDefault().unregister(this);
        webView.stopLoading();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * Set when the profile id changes. It makes the next onResume on the wikisDetail route reload
     * the data list.
     */
    private boolean needRefresh;

    /**
     * Sets the observer that nestedScroll notifies; null turns the notifications off.
     */
    public void setOnNestedScrollListener(OnNestedScrollListener onNestedScrollListener) {
        this.onNestedScrollListener = onNestedScrollListener;
    }


    /**
     * Hides both the status bar and the navigation bar and lays the content out full screen.
     */
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .fullScreen(true)
                .fitsSystemWindows(false)
                .init();
    }


    public void loginByMediaType(SHARE_MEDIA platform) {
        // The profile map comes from UMShareAPI. Errors and cancels only show debug toasts, and
        // the page is not told.
        UMShareAPI.get(mContext).getPlatformInfo(getActivity(), platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                WeixinBean weixinBean = new WeixinBean();
                // The type codes mirror the wxLogin message: "1" for WEIXIN, "2" for SINA and "3"
                // for QQ.
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    weixinBean.setType("1");
                } else if (share_media == SHARE_MEDIA.SINA) {
                    weixinBean.setType("2");
                } else if (share_media == SHARE_MEDIA.QQ) {
                    weixinBean.setType("3");
                }
                // openid is taken from "uid" for every platform. For WEIXIN it is then overwritten
                // by "openid", and unionid is added.
                weixinBean.setOpenid(map.get("uid"));
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    weixinBean.setUnionid(map.get("unionid"));
                    weixinBean.setOpenid(map.get("openid"));

                }
                weixinBean.setName(map.get("name"));
                weixinBean.setGender(map.get("gender"));
                weixinBean.setIconurl(map.get("iconurl"));
                // The first argument is always empty, and the second is the profile as JSON. The
                // call is made directly on the WebView, bypassing loadMethod and its page-finished
                // check.
                String call = String
                        .format("javascript:YouJueManager.getInstance().youjueWXLoginSuccess('%s','%s')", "", new Gson().toJson(weixinBean));
                webView.loadUrl(call);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.ToastDebugMessage(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.ToastDebugMessage("onCancel");
            }
        });
    }


    private WeixinBean weixinData;


    public boolean installApk(Context context, String apkPath) {
        File apkFile = new File(apkPath);
        if (!apkFile.exists() || !apkFile.isFile() || apkFile.length() <= 0) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = MyProvider.getUriForFile(context, "com.obneno.wlzy.provider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        return true;
    }


    /**
     * Inserts a saved picture into the system gallery. The name is the last path segment, so
     * "/a/b/c.png" is inserted as "c.png". A missing file shows a failure toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            String name = path.split("/")[path.split("/").length - 1];
            try {
                MediaStore.Images.Media.insertImage(App.getInstance().getContentResolver(), path, name, null);
                ToastUtil.ToastMessage("图片保存图库成功");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.ToastMessage("图片保存失败");
            }

        }
    };

    /**
     * Lets update's completion be handled without the receiver knowing what to do with the file.
     */
    public interface AndroidDownloadManagerListener {

        void onPrepare();

        void onSuccess(String path);

        void onFailed(Throwable throwable);

    }

    /**
     * Only onSuccess acts: it installs the downloaded APK and shows a toast if the file check
     * fails.
     */
    AndroidDownloadManagerListener listener = new AndroidDownloadManagerListener() {
        @Override
        public void onPrepare() {

        }

        @Override
        public void onSuccess(String path) {
            if (!installApk(mContext, path)) {
                ToastUtil.ToastMessage("安装失败");
            }
        }

        @Override
        public void onFailed(Throwable throwable) {

        }
    };


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //下载完成，安装APK
                        if (listener != null) {
                            listener.onSuccess(path);
                        }
                        c.close();
                        context.unregisterReceiver(receiver);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        //下载失败
                        if (listener != null) {
                            listener.onFailed(new Exception("下载失败"));
                        }
                        c.close();
                        context.unregisterReceiver(receiver);
                        break;
                }
            }

        }
    };


    /**
     * Remembers the first launch data handled, so the same redirect is not sent to the page again.
     */
    private String redirectData = "";

    /**
     * Takes the host activity's launch data and passes everything after the first "?" to
     * appRedirect as a JSON string. Example: "x?id=5" sends "id=5". With no "?", indexOf gives -1
     * and the whole string is sent.
     */
    public void redirect() {
        Intent intent = getActivity().getIntent();
        intent.getScheme();
        String dataStr = intent.getDataString();
        if (!TextUtils.isEmpty(dataStr) && TextUtils.isEmpty(redirectData)) {
            redirectData = dataStr;
            int index = TextUtils.indexOf(dataStr, "?");
            dataStr = dataStr.substring(index + 1);
            if (!TextUtils.isEmpty(dataStr)) {
                webView.loadUrl(String.format("javascript:YouJueManager.getInstance().appRedirect(%s)", new Gson().toJson(dataStr)));
            }
        }
    }


}
