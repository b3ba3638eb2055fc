/*
 * Stand-in for the AllPay UnionPay SDK's payment screen (com.allpayx.sdk): with no bank behind it,
 * it answers every order unpaid at once.
 */
package com.allpayx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AllPayActivity extends Activity {
    public static final int RESULT_PAY = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_PAY, new Intent().putExtra("pay_result", "{\"state\":\"fail\",\"errorDetail\":\"no payment service\"}"));
        finish();
    }
}
