/*
 * Runs the main screen. initLayout inflates the main layout and wraps it in a left SlidingMenu
 * whose menu frame holds a WskMenuFragment. It also schedules an update prompt when apkpath is
 * non-null. Index pages are swapped into the content container through switchIndexFragment, and
 * the sliding callback fades the status bar while the menu moves. The static showing flag is true
 * only between onResume and onPause.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.view.slidingmenu.SlidingMenu;
import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskClearAcsActivity;
import com.torretro.boss.core.fragment.WskIndexFragment;
import com.torretro.boss.ui.fragment.WskMenuFragment;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.FaceConversionUtil;

public class WskMainActivity extends WskClearAcsActivity implements SlidingMenu.OnSlidingListener {
    private View mView;
    private WindowManager wManager;
    private SlidingMenu menu;
    private WskMenuFragment mMenuFragment;
    private int sessionStatus;
    private String apkpath;
    public static boolean showing = false;

    /**
     * Does nothing when apkpath is null. Otherwise it waits one second on a Handler bound to the
     * calling thread's looper, then shows a dialog that cannot be cancelled. Its positive button
     * opens apkpath, and its negative button does nothing.
     */
    private void update() {
        if (apkpath != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 提示发现新版本
                    AlertUtil.alert(WskMainActivity.this, getString(R.string.find_new_version), getString(R.string.update), null, new AbAlertDialogFragment.AbDialogOnClickListener() {

                        @Override
                        public void onPositiveClick() {
                            // ACTION_VIEW on the parsed Uri leaves it to the system to pick an app
                            // that can open the link.
                            Uri uri = Uri.parse(apkpath);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }).setCancelable(false);
                }
            }, 1000);
        }

    }

    @Override
    protected void onResume() {
        // The flag is static, so it is shared by every instance of this activity rather than held
        // per screen.
        showing = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        showing = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu. Only when the menu is closed does it hand off to
        // runInBackground, and super.onBackPressed is never called.
        if (menu.isMenuShowing()) {
            showContent();
        } else {
            runInBackground();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public SlidingMenu getMenu() {
        return menu;
    }

    public void setMenu(SlidingMenu menu) {
        this.menu = menu;
    }

    @Override
    public void initData() {
        // The FaceConversionUtil load runs on a new thread, so initData returns without waiting
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(getApplication());
            }
        }).start();
    }

    @Override
    public void initLayout() {
        mView = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(mView);


        update();

        mMenuFragment = new WskMenuFragment();
        Bundle args = new Bundle();
        // The menu fragment receives sessionStatus through its arguments under the key
        // "sessionStatus".
        args.putInt("sessionStatus", this.sessionStatus);
        mMenuFragment.setArguments(args);

        /**
         * 允许阴影图片
         */
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setMenu(R.layout.frame_menu);
        wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The menu is 80% of the display width; for example, a 1080 px wide display gives 864 px.
        long screenWidth = wManager.getDefaultDisplay().getWidth();
        menu.setBehindWidth((int) (screenWidth * 0.8));
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setOnSlidingListener(this);
        // R.id.frame_menu comes from the frame_menu layout set on the menu above, so setMenu must
        // run before this transaction.
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.frame_menu, mMenuFragment);// 设置左布局
        t.commit();
        setStatusBgColor(getResources().getColor(R.color.mcolor), menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations recompute 80% of the current display width, so the menu width follows
        // rotation; wManager must already be set by initLayout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menu.setBehindWidth((int) (wManager.getDefaultDisplay().getWidth() * 0.8));
        } else {
            menu.setBehindWidth((int) (wManager.getDefaultDisplay().getWidth() * 0.8));
        }
    }

    public void switchIndexFragment(Class<? extends WskIndexFragment> indexFragment) {
        // 替换内容容器中的Fragment
        switchFragment(R.id.fl_content, indexFragment);
    }

    /**
     * 显示菜单
     */
    public void showMenu() {
        if (menu != null) {
            menu.showMenu();
        }
    }

    /**
     * 显示内容
     */
    public void showContent() {
        if (menu != null) {
            menu.showContent();
        }
    }

    @Override
    public void onCreateByRetrieve(Bundle savedInstanceState) {
        // When the activity is recreated from saved state, it opens the login screen instead of
        // rebuilding the main screen.
        WskLoginActivity.toLoginActivity(this, true);
    }

    /**
     * 传递参数到主页
     *
     * @param activity
     * @param apkpath
     */
    public static void toMainActivity(Activity activity, String apkpath) {
        // Passes the path as the "apkpath" extra and replaces the default transition with a fade
        // in and out.
        Intent intent = new Intent(activity, WskMainActivity.class);
        intent.putExtra("apkpath", apkpath);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onSliding(int position, float positionOffset, int positionOffsetPixels) {
        // Only position 0 changes the status bar. The alpha is 1 - offset / -0.8, so offset 0
        // gives 1, offset -0.4 gives 0.5 and offset -0.8 gives 0.
        if (position == 0) {
            // 需要自己处理变色过程
            float alpha = 1.0f - ((positionOffset / -0.8f));
            this.setStatusBarAlpha(alpha);
        }

    }

}
