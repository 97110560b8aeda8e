/*
 * Integer codes for session states (1 to 4: not taken up, in progress, paused, finished) and for
 * the channel a session arrives on (1, 2, 5, 9, not contiguous).
 */
package com.torretro.boss.config;

public class SessionConstant {
	
	/**未接入*/
	public static final int STATUS_UNTEATED = 1;
	
	/**接入中*/
	public static final int STATUS_PROCESSING = 2;
	
	/**暂挂*/
	public static final int STATUS_PAUSE = 3;
	
	/**结束*/
	public static final int STATUS_PROCESSED = 4;
	

	/**微信*/
	public static final int NMO_WEICHAT = 1;
	
	/**新浪徽博*/
	public static final int NMO_SINA = 2;
	
	/**邮箱*/
	public static final int NMO_EMAIL = 5;
	
	/**网页*/
	public static final int NMO_WEB = 9;
	
}
