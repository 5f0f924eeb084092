package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quabelor.vecn.activity.BaseFragmentActivity;
import com.quabelor.vecn.activity.FragmentNavActivity;

/**
 * Base for the app's fragments. Loading and share calls go through the host activity, and each
 * subclass must supply onClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
    protected boolean DEBUG = false;	// 是否是调试模式   debug 标识

    public String NEW_APK_FILE;

    protected BaseFragmentActivity activity;
    protected Dialog dialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The field stays null when the host is not a BaseFragmentActivity. showLoading and
        // hideLoading then do nothing, but showShare still uses it.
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

    protected void hideLoading()
    {
        if(activity != null){
            activity.hideLoading();
        }
    }

    public void startTabActivity(Activity act, int tab, String tag)
    {
        Intent intent = new Intent(act, FragmentNavActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        this.startActivity(intent);
    }

    public void startTabActivity(Activity act, int tab, String tag, Intent intent)
    {
        // Uses the caller's intent so its extras are kept. setClass replaces any target the intent
        // already had.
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

    public void showShare(String title, String str_content, String url, String imageUrl)
    {
        activity.showShare(title, str_content, url, imageUrl);
    }
}
