/*
 * Builds a list search bar and makes a view above a ListView slide away and back with the user's
 * vertical drags. createSearchEditText makes the field and createSearchView wraps it in a padded
 * grey row sized for a list. addSeachView attaches that row to a list through AutoHideUtil and
 * hands back the field. initListViewHiddenEnvent reserves room for the sliding view with a header
 * spacer and moves it by translationY as touches arrive.
 */
package com.torretro.boss.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torretro.boss.R;
import com.torretro.boss.view.ClearEditText;

public class LayoutUtil {

    public static ClearEditText createSearchEditText(Context context) {
        ClearEditText cet = new ClearEditText(context);
        // The fixed id et_search is what addSeachView later uses to find this field inside its
        // wrapper.
        cet.setId(R.id.et_search);
        cet.setSingleLine();
        cet.setHint(R.string.search);
        cet.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        Drawable left = context.getResources().getDrawable(R.drawable.icon_search);
        cet.setBackgroundResource(R.drawable.shape_corner_all_white);
        cet.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        cet.setCompoundDrawablePadding(10);
        return cet;
    }

    public static View createSearchView(Context context) {
        LinearLayout ll = new LinearLayout(context);
        // AbsListView.LayoutParams suits a row that lives inside a list; the same params object is
        // shared by the row and the field.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setBackgroundColor(Color.parseColor("#E6E6E6"));
        ll.setPadding(25, 25, 25, 25);
        
        ClearEditText cet = createSearchEditText(context);
        cet.setLayoutParams(params);
        ll.addView(cet);
        
        return ll;
    }

    public static ClearEditText addSeachView(ListView lv) {
        View seachView = createSearchView(lv.getContext());
        AutoHideUtil.applyListViewAutoHide(lv.getContext(), lv, seachView, null, 100);
        return (ClearEditText) seachView.findViewById(R.id.et_search);
    }
    

    
    /**
     * The spacer header, hiddenHeight pixels tall, keeps the first rows from sitting under the
     * hidden view while it is fully shown.
     */
    public static void initListViewHiddenEnvent(final ListView lv, final View hidden, final int hiddenHeight) {
        View v = new View(hidden.getContext());
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, hiddenHeight));
        lv.addHeaderView(v);
        lv.setOnTouchListener(new View.OnTouchListener() {
            private float mStartY;
            private float mLastY;
            private float mLastDeltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                float translationY = hidden.getTranslationY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = y;
                        mLastY = mStartY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The view follows the finger by the change since the last move event. A
                        // move that would push translationY above 0 or below minus the view height
                        // is dropped for that event, not clamped. With height 100 and translation
                        // -30, a change of -50 gives -80 and is applied, while a further -50 would
                        // give -130 and is skipped. Upward drags are also ignored once the last
                        // item is visible.
                        float mDeltaY = y - mLastY;
                        float newTansY = translationY + mDeltaY;
                        boolean canMove = newTansY <= 0 && newTansY >= -hidden.getHeight()&& !(mDeltaY<0&&lv.getLastVisiblePosition()==lv.getCount()-1);
                        if (canMove) {
                            hidden.setTranslationY(newTansY);
                        }
                        mLastY = y;
                        mLastDeltaY = mDeltaY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, if the last move was upward or zero and the spacer header
                        // has scrolled off, the view finishes hiding in 100 ms; otherwise it
                        // slides back to 0.
                        if (mLastDeltaY <=0 && lv.getFirstVisiblePosition() > 0) {// 执行隐藏动画
                            ObjectAnimator animator = ObjectAnimator.ofFloat(hidden, "translationY",hidden.getTranslationY(), -hidden.getHeight());
                            animator.setDuration(100);
                            animator.start();
                            animator.setInterpolator(AnimationUtils.loadInterpolator(lv.getContext(), android.R.interpolator.linear));
                        } else {// 执行显示动画
                            ObjectAnimator animator = ObjectAnimator.ofFloat(hidden, "translationY",hidden.getTranslationY(), 0);
                            animator.setDuration(100);
                            animator.start();
                            animator.setInterpolator(AnimationUtils.loadInterpolator(lv.getContext(), android.R.interpolator.linear));
                        }
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event to the ListView, so it still scrolls normally.
                return false;
            }
        });
    }
}
