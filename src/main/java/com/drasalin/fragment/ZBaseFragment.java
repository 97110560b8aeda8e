/*
 * Builds each fragment's view as a vertical LinearLayout holding an optional title bar from
 * createTitlebar() above a RelativeLayout content area, then calls the subclass's init() hook,
 * which fills that area through setZContentView(). Before any of that, the fragment's arguments
 * are handed to BundleUtil. The click helpers register the fragment itself as listener, so
 * concrete subclasses supply onClick. switchFragment keeps one visible child fragment per
 * container, reusing instances by class-name tag and hiding the one recorded in showFragment.
 */
package com.drasalin.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drasalin.activity.ZBaseActivity;
import com.drasalin.exception.NotZBaseActivityException;
import com.drasalin.util.BundleUtil;

/**
 * ZBaseFragment 类描述 一般使用：fragment承载的Activity一定要是ZBaseActivity,否则getZBaseActivity()会抛出异常
 */
public abstract class ZBaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Root returned by onCreateView; null before it runs, so findViewById and setClickIds(int...)
     * find nothing until then.
     */
    private LinearLayout mView;
    /**
     * Area below the title bar whose children setZContentView replaces.
     */
    private ViewGroup mContentView;
    /**
     * Set only by switchFragment on fragments it creates.
     */
    private ZBaseFragment mParent;
    /**
     * Last fragment shown by switchFragment, hidden on the next switch to a different class.
     */
    public ZBaseFragment showFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first, so whatever it sets on this fragment is in place before createTitlebar and
        // init are called.
        BundleUtil.setBundleData(this, getArguments());
        mView = new LinearLayout(getActivity());
        mView.setOrientation(LinearLayout.VERTICAL);
        View v = createTitlebar();
        // A null title bar leaves the content area as the only child.
        if (v != null) {
            mView.addView(v);
        }
        mContentView = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(params);
        mView.addView(mContentView);
        // Called after the content area exists, so the subclass can call setZContentView from
        // inside init.
        init(inflater, container, savedInstanceState);
        return mView;
    }

    /**
     * Replaces any earlier content; does nothing before onCreateView or with a null view.
     */
    public void setZContentView(View view) {
        if (mContentView != null && view != null) {
            mContentView.removeAllViews();
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mContentView.addView(view);
        }
    }

    public View findViewById(int id) {
        return mView == null ? null : mView.findViewById(id);
    }

    /**
     * Also throws when the fragment is detached, because getActivity() is then null and instanceof
     * fails.
     */
    public ZBaseActivity getZBaseActivity() throws Exception{
        Activity activity = getActivity();
        if (activity instanceof ZBaseActivity) {
            return (ZBaseActivity) activity;
        }
        throw new NotZBaseActivityException();
    }

    public void setClick(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * The parameter shadows the field; ids with no matching view are skipped.
     */
    public void setClickIds(View mView, int... ids) {
        if (mView != null) {
            for (int id : ids) {
                View v = mView.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(this);
                }
            }
        }
    }

    public void setClickIds(int... ids) {
        setClickIds(mView, ids);
    }

    /**
     * Detaches the root from its container before the framework tears the view down.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup) mView.getParent()).removeView(mView);
        super.onDestroyView();
    }

    /**
     * Example: switching A, then B, then A hides A, adds B with tag B's class name, then hides B
     * and shows the same A instance again.
     */
    public void switchFragment(int containerId, Class<? extends ZBaseFragment> clazz) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The class name is the tag, so each class has at most one instance in this manager.
        ZBaseFragment userFragment = ((ZBaseFragment) fm.findFragmentByTag(clazz.getName()));
        if (userFragment == null) {
            try {
                userFragment = clazz.newInstance();
                // Only fragments created here get this fragment as parent.
                userFragment.setParent(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }
        if (showFragment != null && showFragment != userFragment) {
            ft.hide(showFragment);
        }
        // The first time, it is added under its tag; afterwards it is only shown.
        if (!userFragment.isAdded()) {
            ft.add(containerId, userFragment, clazz.getName());
        } else {
            ft.show(userFragment);
        }
        // Allows committing after state has been saved, at the cost that this change can be lost
        // if the activity is restored.
        ft.commitAllowingStateLoss();
        showFragment = userFragment;
    }

    public void setParent(ZBaseFragment parent) {
        this.mParent = parent;
    }

    public ZBaseFragment getParent() {
        return mParent;
    }

    /**
     * Called from onCreateView after createTitlebar.
     */
    public abstract void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * May return null to show no title bar.
     */
    public abstract View createTitlebar();

}
