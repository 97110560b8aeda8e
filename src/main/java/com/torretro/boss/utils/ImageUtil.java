/*
 * Wraps the shared Universal Image Loader singleton so screens can show remote images with
 * consistent placeholders and caching. initImageLoader must run once before any load call, because
 * the static imageLoader stays null until then. Each load variant picks a DisplayImageOptions
 * built by the three-argument getImgOptions; the variants differ only in which drawables show
 * while loading, for an empty URI and on failure. A custom downloader subclass is installed for
 * URI schemes the base downloader does not handle itself.
 */
package com.torretro.boss.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.torretro.boss.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    private static ImageLoader imageLoader ;
    
    /**
     * Configures the loader with normal thread priority, one cached size per image in memory,
     * MD5-hashed disk file names, and LIFO task order so the most recently requested images start
     * first.
     */
    public static void initImageLoader(Context mContext){
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(mContext)
            .threadPriority(Thread.NORM_PRIORITY)
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .imageDownloader(new MyImageDownloader(mContext))
            .tasksProcessingOrder(QueueProcessingType.LIFO).build());
    }
    
    /**
     * Uses the single drawable loadingid for the loading, empty-URI and failure states alike.
     */
    public static void load(String url,ImageView iv,int loadingid){
        imageLoader.displayImage(url,iv,getImgOptions(loadingid));
    }
    
    public static void load(String url,ImageView iv){
        imageLoader.displayImage(url,iv,getImgOptions());
    }
    
    public static void loadCustomerPhoto(String url,ImageView iv){
        imageLoader.displayImage(url,iv,getPhotoOptions());
    }
    
    
    public static DisplayImageOptions getImgOptions() {
        return getImgOptions(R.drawable.image_loading,R.drawable.image_no,R.drawable.image_error);
    }
    public static DisplayImageOptions getImgOptions(int resid) {
        return getImgOptions(resid,resid,resid);
    }
    
    /**
     * Customer photos fall back to the icon_user drawable in all three states.
     */
    public static DisplayImageOptions getPhotoOptions() {
        return getImgOptions(R.drawable.icon_user);
    }
    
    /**
     * Every option set caches in memory and on disk, waits 100 ms before loading, downsamples by
     * powers of two, and decodes as RGB_565, which takes two bytes per pixel instead of four and
     * has no alpha.
     */
    public static DisplayImageOptions getImgOptions( int loadingdrawable, int noImg, int error){
        return new DisplayImageOptions.Builder()
        .showImageOnLoading(loadingdrawable)
        .showImageForEmptyUri(noImg)
        .showImageOnFail(error)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .delayBeforeLoading(100)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    
    static class MyImageDownloader extends BaseImageDownloader {

        public MyImageDownloader(Context context, int connectTimeout,int readTimeout) {
            super(context, connectTimeout, readTimeout);
        }

        public MyImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            return new InputStream() {
                
                @Override
                public int read() throws IOException {
                    return 0;
                }
            };
        }
        
        
    }
}
