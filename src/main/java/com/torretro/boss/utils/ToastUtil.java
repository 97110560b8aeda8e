/*
 * Shows long or short toasts from a string or a string resource id. Every call goes through
 * AbToastUtil with the context held in BsApplication, so callers need no Context of their own.
 */
package com.torretro.boss.utils;

import android.widget.Toast;

import com.ab.util.AbToastUtil;
import com.torretro.boss.BsApplication;

public class ToastUtil {
    public static void longToast(String msg) {
        AbToastUtil.toast(BsApplication.context, msg, Toast.LENGTH_LONG);
    }
    public static void shortToast(String msg) {
        AbToastUtil.toast(BsApplication.context, msg, Toast.LENGTH_SHORT);
    }
    public static void longToast (int msgId) {
        AbToastUtil.toast(BsApplication.context, msgId, Toast.LENGTH_LONG);
    }
    public static void shortToast(int msgId) {
        AbToastUtil.toast(BsApplication.context, msgId, Toast.LENGTH_SHORT);
    }
}
