/*
 * Shared base for the app's fragments. It keeps the host activity as mContext and runs three
 * abstract setup hooks once the host activity is created. Clicks go to onEventClick, and it offers
 * the same loading-dialog and start-by-class helpers as the activity base.
 */
package com.jalvavel.llniu.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvavel.llniu.view.DialogLoadingManager;

/**
 * 所有 Fragment 的基类：子类在 onCreateView 里加载自己的布局，
 * 视图建好后按顺序调用 doLogicBeforeInitView → initView → doLogicAfterInitView。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;

    private DialogLoadingManager loadingManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is stored, not the passed context; mContext is null until attach, so
        // the dialog and start helpers need an attached fragment.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the subclass's layout, so the hooks can find views
        // in it.
        doLogicBeforeInitView();
        initView();
        doLogicAfterInitView();
    }

    protected abstract void doLogicBeforeInitView();

    protected abstract void initView();

    protected abstract void doLogicAfterInitView();

    protected abstract void onEventClick(View v);

    @Override
    public void onClick(View v) {
        onEventClick(v);
    }

    public void showProgressDialog(String msg, boolean showSpinner) {
        if (loadingManager == null) {
            loadingManager = new DialogLoadingManager(mContext);
        }
        loadingManager.showLoadingDialog(msg, showSpinner);
    }

    public void dismissProgressDialog() {
        if (loadingManager != null) {
            loadingManager.dismissDialog();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fragment.startActivityForResult is used, so the result is delivered to this fragment's
     * onActivityResult.
     */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(mContext, cls), requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}
