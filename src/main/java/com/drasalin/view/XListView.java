/*
 * ListView with a pull-down header and a load-more footer. Touch events resize the header through
 * setHeaderVisibleHeight and move setHeaderState between normal, ready and refreshing. A release
 * in the ready state calls onRefresh, and stopRefresh closes the header again. The list is its own
 * scroll listener and calls onLoadMore when the footer comes into view, until stopLoadMore; scroll
 * listeners set by callers are kept and forwarded.
 */
package com.drasalin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasalin.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表在顶部时往下拉，拉过头部的高度再松手就刷新（onRefresh）；能加载更多时，滚到底部或点底部的
 * “查看更多”就加载（onLoadMore）。数据回来后调用stopRefresh()/stopLoadMore()复原。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 手指移动距离折算成头部拉出高度的比例 */
	private static final float PULL_RATIO = 1.8f;
	/**
	 * Milliseconds the header takes to animate to its resting height.
	 */
	private static final int RESET_DURATION = 300;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	/**
	 * The last scroll state. onScroll uses it to tell a user scroll from calls caused by layout.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	private View mHeaderView;
	private View mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private View mHeaderTimeLayout;
	private TextView mHeaderTime;
	/**
	 * Read from the content's layout params, so the layout must give the content a fixed height;
	 * WRAP_CONTENT would read as -2.
	 */
	private int mHeaderHeight;
	private int mHeaderVisibleHeight;
	private int mHeaderState = STATE_NORMAL;
	private ValueAnimator mHeaderAnimator;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;

	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = false;
	private boolean mPullLoading = false;

	/**
	 * Screen y of the previous event. Screen coordinates do not move with the list.
	 */
	private float mLastY;
	/**
	 * True while the current gesture is driving the header.
	 */
	private boolean mPulling = false;

	private boolean mAutoPullRefrensh = false;
	/**
	 * Set once the automatic refresh is posted, so it happens only once per instance.
	 */
	private boolean mAutoPulled = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against this list without attaching, so the root gets the list's kind of layout
		// params.
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderContainer = (View) mHeaderContent.getParent();
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeLayout = mHeaderView.findViewById(R.id.ll_time);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Only the container's height changes later, so the content keeps this height.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		// Not selectable. It is always position 0, so getFirstVisiblePosition() == 0 means the
		// header row is on screen.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);

		// The override below stores other listeners instead, so this list stays the platform's
		// only scroll listener.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 关掉时正在显示的下拉头收起 */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// A refresh in progress keeps its header until stopRefresh.
		if (!enable && mHeaderState != STATE_REFRESHING) {
			resetHeaderHeight();
		}
	}

	/** 能否加载更多：不能时底部隐藏 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			if (!mPullLoading) {
				setFooterLoading(false);
			}
		} else {
			mFooterContent.setVisibility(View.GONE);
			// Dropping the flag makes a later stopLoadMore do nothing.
			mPullLoading = false;
		}
	}

	public void stopRefresh() {
		if (mHeaderState == STATE_REFRESHING) {
			// The state is reset first, so resetHeaderHeight animates to 0 and not to the full
			// height.
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	/** 显示在下拉头里的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
		mHeaderTimeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 像下拉松手一样开始刷新：露出整个下拉头并调用onRefresh()。正在刷新时不再重复。
	 */
	public void pullRefrensh() {
		if (mHeaderState == STATE_REFRESHING) {
			return;
		}
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		setHeaderVisibleHeight(mHeaderHeight);
		if (getFirstVisiblePosition() != 0) {
			// back to the top; at the top already, a selection would skip the header row
			setSelection(0);
		}
		startRefresh();
	}

	/** true：第一次显示出来（布局）时自动pullRefrensh()一次 */
	public void isAutoPullRefrensh(boolean auto) {
		mAutoPullRefrensh = auto;
		// If the list is attached and already laid out, the refresh starts now, since onLayout may
		// not run again.
		if (auto && !mAutoPulled && getWindowToken() != null && getWidth() > 0) {
			autoPull();
		}
	}

	private void autoPull() {
		mAutoPulled = true;
		post(new Runnable() {

			@Override
			public void run() {
				// Checked again when the post runs, so isAutoPullRefrensh(false) before then
				// cancels it.
				if (mAutoPullRefrensh) {
					pullRefrensh();
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAutoPullRefrensh && !mAutoPulled) {
			autoPull();
		}
	}

	private void startRefresh() {
		// The state is set before the callback, so a listener that calls stopRefresh at once is
		// honoured.
		setHeaderState(STATE_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// No load starts while one is running or while a refresh is in progress.
		if (!mPullLoadEnable || mPullLoading || mHeaderState == STATE_REFRESHING) {
			return;
		}
		// Set before onLoadMore for the same reason, and to block repeats from further scroll
		// calls.
		mPullLoading = true;
		setFooterLoading(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		// INVISIBLE rather than GONE keeps the footer's height steady.
		mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	/** The list measures its rows unbounded, so the height goes on the layer between row and content. */
	private void setHeaderVisibleHeight(int height) {
		// Clamped to 0, since a negative height would read as MATCH_PARENT or WRAP_CONTENT.
		mHeaderVisibleHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = mHeaderVisibleHeight;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Repeated moves in one state do not restart the arrow animation.
		if (state == mHeaderState) {
			return;
		}
		switch (state) {
		case STATE_NORMAL:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderArrow.animate().rotation(0).setDuration(180);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderArrow.animate().rotation(180).setDuration(180);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderArrow.clearAnimation();
			// Rotation is set directly so the arrow is upright when it shows again.
			mHeaderArrow.setRotation(0);
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		mHeaderState = state;
	}

	/** 收回下拉头：刷新中停在整个头部的高度，否则收起 */
	private void resetHeaderHeight() {
		int target = mHeaderState == STATE_REFRESHING ? mHeaderHeight : 0;
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		if (mHeaderVisibleHeight == target) {
			return;
		}
		// Example: released at 150 px with a 60 px header, it animates from 150 to 60 while
		// refreshing, or from 150 to 0 otherwise.
		mHeaderAnimator = ValueAnimator.ofInt(mHeaderVisibleHeight, target);
		mHeaderAnimator.setDuration(RESET_DURATION);
		mHeaderAnimator.setInterpolator(new DecelerateInterpolator());
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// the down may go to a row and reach onTouchEvent only through interception
			mLastY = ev.getRawY();
			mPulling = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE: {
			// Difference from the last event, not from the down.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only while the header row is on screen, and only if the header is already open
			// or a downward move starts with the first row at the top.
			if (mPullRefreshEnable && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || (dy > 0 && isAtTop()))) {
				if (!mPulling) {
					mPulling = true;
					// the list lets go of this gesture: no scroll, click or long click from it
					cancelSuper(ev);
				}
				// A finger takes over from a running collapse.
				if (mHeaderAnimator != null) {
					mHeaderAnimator.cancel();
				}
				// Example: dy = 18 adds (int) (18 / 1.8) = 10 px, and an upward move shrinks the
				// header. Fractions are dropped on each event.
				setHeaderVisibleHeight(mHeaderVisibleHeight + (int) (dy / PULL_RATIO));
				if (mHeaderState != STATE_REFRESHING) {
					// Past the full height is ready: with a 60 px header, 61 px shows the release
					// hint.
					setHeaderState(mHeaderVisibleHeight > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the header row at the top as its height changes.
				setSelection(0);
				// The move is consumed, so the list does not scroll with the pull.
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only a release starts a refresh; a cancel just collapses the header.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mHeaderState == STATE_READY) {
					startRefresh();
				}
				// After startRefresh the state is refreshing, so this settles at the full header
				// height.
				resetHeaderHeight();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelSuper(MotionEvent ev) {
		// A copy, so the caller's event is left as it was.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** 第一行（下拉头）顶在列表顶端 */
	private boolean isAtTop() {
		// An empty list counts as being at the top.
		return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// Catches a fling that stops at the bottom.
		if (scrollState == SCROLL_STATE_IDLE && isFooterShown()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a scroll by the user loads more; a short list shows "查看更多" to tap
		if (mScrollState != SCROLL_STATE_IDLE && isFooterShown()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private boolean isFooterShown() {
		// Example: with no data rows the count is 2 (header and footer), which is not greater than
		// 2, so no load starts.
		return mPullLoadEnable && getLastVisiblePosition() >= getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
