/*
 * Sends files or bitmaps to the BS_UPLOAD address through the shared HttpRequestUtil instance,
 * reporting to the given listener. The single-path and list forms both end in the varargs path
 * upload.
 */
package com.torretro.boss.utils;

import android.graphics.Bitmap;

import com.torretro.boss.BsApplication;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;

import java.util.List;

public class UploadDowloadUtil {
    public static void uploadFile(String filePath, BasicResponseListenner responseListener) {
        // Swapping the argument order selects the varargs overload with a one-element array.
        uploadFile(responseListener, filePath);
    }

    public static void uploadFile(BasicResponseListenner responseListener, List<String> filePaths) {
        // A null or empty list returns before any request is made, so the listener is never
        // called.
        if(filePaths == null || filePaths.size() == 0) {
            return;
        }

        int len = filePaths.size();
        String[] paths = new String[len];
        for(int i = 0; i < len; i++) {
            paths[i] = filePaths.get(i);
        }

        HttpRequestUtil.getInstance(BsApplication.context).upload(BsHttpUrls.BS_UPLOAD, responseListener, paths);
    }

    public static void uploadFile(BasicResponseListenner responseListener, String ... filePaths) {
        HttpRequestUtil.getInstance(BsApplication.context).upload(BsHttpUrls.BS_UPLOAD, responseListener, filePaths);
    }

    public static void uploadBitmap(BasicResponseListenner responseListener, Bitmap ... bms) {
        HttpRequestUtil.getInstance(BsApplication.context).upload(BsHttpUrls.BS_UPLOAD, responseListener, bms);
    }

    public static void dowalod() {

    }
}
