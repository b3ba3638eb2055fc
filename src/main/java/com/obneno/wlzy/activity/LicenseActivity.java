/*
 * Opens an address in the screen's web view; start is the entry point and passes the address as
 * the url extra.
 */
package com.obneno.wlzy.activity;

import android.content.Context;
import android.content.Intent;

import butterknife.BindView;

import com.tencent.smtt.sdk.WebView;
import com.obneno.wlzy.R;

/**
 * Shows a policy page (privacy or user agreement) from its URL.
 */
public class LicenseActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, LicenseActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_license;
    }

    @Override
    protected void initView() {
        showStatusBar();
        // When the screen is started without the url extra, as happens when start is bypassed,
        // getStringExtra returns null here.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initData() {

    }
}
