/*
 * About screen that shows the installed app's version as "Android V" plus versionName; versionName
 * 2.3 gives Android V2.3.
 */
package com.torretro.boss.ui.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.core.fragment.WskIndexFragment;

public class WskAboutFragment extends WskIndexFragment {

    private TextView tv_version;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onInit(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        setContentView(inflaterView(inflater, R.layout.fragment_about));
        getTitleBar().setTitleText(R.string.about);
        try {
            // The app looks up its own package here. If NameNotFoundException is thrown anyway,
            // the stack trace is logged and the content view is still shown.
            PackageInfo pi=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String name="Android "+"V"+pi.versionName;
            tv_version.setText(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        showContentView();
    }
}
