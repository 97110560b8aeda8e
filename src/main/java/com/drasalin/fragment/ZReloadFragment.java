/*
 * When the subclass's hasLoad() returns true, init puts a white RelativeLayout root into the base
 * content area and keeps the subclass's content in a separate container, and the root then holds
 * at most one of the load screen, the retry screen or that content. The load and retry screens are
 * built on first use from the ViewConfig given by getViewConfig(), or from defaults. load() starts
 * a rotation on a tapped image and calls onLoading(); the subclass then calls loadFinish() and
 * chooses showContentView() or showRefreshView(). When hasLoad() is false, setContentView passes
 * straight to the base content area and rootView stays null, so the show methods apply only in
 * load mode.
 */
package com.drasalin.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.drasalin.R;
import com.drasalin.util.ZAnimationUtil;

/**
 * 由子类的hasLoad()决定是否在内容外包裹加载、刷新界面
 */
public abstract class ZReloadFragment extends ZBaseFragment {

    /**
     * Holds at most one child at a time, replaced by showView or showContentView.
     */
    private RelativeLayout rootView = null;
    /**
     * Built on the first showLoadView call.
     */
    private LinearLayout mLoadView = null;
    /**
     * Built on the first showRefreshView call unless initEmptyView has already filled it.
     */
    private LinearLayout mRefreshView = null;
    private TextView mLoadTextView = null;
    private ImageView mLoadImageView = null;
    private TextView mRefreshTextView = null;
    private ImageView mRefreshImageView = null;
    /**
     * View passed to the last load() call; loadFinish stops its animation.
     */
    private View mIndeterminateView = null;

    /**
     * Shadows the base class's private field: this one holds the subclass's content, while the
     * base one holds rootView.
     */
    private ViewGroup mContentView;

    private View mShowView;

