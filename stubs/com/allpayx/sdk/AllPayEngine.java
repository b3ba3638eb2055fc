/*
 * Stand-in for the AllPay UnionPay SDK (com.allpayx.sdk), a billing service that Maven Central does
 * not serve. It pays nothing: AllPayActivity answers every order unpaid, through the activity
 * result (request 100, result 200, extra pay_result) that the real SDK gives.
 */
package com.allpayx.sdk;

import android.app.Activity;
import android.content.Intent;

public class AllPayEngine {
    public static final int REQUEST_CODE = 100;

    public static void pay(Activity activity, String tn, boolean debug) {
        activity.startActivityForResult(new Intent(activity, AllPayActivity.class).putExtra("tn", tn), REQUEST_CODE);
    }
}
