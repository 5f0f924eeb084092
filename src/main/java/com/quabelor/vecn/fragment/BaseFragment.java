/*
 * Gives the app's fragments shared helpers for loading indicators, a blocking loading dialog,
 * version-update calls, tab-activity launches and sharing. onActivityCreated caches the host only
 * when it is a BaseFragmentActivity. The host-level loading calls go through that cached reference
 * and are skipped while it is null. The layout-level helpers look up R.id.loading and R.id.content
 * in the fragment's own view and skip silently when either is absent. The update helper is created
 * on first use and reused afterwards.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.BaseFragmentActivity;
import com.quabelor.vecn.activity.FragmentNavActivity;
import com.quabelor.vecn.activity.base.BaseSlideTabActivity;
import com.quabelor.vecn.model.Version;
import com.quabelor.vecn.utils.UpdateVersion;

public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
    protected boolean DEBUG = false;	// 是否是调试模式   debug 标识

    public String NEW_APK_FILE;

    /**
     * Set in onActivityCreated; stays null when the host is not a BaseFragmentActivity.
     */
    protected BaseFragmentActivity activity;
    /**
     * Holds the dialog from the latest showHoldLoading call; each call replaces the reference, and
     * hideHoldLoading dismisses only that one.
     */
    protected Dialog dialog;
    private UpdateVersion updateVersion;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The check keeps fragments hosted by other activities from failing the cast; for them
        // activity remains null.
        if (getActivity() instanceof BaseFragmentActivity)
        {
            activity = (BaseFragmentActivity) getActivity();
        }
    }

    protected void showLoading(boolean isCover)
    {
        if(activity != null){
           activity.showLoading(isCover);
        }
    }

    /**
     * Clears both loading styles: the host's overlay and the R.id.loading view in the fragment's
     * own layout.
     */
    protected void hideLoading()
    {
        if(activity != null){
            activity.hideLoading();
        }
        setViewVisibility(R.id.loading, View.GONE);
    }

    /**
     * The older fragments' loading state: the loading view and the content view of the fragment's
     * own layout (R.id.loading, R.id.content), where it has them.
     */
    protected void showLoading()
    {
        setViewVisibility(R.id.loading, View.VISIBLE);
    }

    protected void showContent()
    {
        setViewVisibility(R.id.content, View.VISIBLE);
    }

    protected void hideContent()
    {
        setViewVisibility(R.id.content, View.GONE);
    }

    /**
     * getView() is null before onCreateView and after the view is destroyed, and findViewById
     * gives null when the layout lacks the id; in either case nothing changes.
     */
    private void setViewVisibility(int id, int visibility)
    {
        View view = getView() == null ? null : getView().findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 全局的进度条dialog
     */
    public void showHoldLoading()
    {
        // A new dialog is built on every call from the global loading layout; back can cancel it,
        // but a touch outside cannot.
        dialog = new Dialog(getActivity(), R.style.dialog_loaing);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.global_loading_dialog, null));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hideHoldLoading()
    {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected String getVersionName() throws Exception
    {
        return getUpdateVersion().getVersionName();
    }

    /**
     * Offers the update that the version check found (forced or optional), as the home does.
     */
    protected void update(Version version)
    {
        getUpdateVersion().update(version);
    }

    /**
     * Created on the first call with the current activity, so getVersionName and update share one
     * instance.
     */
    private UpdateVersion getUpdateVersion()
    {
        if (updateVersion == null) {
            updateVersion = new UpdateVersion(getActivity());
        }
        return updateVersion;
    }

    /**
     * Opens the older home (BaseSlideTabActivity) on the given tab and fragment tag.
     */
    public void startTabSlideActivity(Activity act, int tab, String tag)
    {
        Intent intent = new Intent(act, BaseSlideTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        this.startActivity(intent);
    }

    public void startTabActivity(Activity act, int tab, String tag)
    {
        Intent intent = new Intent(act, FragmentNavActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        this.startActivity(intent);
    }

    /**
     * Reuses the caller's intent so its extras travel along; setClass retargets it, and tab and
     * tag overwrite any extras with the same names.
     */
    public void startTabActivity(Activity act, int tab, String tag, Intent intent)
    {
        intent.setClass(act, FragmentNavActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        this.startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

    }

    /**
     * Goes through the cached host without a null check, so it needs onActivityCreated to have run
     * under a BaseFragmentActivity.
     */
    public void showShare(String title, String str_content, String url, String imageUrl)
    {
        activity.showShare(title, str_content, url, imageUrl);
    }
}
