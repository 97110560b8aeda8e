/*
 * Opens the ShareSDK one-key share dialog for a piece of content with a title, a link and an
 * optional image, and returns the configured OnekeyShare.
 */
package com.torretro.boss.utils;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.HashMap;

public class ShareUtil {

    public static OnekeyShare showShare(Activity mContext, String content, String title, String link, String imageUrl) {
        return showShare(mContext, content, title, link, imageUrl,null) ;
    }

    public static OnekeyShare showShare(final Activity mContext, String content, String title, String link, String imageUrl, Long shareId) {
        OnekeyShare oks = new OnekeyShare();

        oks.setTitle(title);

        // The link serves both as the title's target and as the shared URL.
        oks.setTitleUrl(link);

        oks.setUrl(link);

        // share text is cut to at most 50 characters
        oks.setText(content!=null&&content.length()>50?content.substring(0, 50):content);

        // With a null imageUrl no image is set and the share goes out without one.
        if (imageUrl!=null) {
            oks.setImageUrl(imageUrl);
        }

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // mContext must be a FragmentActivity for this cast; the alert shows the platform,
                // the action code and the error message run together.
                AlertUtil.alert((FragmentActivity) mContext,platform.toString() + ":" + action+throwable.getMessage(),null);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }

        });

        oks.setDialogMode();

        oks.show(mContext);

        return oks;

    }
    

}
