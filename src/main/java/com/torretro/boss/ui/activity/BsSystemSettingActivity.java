/*
 * Settings screen showing the app version, links to the about and contact pages, logout, and two
 * checkboxes for push-notification sound and vibration. Each checkbox is loaded from the
 * "SOUND_VIBRATE" preferences and, when toggled, writes its own flag, reads the other flag back
 * and passes both to JpushUtil.setSoundShake, so the push settings always receive the current
 * pair.
 */
package com.torretro.boss.ui.activity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;

import com.torretro.boss.BsApplication;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.utils.AppUtil;
import com.torretro.boss.utils.JpushUtil;
import com.torretro.boss.utils.SPUtil;

public class BsSystemSettingActivity extends WskCommonActivity {

    private LinearLayout bt_about;

    private Button bt_contact_we;

    private Button bt_loginout;

    private CheckBox cb_sound;

    private CheckBox cb_shake;

    private TextView tv_version;

    /**
     * The checkbox listeners write through editor, while values are read through the
     * SharedPreferences that SPUtil returns for the same name.
     */
    SharedPreferences sp = BsApplication.context.getSharedPreferences("SOUND_VIBRATE",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_about:
                WebViewActivity.toWebViewActivity(this, BsHttpUrls.BS_ABOUT, "关于群宝", false);
                break;
            case R.id.bt_contact_we:
                WebViewActivity.toWebViewActivity(this, BsHttpUrls.BS_CONTACT_WE, "联系我们", false);
                break;
            case R.id.bt_loginout:
                AppUtil.loginout(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_bs_system_setting);
        getTitleBar().setTitleText(R.string.system_setting);
        // The checkboxes are also registered as click targets, but onClick has no case for them
        // and falls to default; their state changes are handled by the listeners below.
        setClick(bt_about, bt_contact_we, bt_loginout, cb_sound, cb_shake);
        try {
            // The version is shown with a "V" prefix, so versionName "2.1" appears as "V2.1"; if
            // the package lookup fails, the text is left as it was.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            tv_version.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final SharedPreferences msp = SPUtil.getSharedPreferences("SOUND_VIBRATE");

        // Both flags default to false when nothing has been stored.
        boolean shakeCheck = msp.getBoolean("vibrator_default", false);
        // The stored state is set before the listener is attached, so loading it neither writes it
        // back nor calls JpushUtil.
        cb_shake.setChecked(shakeCheck);
        cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("vibrator_default", isChecked);
                // commit writes before returning; the sound flag is then read from storage rather
                // than from cb_sound.
                editor.commit();
                BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(BsSystemSettingActivity.this);
                builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
                boolean check = msp.getBoolean("playmedia_default", false);

                JpushUtil.setSoundShake(check, isChecked);

            }
        });

        boolean soundCheck = msp.getBoolean("playmedia_default", false);
        cb_sound.setChecked(soundCheck);
        cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the vibration listener with the roles swapped: this flag is saved and
                // passed as the sound argument, and the stored vibration flag as the second.
                editor.putBoolean("playmedia_default", isChecked);
                editor.commit();
                boolean check = msp.getBoolean("vibrator_default", false);
                JpushUtil.setSoundShake(isChecked, check);

            }
        });
    }

    @Override
    public void initData() {
    }

    public static void toSystemSetting(Context context) {
        Intent intent = new Intent(context, BsSystemSettingActivity.class);
        context.startActivity(intent);
    }
}
