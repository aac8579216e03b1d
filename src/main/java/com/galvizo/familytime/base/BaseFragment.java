/*
 * Base fragment that builds its view once and hands the same view back whenever onCreateView runs
 * again.
 */
package com.galvizo.familytime.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class BaseFragment<Data> extends Fragment implements View.OnClickListener {

    private static WeakReference<BaseFragment> currentFragment;

    public Context context;
    protected View rootView;
    protected BaseActivity activity;

    public abstract View createView(LayoutInflater inflater);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast throws ClassCastException unless getActivity() returns a BaseActivity.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        // createView and initView run only on the first call; later calls reuse the cached
        // rootView.
        if (rootView == null) {
            rootView = createView(inflater);
            initView();
        }
        // A view can have only one parent, so the cached view is detached from the container it
        // was left in before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected abstract void initView();

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Drops any state saved under the support library's fragments key before the superclass
        // saves, then records this fragment as the most recently saved one.
        if(out != null){
            out.remove("android:support:fragments");
        }
        currentFragment = new WeakReference<>(this);
        super.onSaveInstanceState(out);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
