/*
 * Shared fragment base that keeps the host Context from attach onward and builds its view in one
 * fixed order.
 */
package com.obneno.wlzy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's fragments: inflates getLayoutResourceId(), binds its views, then runs
 * initView and initData.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so it is null before the fragment is attached and holds the host Activity
     * afterwards.
     */
    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view a parent twice.
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        ButterKnife.bind(this, view);
        // These run before the view is returned, so getView() still returns null inside them; use
        // the bound fields instead.
        initView();
        initData();
        return view;
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Shows the status and navigation bars again and lets the keyboard resize the page.
     */
    public void showStatusBarEnableKeyboard() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).fullScreen(false).keyboardEnable(true).init();
    }
}
