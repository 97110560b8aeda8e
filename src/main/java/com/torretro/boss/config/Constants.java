/*
 * Shared paging sizes for list requests and local storage paths for images and recordings. Most
 * page sizes alias SESSION_PAGE_SIZE (20), so changing it changes them all; ASSOCICATION_PAGE_SIZE
 * (10) and SESSION_CHAT_PAGE_SIZE are set separately. The static block runs once, when the class
 * is first loaded.
 */
package com.torretro.boss.config;

import android.os.Environment;

import java.io.File;

public class Constants {
	
	/**会话click次数*/
	public static final int SESSION_PAGE_SIZE = 20;	
	
	/**客户click次数*/
	public static final int CUSTOMER_PAGE_SIZE = SESSION_PAGE_SIZE;	
	
	/**客户相关click次数*/
	public static final int KB_PAGE_SIZE = SESSION_PAGE_SIZE;	

	/**工单click次数*/
	public static final int  ORDER_PAGE_SIZE = SESSION_PAGE_SIZE;	
	
	/**行业动态*/
	public static final int  PAGE_SIZE = SESSION_PAGE_SIZE;	
	
	/**行业动态*/
	public static final int  NEWS_PAGE_SIZE = SESSION_PAGE_SIZE;	
	
	/**行业供需*/
	public static final int NEED_PAGE_SIZE = SESSION_PAGE_SIZE;	
	
	/**活动*/
	public static final int ACTION_PAGE_SIZE = SESSION_PAGE_SIZE;	
	
	/**组织*/
	public static final int ASSOCICATION_PAGE_SIZE = 10;
	
	/**动态*/
	public static final int TREEDS_PAGE_SIZE = SESSION_PAGE_SIZE;	
	
	/**会话*/
	public static final int SESSION_CHAT_PAGE_SIZE = 20;
	
	
	/**录像*/
	public static final String BS_RECORD = "/bs_record/";
	
	/**sdcard保存文件路径*/
	public static final String SAVE_FILE_PATH = Environment.getExternalStorageDirectory() + "/bs_imgs/";
	
	/**temp缓存图片路径*/
	public static final String TEMP_IMG_PATH = SAVE_FILE_PATH + "/temp.png";
	

	static {
		// 检测sd卡，建立保存文件夹;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File oldFile = new File(SAVE_FILE_PATH);
			if (!oldFile.exists()) {
				// Only the final directory level is created. When storage is not mounted, no
				// folder is made, but the path constants are still set.
				oldFile.mkdir();
			}
		}
	}
}
