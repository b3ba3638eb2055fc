/*
 * Acts as a launch gate shown over the web screen. On first launch, a non-cancelable consent
 * dialog must be accepted, which stores the confirm flag. Storage permissions are then requested,
 * two SDKs are initialised, and the activity finishes two seconds later. Declining twice posts
 * event_close_window on EventBus, and this activity and WebActivity both finish on it. The Handler
 * and the bus registration made in initView are released in onDestroy.
 */
package com.obneno.wlzy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tencent.smtt.sdk.QbSdk;
import com.obneno.wlzy.App;
import com.obneno.wlzy.R;
import com.obneno.wlzy.bean.EventBean;
import com.obneno.wlzy.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity {

    private Handler mHandler;//用于闪图停留一段时间
    private SPUtils spUtils;

    private String title = "隐私政策";
    private String license = "查看隐私政策";
    private String userlicense = "查看用户服务协议";
    private String content = "欢迎使用，我们非常重视您的个人信息的保护，在您使用服务前，请认真阅读平台的《隐私政策》以及《用户服务协议》全部条款。我们将通过上述协议向您说明我们如何为您提供服务并保障您的隐私权益，如何收集、使用、保存、共享和保护您的相关信息， 以及我们为您提供的访问、更正、删除和申诉您信息相关问题的方式。我们会严格按照您的授权，在上述协议约定的范围内收集、存储和使用您的注册信息、设备信息、位置信息、日志信息、语音信息或其他经您授权的信息。您点击“同意”视为您已同意上述协议的全部内容。";

    /**
     * Kept in a field so the decline dialog can re-show this same dialog instead of building a new
     * one.
     */
    AlertDialog licenseDialog;

    private String privacyUrl = "https://www.app-site.example/protocol.html";
    private String userUrl = "https://www.app-site.example/user_protocol.html";

    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        spUtils = SPUtils.init(this);
        showStatusBar();
        mHandler = new Handler();
    }

    @Override
    protected void initData() {
        // The confirm flag becomes true only after the user accepts once, so later launches go
        // straight to the permission step.
        if (!spUtils.getBooleanData("confirm", false))
            showLicenseDialog();
        else requestPermissions();
    }

    private void showLicenseDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_license, null);
        TextView tvPrivacyLicense = view.findViewById(R.id.tvPrivacyLicense);
        TextView tvUserLicense = view.findViewById(R.id.tvUserLicense);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvTitle.setText(title);
        tvContent.setText(content);
        tvPrivacyLicense.setText(license);
        tvUserLicense.setText(userlicense);
        Button btnPositive = view.findViewById(R.id.btnPositive);
        btnPositive.setOnClickListener(v -> {
            if (licenseDialog != null) licenseDialog.dismiss();
            // The flag is saved before permissions are requested, so the consent dialog stays
            // skipped on later launches whatever happens at the permission prompt.
            spUtils.addBooleanData("confirm", true);
            requestPermissions();
        });
        //隐私政策
        tvPrivacyLicense.setOnClickListener(v -> LicenseActivity.start(SplashActivity.this, privacyUrl));
        //用户服务协议
        tvUserLicense.setOnClickListener(v -> LicenseActivity.start(SplashActivity.this, userUrl));
        Button btnNegative = view.findViewById(R.id.btnNegative);
        // Declining does not end the app yet. It swaps to a second dialog explaining that consent
        // is required.
        btnNegative.setOnClickListener(v -> {
            if (licenseDialog != null) licenseDialog.dismiss();
            showLicenseConfirmDialog();
        });
        // Non-cancelable, so a back press or an outside touch cannot skip the choice.
        licenseDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        licenseDialog.show();
    }

    AlertDialog confirmDialog;

    private void showLicenseConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("您同意本隐私政策才能继续使用应用程序");
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText("若您不同意本隐私政策，很遗憾我们将无法为您提供服务。");
        Button btnPositive = view.findViewById(R.id.btnPositive);
        btnPositive.setOnClickListener(v -> {
            if (confirmDialog != null) confirmDialog.dismiss();
            // Re-shows the dismissed consent dialog so the user can decide again.
            licenseDialog.show();
        });
        Button btnNegative = view.findViewById(R.id.btnNegative);
        btnNegative.setOnClickListener(v -> {
            if (confirmDialog != null) confirmDialog.dismiss();
            // Posting event_close_window makes onEvent here and the EventBean handler in
            // WebActivity finish, closing both screens.
            EventBean<Boolean> eventBean = new EventBean<>();
            eventBean.setEvent("event_close_window");
            eventBean.setDatas(true);
            EventBus.getDefault().post(eventBean);
        });
        confirmDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        confirmDialog.show();
    }

    public void showLicenseAgain(View view) {
        if (confirmDialog != null) confirmDialog.dismiss();
        licenseDialog.show();
    }

    /**
     * @method 申请存储卡读写权限
     */
    private void requestPermissions() {
        // Below Android M, permissions are granted at install, so the splash proceeds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readStorage == PackageManager.PERMISSION_GRANTED && writeStorage == PackageManager.PERMISSION_GRANTED) {
                finishSplash();
            } else {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,};
                // Both permissions are requested together under code 10010, the code that
                // onRequestPermissionsResult checks.
                requestPermissions(permissions, 10010);
            }
        } else {
            finishSplash();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Proceeds on 10010 whether or not the user granted anything. Any other code repeats the
        // check in requestPermissions.
        if (requestCode == 10010) {
            finishSplash();
        } else {
            requestPermissions();
        }
    }

    /**
     * @method 初始化完成，可以销毁过度界面
     */
    private void finishSplash() {
        // Each SDK init sits in its own try, so a failure in one still lets the other run and the
        // splash close. String.valueOf turns a null message into the text null.
        try {
            App.getInstance().initUmeng();
        } catch (Exception e) {
            Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
        }
        try {
            QbSdk.initX5Environment(App.getInstance(), null);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
        }
        // Finishing after 2000 ms keeps the splash on screen for that long. onDestroy removes this
        // callback if the activity goes away first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean event) {
        if (TextUtils.equals(event.getEvent(), "event_close_window")) finish();
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post("finish");
        super.onBackPressed();
    }
}
