/*
 * Request addresses for a second, customer-service backend: login and logout, chat sessions (list,
 * counts, pause, transfer, close, score), work orders and their tracking notes, customer records,
 * FAQ search and message replies. Every address is WSK_SERVER concatenated with a path, so moving
 * the service means changing that one base. The class holds only static constants, with no state
 * and no path helper.
 */
package com.torretro.boss.config;

public class WskHttpUrls {

	
	/**
	 * Constants ending in "/" take an id appended, as in WSK_ORDER_CLOSE + orderId.
	 * WSK_ORDER_DETAIL and WSK_ORDER_NOTE_LIST share the "/mobile/workOrder/" prefix and differ
	 * only by "track/", so appending an id to the wrong one reaches a different resource.
	 */
	public static final String WSK_SERVER = "http://support.example:2088/wsk/";
	
	
	/**登陆*/
	public static final String WSK_LOGIN = WSK_SERVER + "/mobilelogin";
	
	/**一登出*/
	public static final String WSK_LOGIN_OUT = WSK_SERVER+"/mobilelogout";
	
	/**会话列表*/
	public static final String WSK_SESSION_LIST = WSK_SERVER + "/mobile/talks";
	
	/**会话数量统计*/
	public static final String WSK_SESSION_COUNT = WSK_SERVER + "/mobile/talks/status";
	
	/**
	 * A separate host port from WSK_SERVER. No constant in this class is built on it, whereas in
	 * BsHttpUrls the chat endpoints all derive from BS_NODE_SERVER.
	 */
	public static final String WSK_NODE_SERVER = "http://support.example:2081";
	
	/**暂挂*/
	public static final String WSK_SESSION_PAUSE = WSK_SERVER+"/mobile/talks/pending/";
	
	/**拒绝会话*/
	public static final String WSK_SESSION_DELIVER = WSK_SERVER+"/mobile/talks/transfer/";
	
	/**结束会话*/
	public static final String WSK_SESSION_ClOSE =  WSK_SERVER+"/mobile/talks/close/";
	
	/**评分*/
	public static final String WSK_SESSION_SCORE =  WSK_SERVER+"/mobile/talks/giveMeScore/";
	
	/**会话工单*/
	public static final String WSK_ORDER_SAVE = WSK_SERVER + "/mobile/workOrder/save";
	/**工单关闭*/
	
	public static final String WSK_ORDER_CLOSE = WSK_SERVER + "/mobile/workOrder/close/";
	/**	工单合并*/
	public static final String WSK_ORDER_MERGE = WSK_SERVER + "/mobile/workOrder/merge/";
	
	/**获取工单*/
	public static final String WSK_ORDER_LIST = WSK_SERVER + "/mobile/workOrder/search";

	/**获取工单详情*/
	public static final String WSK_ORDER_DETAIL = WSK_SERVER + "/mobile/workOrder/";
	
	/**获取工单类型*/
	public static final String WSK_ORDER_TYPES = WSK_SERVER + "/mobile/workOrder/types";

	/**工单邮件发送*/
	public static final String WSK_ORDER_SEND = WSK_SERVER + "/mobile/workOrder/mail";
	
	/**工单跟踪记录添加*/
	public static final String WSK_ORDER_NOTE_ADD = WSK_SERVER + "/mobile/workOrder/track/create";
	
	/**工单跟踪记录列表*/
	public static final String WSK_ORDER_NOTE_LIST = WSK_SERVER + "/mobile/workOrder/track/";
	
	/**当前在线数*/
	public static final String WSK_OLINE = WSK_SERVER + "/mobile/user/online";
	
	/**获取用户信息*/
	public static final String WSK_CURREN = WSK_SERVER + "/mobile/user/current";
	
	/**获取客户详情*/
	public static final String WSK_CUSTOMER_DETAIL = WSK_SERVER + "/mobile/customer/talk/";
	
	/**获取客户列表*/
	public static final String WSK_CUSTOMER_LIST = WSK_SERVER + "/mobile/customer";
	
	/**客户数据保存*/
	public static final String WSK_CUSTOMER_UPDATE = WSK_SERVER + "/mobile/customer/save";
	
	/**知识库列表*/
	public static final String WSK_KB_KBS = WSK_SERVER + "/mobile/faq/search";
	
	/**回复消息*/
	public static final String WSK_CHAT_REPLY = WSK_SERVER + "/mobile/messages/reply";
	
	/**信息列表*/
	public static final String WSK_CHAT_HISTORYS = WSK_SERVER + "/mobile/messages";
	
	/**客户标签*/
	public static final String WSK_LABLES = WSK_SERVER + "/mobile/tag/search";
	
	/**发送知识库*/
	public static final String WSK_CHAT_SEND_KB = WSK_SERVER + "/mobile/faq/material/";
}
