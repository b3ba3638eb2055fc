/*
 * Shows short toasts on the application context from App.getInstance(). It needs no Activity, but
 * works only once App.onCreate has run.
 */
package com.obneno.wlzy.util;

import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.obneno.wlzy.App;

public class ToastUtil {

    public static void ToastMessage(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message only in a debuggable build.
     */
    public static void ToastDebugMessage(String message) {
        // FLAG_DEBUGGABLE comes from the manifest's debuggable attribute.
        if ((App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ToastMessage(message);
        }
    }
}
