/*
 * Starts the app from its launcher intent and prints what a user would first see instead of
 * asserting it. It prints the URL the web fragment's WebView loaded, follows the activity the web
 * screen started over itself, and prints the texts of that screen's latest dialog. Both activities
 * are built with setup, so they run through resume before being read.
 */
package com.obneno.wlzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obneno.wlzy.activity.WebActivity;
import com.obneno.wlzy.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would and prints what its screens show. Not a test: run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obneno.wlzy");
        // The launcher intent must resolve to WebActivity, or the cast fails.
        WebActivity web = (WebActivity) Robolectric.buildActivity(loadClass(launcher), launcher).setup().get();
        WebFragment fragment = (WebFragment) web.getSupportFragmentManager().findFragmentByTag("web");
        // The fragment's view is a com.tencent.smtt.sdk.WebView. Its getView returns the platform
        // WebView, which is the one Robolectric's shadow records loads on.
        android.webkit.WebView webView = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) fragment.getView()).getView();
        System.out.println("Launcher: " + launcher.getComponent().getClassName());
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        // The screen started over the web screen is built so that its dialog appears.
        // getLatestDialog then picks that dialog up.
        Intent next = shadowOf(web).getNextStartedActivity();
        System.out.println("Started over it: " + next.getComponent().getClassName());
        Robolectric.buildActivity(loadClass(next), next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog showing: " + dialog.isShowing());
        System.out.println("  title: " + ((TextView) dialog.findViewById(R.id.tvTitle)).getText());
        System.out.println("  buttons: " + ((TextView) dialog.findViewById(R.id.btnNegative)).getText() + " / " + ((TextView) dialog.findViewById(R.id.btnPositive)).getText());
        System.out.println("  links: " + ((TextView) dialog.findViewById(R.id.tvPrivacyLicense)).getText() + " / " + ((TextView) dialog.findViewById(R.id.tvUserLicense)).getText());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
