/*
 * Keeps a list of ZBaseActivity instances so they can all be finished together: add skips an
 * instance already listed, clear finishes each and empties the list, and exit finishes each
 * non-null entry and then ends the process.
 */
package com.drasalin;

import android.app.Activity;
import android.app.Application;

import com.drasalin.activity.ZBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ZAplictaion extends Application {
    private List<ZBaseActivity> mZBaseActivitys = new ArrayList<ZBaseActivity>();

    public void addZBaseActivity(ZBaseActivity ZBaseActivity) {
        if (!mZBaseActivitys.contains(ZBaseActivity))
            mZBaseActivitys.add(ZBaseActivity);
    }

    public void clear() {
        for (ZBaseActivity ba : mZBaseActivitys) {
            ba.finish();
        }
        // Emptied only after the loop, because removing entries while iterating would throw
        // ConcurrentModificationException.
        mZBaseActivitys.clear();
    }

    public void removeZBaseActivity(ZBaseActivity ZBaseActivity) {
        if (mZBaseActivitys.contains(ZBaseActivity))
            mZBaseActivitys.remove(ZBaseActivity);
    }

    /** 关闭各个Activity */
    public void exit() {

        for (Activity activity : mZBaseActivitys) {
            if (activity != null)
                activity.finish();
        }
        // Ends the whole process with status 0, so the list is never cleared here.
        System.exit(0);
    }

    public int getActivityCount() {
        return mZBaseActivitys == null ? 0 : mZBaseActivitys.size();
    }
}
