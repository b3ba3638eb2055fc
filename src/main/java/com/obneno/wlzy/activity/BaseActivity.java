/*
 * Shared screen base built on PhotoChooseActivity: subclasses supply three hooks and get
 * status-bar and fragment helpers.
 */
package com.obneno.wlzy.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.jph.takephoto.model.TResult;

/**
 * Base of the app's screens: lays out getResourceId(), binds its views, then runs initView and
 * initData. Picture results from PhotoChooseActivity are ignored unless a screen overrides them.
 */
public abstract class BaseActivity extends PhotoChooseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override this for window calls, such as requestWindowFeature, that Android
        // accepts only before setContentView.
        beforeSetContentView();
        setContentView(getResourceId());
        // Binding must follow setContentView, because the annotated views are looked up in the
        // inflated layout; initView and initData then find them filled.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    public void beforeSetContentView() {
    }

    protected abstract int getResourceId();

    protected abstract void initView();

    protected abstract void initData();

    public void showStatusBar() {
        ImmersionBar.with(this).init();
    }

    public void pushFragment(int containerId, Fragment fragment, String tag) {
        // Uses add, not replace, so fragments already in the container stay beneath. commit only
        // schedules the transaction, so the fragment is not yet attached when this returns.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
