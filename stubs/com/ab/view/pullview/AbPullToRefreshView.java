/*
 * Stand-in for AndBase's com.ab.view.pullview.AbPullToRefreshView (outside code that no registry
 * serves). A vertical LinearLayout around the list or view given in XML: pulled down at the top of
 * that view past the header's height, it calls OnHeaderRefreshListener.onHeaderRefresh; pulled up at
 * its end past the footer's height, OnFooterLoadListener.onFooterLoad (each only while enabled).
 * onHeaderRefreshFinish()/onFooterLoadFinish() hide the bar again.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;

public class AbPullToRefreshView extends LinearLayout {

	private static final int IDLE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;
	private static final int REFRESHING = 3;
	private static final int LOADING = 4;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContentView;
	private int mBarHeight;
	private int mTouchSlop;
	private float mDownY;
	private int mState = IDLE;
	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBarHeight = (int) AbViewUtil.dip2px(context, 50);
		// The header lies just above the top edge, the footer (added after the XML children) just
		// below the content; scrolling this layout brings either into view.
		mHeaderView = createBar(context, "下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		lp.topMargin = -mBarHeight;
		addView(mHeaderView, lp);
		mFooterView = createBar(context, "上拉加载更多");
	}

	private TextView createBar(Context context, String text) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setText(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentView = getChildAt(1);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void onHeaderRefreshFinish() {
		if (mState == REFRESHING) {
			reset();
		}
	}

	public void onFooterLoadFinish() {
		if (mState == LOADING) {
			reset();
		}
	}

	private void reset() {
		mState = IDLE;
		scrollTo(0, 0);
		mHeaderView.setText("下拉刷新");
		mFooterView.setText("上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - mDownY);
		}
		return false;
	}

	/**
	 * Starts a pull when the move is long enough, goes the right way, and the content is at its top
	 * (down) or its end (up).
	 */
	private boolean startPull(float dy) {
		if (mState != IDLE || Math.abs(dy) < mTouchSlop) {
			return mState == PULL_HEADER || mState == PULL_FOOTER;
		}
		if (dy > 0 && mPullRefreshEnable && (mContentView == null || !mContentView.canScrollVertically(-1))) {
			mState = PULL_HEADER;
		} else if (dy < 0 && mLoadMoreEnable && (mContentView == null || !mContentView.canScrollVertically(1))) {
			mState = PULL_FOOTER;
		}
		return mState == PULL_HEADER || mState == PULL_FOOTER;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			startPull(dy);
			// Half the finger's way, at most twice the bar.
			if (mState == PULL_HEADER) {
				int d = (int) Math.max(0, Math.min(dy / 2, mBarHeight * 2));
				scrollTo(0, -d);
				mHeaderView.setText(d >= mBarHeight ? "松开刷新" : "下拉刷新");
			} else if (mState == PULL_FOOTER) {
				int d = (int) Math.max(0, Math.min(-dy / 2, mBarHeight * 2));
				scrollTo(0, d);
				mFooterView.setText(d >= mBarHeight ? "松开加载更多" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		return true;
	}

	private void release() {
		if (mState == PULL_HEADER) {
			if (-getScrollY() >= mBarHeight) {
				mState = REFRESHING;
				scrollTo(0, -mBarHeight);
				mHeaderView.setText("正在刷新...");
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				reset();
			}
		} else if (mState == PULL_FOOTER) {
			if (getScrollY() >= mBarHeight) {
				mState = LOADING;
				scrollTo(0, mBarHeight);
				mFooterView.setText("正在加载...");
				if (mOnFooterLoadListener != null) {
					mOnFooterLoadListener.onFooterLoad(this);
				}
			} else {
				reset();
			}
		}
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}
}