    /**
     * Defaults kept when getViewConfig returns null.
     */
    private ViewConfig mViewConfig = new ViewConfig();

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hasLoad is asked again in setContentView, so it must give the same answer each time.
        if(hasLoad()) {
            rootView = new RelativeLayout(getActivity());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.setBackgroundColor(Color.WHITE);

            mContentView = new RelativeLayout(getActivity());
            mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Read once here; its fields are used only when a load or retry view is first built.
            ViewConfig vc = getViewConfig();
            if (vc != null) {
                mViewConfig = vc;
            }
            // The root starts empty, so nothing shows until the subclass calls a show method.
            setZContentView(rootView);
        }
        // Runs in both modes and after the root is set up, so onInit can call setContentView.
        onInit(inflater, container, savedInstanceState);
    }


    /**
     * In load mode the view goes into the hidden content container and its background is copied to
     * the root, so the load and retry screens share it; a view without a background leaves the
     * root with none.
     */
    public void setContentView(View view) {
        if (hasLoad()) {
            if (mContentView != null && view != null) {
                mContentView.removeAllViews();
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mContentView.addView(view);
                Drawable drawable = view.getBackground();
                rootView.setBackgroundDrawable(drawable);
            }
        } else {
            setZContentView(view);
        }
    }

    public abstract boolean hasLoad();

    public abstract void onInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void onLoading();

    /**
     * Image above message, centred; tapping the image calls load again.
     */
    private void initLoadView() {
        mLoadView = new LinearLayout(getActivity());
        mLoadView.setGravity(Gravity.CENTER);
        mLoadView.setOrientation(LinearLayout.VERTICAL);
        mLoadView.setPadding(20, 20, 20, 20);
        mLoadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadImageView = new ImageView(getActivity());
        mLoadImageView.setImageResource(mViewConfig.mLoadDrawable);
        mLoadImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mLoadTextView = new TextView(getActivity());
        mLoadTextView.setText(mViewConfig.mLoadMessage);
        mLoadTextView.setTextColor(mViewConfig.mLoadTextColor);
        mLoadTextView.setTextSize(mViewConfig.mLoadTextSize);
        mLoadTextView.setPadding(5, 5, 5, 5);
        mLoadView.addView(mLoadImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLoadView.addView(mLoadTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLoadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(v);
            }
        });
    }

    /**
     * Tapping the image calls load on that image, so it spins in place on the retry screen while
     * onLoading runs.
     */
    private void initRefreshView() {
        mRefreshView = new LinearLayout(getActivity());
        mRefreshView.setGravity(Gravity.CENTER);
        mRefreshView.setOrientation(LinearLayout.VERTICAL);
        mRefreshView.setPadding(20, 20, 20, 20);
        mRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mRefreshImageView = new ImageView(getActivity());
        mRefreshImageView.setImageResource(mViewConfig.mRefreshDrawable);
        mRefreshImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mRefreshTextView = new TextView(getActivity());
        mRefreshTextView.setText(mViewConfig.mRefreshMessage);
        mRefreshTextView.setTextColor(mViewConfig.mRefreshTextColor);
        mRefreshTextView.setTextSize(mViewConfig.mRefreshTextSize);
        mRefreshTextView.setPadding(5, 5, 5, 5);
        mRefreshView.addView(mRefreshImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mRefreshView.addView(mRefreshTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mRefreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(v);
            }
        });
    }

    /**
     * Fills the same fields as initRefreshView, so after it runs showRefreshView shows this
     * screen; tapping its image switches to the load screen and starts loading.
     */
    private void initEmptyView() {
        mRefreshView = new LinearLayout(getActivity());
        mRefreshView.setGravity(Gravity.CENTER);
        mRefreshView.setOrientation(LinearLayout.VERTICAL);
        mRefreshView.setPadding(20, 20, 20, 20);
        mRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mRefreshImageView = new ImageView(getActivity());
        mRefreshImageView.setImageResource(mViewConfig.mEmptyDrawable);
        mRefreshImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mRefreshTextView = new TextView(getActivity());
        mRefreshTextView.setText(mViewConfig.mEmptyMessage);
        mRefreshTextView.setTextColor(mViewConfig.mEmptyTextColor);
        mRefreshTextView.setTextSize(mViewConfig.mEmptyTextSize);
        mRefreshTextView.setPadding(5, 5, 5, 5);
        mRefreshView.addView(mRefreshImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mRefreshView.addView(mRefreshTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mRefreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadView();
            }
        });
    }

    public View getShowView() {
        return mShowView;
    }

    /**
     * Nothing changes when v is null or is already the root's first child; otherwise the root is
     * cleared and v is passed to AbViewUtil.removeSelfFromParent before being added.
     */
    public void showView(View v) {
        if (v != null && (rootView.getChildCount() <= 0 || rootView.getChildAt(0) != v)) {
            rootView.removeAllViews();
            AbViewUtil.removeSelfFromParent(v);
            rootView.addView(v);
        }
    }

    /**
     * Every call, even when the load screen is already showing, spins its image and calls
     * onLoading again.
     */
    public void showLoadView() {
        if (mLoadView == null) {
            initLoadView();
        }
        showView(mLoadView);
        load(mLoadImageView);
    }

    public void showRefreshView() {
        if (mRefreshView == null) {
            initRefreshView();
        }
        // Clears any rotation left from an earlier retry tap before the screen is shown again.
        mRefreshImageView.clearAnimation();
        showView(mRefreshView);
    }

    /**
     * Same replace-only-if-different rule as showView, applied to the content container with
     * full-size layout parameters.
     */
    public void showContentView(){
        if(rootView.getChildCount() <= 0 || mContentView != rootView.getChildAt(0)){
            rootView.removeAllViews();
            AbViewUtil.removeSelfFromParent(mContentView);
            rootView.addView(mContentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Stops only the spinning view; the screen stays until the subclass calls a show method.
     */
    public void loadFinish() {
        loadStop(mIndeterminateView);
    }

    /**
     * The clear is posted on the view, so it runs on the UI thread after 200 ms; a null view is
     * ignored.
     */
    public void loadStop(final View view) {
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                   view.clearAnimation();
                }
            }, 200L);
        }
    }

    /**
     * Records v so loadFinish knows which view to stop, then starts the rotation through
     * ZAnimationUtil before calling onLoading.
     */
    public void load(View v) {
        mIndeterminateView = v;
        ZAnimationUtil.playRotateAnimation(mIndeterminateView, 500L, Animation.INFINITE, -1);
        onLoading();
    }


    /**
     * May return null to keep the default ViewConfig.
     */
    public abstract ViewConfig getViewConfig();

    public View getContentView() {
        return mContentView;
    }

    /**
     * Plain public fields read by the init methods; mLoadDrawable and mEmptyDrawable stay 0 unless
     * the subclass sets them, and the text sizes go to TextView.setTextSize, which treats them as
     * sp.
     */
    public static class ViewConfig {
        public int mEmptyDrawable;
        public int mLoadDrawable;
        public int mBackgroundColor = Color.parseColor("#88838B8B");
        public String mLoadMessage = "正在查询,请稍候";
        public int mLoadTextSize = 15;
        public int mLoadTextColor = Color.GRAY;
        public int mRefreshDrawable = R.drawable.selector_refreshen;
        public String mRefreshMessage = "请求出错，点击重试";
        public int mRefreshTextSize = 15;
        public int mRefreshTextColor = Color.GRAY;
        public String mEmptyMessage = "数据为空,点击刷新数据";
        public int mEmptyTextSize = 15;
        public int mEmptyTextColor = Color.GRAY;
    }

}
