/*
 * Holds the request addresses the app uses for its three backends as string constants, plus one
 * helper that turns a relative path into a full address on the main server. Every address is a
 * base constant joined to a path, so editing a base moves every endpoint built on it. BS_SERVER
 * carries account, content, organization-management and system-message requests. BS_HTML_SERVER
 * serves static pages and share links, and BS_NODE_SERVER carries chat, group and session calls.
 * All members are static; there is no instance or mutable state.
 */
package com.torretro.boss.config;

/**
 * Constants ending in "/" take an id concatenated after them as the last path segment; for
 * example, BS_NEWS_DELETE + "42" gives BS_SERVER + "/mobile/information/delete/42". Those ending
 * in "=" take a query value, such as a phone number after BS_REGISTER_VALIDATE_CODE. The rest are
 * complete as they stand. BS_VCARD_DETAIL and BS_USER_DETAIL hold the same address.
 * BS_VALIDATE＿VCODE and BS_NODE＿SESSION_DEL contain a full-width underscore, so references must
 * use that exact character. As compile-time constants, their values are fixed into reading classes
 * when those are compiled.
 */
public class BsHttpUrls {
	/**是否为测试版*/
	public static final boolean IS_TEST = true;
	
	
	/**
	 * Set to "proTest_" while IS_TEST is true and to the empty string when it is false. Both
	 * operands are constant expressions, so the choice is made when the class is compiled, and
	 * classes reading testFlag must be rebuilt after IS_TEST is flipped. IS_TEST changes no
	 * address in this class: every server base below is the same string either way.
	 */
	public static final String testFlag=(IS_TEST?"proTest_":"");
	/**请求服务器地址*/
	public static final String BS_SERVER = "http://portal.example/baoshi";
	/**
	 * Base for web pages rather than API calls: contact, about and agreement pages, plus poster
	 * and share links that end in "?id=". For example, BS_SHARE_NEWS + "7" gives BS_HTML_SERVER +
	 * "/information.html?id=7". appendServer never uses this base and only prefixes BS_SERVER, so
	 * relative paths meant for these pages cannot go through it.
	 */
	public static final String BS_HTML_SERVER = "http://portal.example/baoshi-admin/qunbao";
	/**
	 * Separate host and port for the chat service; every BS_NODE_* constant below is built on it,
	 * not on BS_SERVER. None of those endpoints ends in "/" or "=", so each is a complete address
	 * as it stands. Moving the chat service means changing only this base, while the main-server
	 * constants stay as they are.
	 */
	public static final String BS_NODE_SERVER = "http://portal.example:10003";
	
	
	
	/**登陆*/
	public static final String BS_LOGIN = BS_SERVER + "/mobilelogin";
	
	/**登出*/
	public static final String BS_LOGINOUT = BS_SERVER + "/mobilelogout";
	
	/**注册vCode*/
	public static final String BS_REGISTER_VALIDATE_CODE = BS_SERVER + "/register/validateCode?phoneNumber=";
	
	/**注册*/
	public static final String BS_REGISTER = BS_SERVER + "/register";
	
	/**找回密码获取验证码*/
	public static final String BS_FIND_PASSWRD_CODE = BS_SERVER + "/register/forgotpw?loginName=";
	
	/**找回密码*/
	public static final String BS_FIND_PASSWRD = BS_SERVER + "/register/resetpw";
	
	/**修改密码*/
	public static final String BS_PASSWORD_UPDATE = BS_SERVER + "/mobile/account/user/updateSelfPasswd";
	
	/**验证vCode 共用*/
	public static final String BS_VALIDATE＿VCODE = BS_SERVER + "/register/validate";
	
	/**上传头像*/
	public static final String BS_UPLOAD = BS_SERVER + "/upload";
	
	/**更新用户信息*/
	public static final String BS_UPDATE_INFO = BS_SERVER + "/mobile/webUser/update";
	
	/**获取联系人列表*/
	public static final String BS_VCARD = BS_SERVER + "/mobile/team/member/list";
	
	/**联系人详情*/
	public static final String BS_VCARD_DETAIL = BS_SERVER + "/mobile/webUser/userDetail/";
	
	/**他人空间*/
	public static final String BS_USER_DETAIL = BS_SERVER + "/mobile/webUser/userDetail/";
	
	/**个人空间相册列表*/
	public static final String BS_USER_PHOTO = BS_SERVER + "/mobile/webUser/img/";
	
	/**添加相册图片*/
	public static final String BS_ALBUM_ADD = BS_SERVER + "/mobile/imageuser/save";
	
	/**删除相册图片*/
	public static final String BS_ALBUM_DEL = BS_SERVER + "/mobile/imageuser/delete";
	
	/**联系我们*/
	public static final String BS_CONTACT_WE = BS_HTML_SERVER + "/contactWe.html";
	
	/**关于我们*/
	public static final String BS_ABOUT = BS_HTML_SERVER + "/companyOrg.html";
	
	/**用户协议*/
	public static final String BS_USER_AGREEMENT = BS_HTML_SERVER + "/companyUser.html";
	
	/**行业动态列表*/
	public static final String BS_BS_NEWS = BS_SERVER + "/mobile/information/bao/list";
	
	/**行业组织服务*/
	public static final String BS_ORG_SERVICE = BS_SERVER + "/api/companyOrg/detail";
	
	
	/**行业动态详情*/
	public static final String BS_NEWS_DETAIL =  BS_SERVER + "/mobile/information/infoDetail/";
	
	
	/**行业动态收藏*/
	public static final String BS_NEWS_COLLECT = BS_SERVER + "/mobile/information/collect/saveOrdelete/";
	
	/**行业动态收藏列表*/
	public static final String BS_NEWS_COLLECT_LIST = BS_SERVER + "/mobile/information/user/collect/list";
	
	/**行业动态赞*/
	public static final String BS_NEWS_PRAISE = BS_SERVER + "/mobile/information/praise/saveOrdelete/";
	
	/**行业动态删除*/
	public static final String BS_NEWS_DELETE = BS_SERVER + "/mobile/information/delete/";
	
	/**行业动态评论*/
	public static final String BS_NEWS_COMMENT = BS_SERVER + "/mobile/information/comment/save";
	
	/**行业动态删除评论*/
	public static final String BS_NEWS_COMMENT_DEL = BS_SERVER + "/mobile/information/comment/delete/";
	
	/**行业动态评论列表*/
	public static final String BS_NEWS_COMMENT_LIST = BS_SERVER + "/mobile/information/comment/list";
	
	/**行业动态发送*/
	public static final String BS_NEWS_SEND = BS_SERVER + "/mobile/information/save";
	
	/**行业动态组织发送*/
	public static final String BS_NEWS_TEAM_LIST = BS_SERVER + "/mobile/information/team/list";
	
	/**行业动态修改*/
	public static final String BS_NEWS_UPDATE = BS_SERVER + "/mobile/information/update";
	
	/**行业动态已阅人数*/
	public static final String BS_NEWS_READS = BS_SERVER + "/mobile/information/readInfomation/list";
	
	/**供需详情*/
	public static final String BS_NEED_DETAIL = BS_SERVER + "/mobile/supplyDemand/sdDetail/";
	
	
	/**供需收藏列表*/
	public static final String BS_NEED_COLLECT_LIST = BS_SERVER + "/mobile/supplyDemand/user/collect/list";
	
	/**供需收藏*/
	public static final String BS_NEED_COLLECT = BS_SERVER + "/mobile/supplyDemand/collect/saveOrdelete/";
	
	/**供需赞*/
	public static final String BS_NEED_PRAISE = BS_SERVER + "/mobile/supplyDemand/praise/saveOrdelete/";
	
	/**供需删除*/
	public static final String BS_NEED_DELETE = BS_SERVER + "/mobile/supplyDemand/delete/";
	
	/**供需评论*/
	public static final String BS_NEED_COMMENT = BS_SERVER + "/mobile/supplyDemand/comment/save";
	
	/**供需删除评论*/
	public static final String BS_NEED_COMMENT_DEL = BS_SERVER + "/mobile/supplyDemand/comment/delete/";
	
	/**供需发送*/
	public static final String BS_NEED_SEND = BS_SERVER + "/mobile/supplyDemand/save";
	
	/**供需组织发送*/
	public static final String BS_NEED_TEAM_LIST = BS_SERVER + "/mobile/supplyDemand/team/list";
	
	/**供需个人发送*/
	public static final String BS_NEED_USER_LIST = BS_SERVER + "/mobile/supplyDemand/user/list";
	
	/**供需修改*/
	public static final String BS_NEED_UPDATE = BS_SERVER + "/mobile/supplyDemand/update";
	
	/**活动列表*/
	public static final String BS_ACTION_TEAM_LIST =  BS_SERVER + "/mobile/activity/list";
	
	/**活动详情*/
	public static final String BS_ACTION_DETAIL =  BS_SERVER + "/mobile/activity/";
	
	/**活动收藏列表*/
	public static final String BS_ACTION_COLLECT_LIST = BS_SERVER + "/mobile/activity/user/collect/list";
	
	/**活动收藏*/
	public static final String BS_ACTION_COLLECT = BS_SERVER + "/mobile/activity/collect/saveOrdelete/";
	
	/**活动赞*/
	public static final String BS_ACITON_PRAISE = BS_SERVER + "/mobile/activity/praise/saveOrdelete/";
	
	/**活动删除*/
	public static final String BS_ACITON_DELETE = BS_SERVER + "/mobile/activity/delete/";
	
	/**活动评论*/
	public static final String BS_ACITON_COMMENT = BS_SERVER + "/mobile/activity/comment/save";
	
	/**活动删除评论*/
	public static final String BS_ACTION_COMMENT_DEL = BS_SERVER + "/mobile/activity/comment/delete/";
	
	/**活动发送*/
	public static final String BS_ACTION_SEND = BS_SERVER + "/mobile/activity/create";
	
	/**活动报名列表*/
	public static final String BS_ACTION_SING_UP_LIST = BS_SERVER + "/mobile/activity/member/list/";
	
	/**活动个人发送*/
	public static final String BS_ACTION_USER_LIST = BS_SERVER + "/mobile/activity/user/list";
	
	/**活动修改*/
	public static final String BS_ACTION_UPDATE = BS_SERVER + "/mobile/activity/update";
	
	/**活动报名*/
	public static final String BS_ACTION_SIGN_UP = BS_SERVER + "/mobile/activity/signUp/";

	/**动态列表*/
	public static final String BS_DYNAMIC_TEAM_LIST = BS_SERVER + "/mobile/dynamic/team/list";
	
	/**动态赞*/
	public static final String BS_DYNAMIC_PRAISE = BS_SERVER + "/mobile/dynamic/praise/saveOrdelete/";
	
	/**动态删除*/
	public static final String BS_DYNAMIC_DELETE = BS_SERVER + "/mobile/dynamic/delete/";
	
	/**动态评论*/
	public static final String BS_DYNAMIC_COMMENT = BS_SERVER + "/mobile/dynamic/comment/save";
	
	/**动态删除评论*/
	public static final String BS_DYNAMIC_COMMENT_DEL = BS_SERVER + "/mobile/dynamic/comment/delete/";
	
	/**动态发送*/
	public static final String BS_DYNAMIC_SEND = BS_SERVER + "/mobile/dynamic/save";
	
	/**动态个人发送*/
	public static final String BS_DYNAMIC_USER_LIST = BS_SERVER + "/mobile/dynamic/user/list";
	
	/**动态修改*/
	public static final String BS_DYNAMIC_UPDATE = BS_SERVER + "/mobile/dynamic/update";
	
	/**加入组织*/
	public static final String BS_ASSOCIATION_JOIN = BS_SERVER + "/mobile/team/member/saveteamMemberTemp/";
	
	/**组织详情*/
	public static final String BS_ASSOCIATION_DETAIL = BS_SERVER + "/mobile/team/";
	
	/**组织列表*/
	public static final String BS_ASSOCIATION_LIST = BS_SERVER + "/mobile/team/list";
	
	/**创建组织*/
	public static final String BS_ASSOCIATION_CREATE = BS_SERVER + "/mobile/team/add";
	
	/**修改组织信息*/
	public static final String BS_ASSOCIATION_UPDATE = BS_SERVER + "/mobile/team/update";
	
	/**关注的组织列表*/
	public static final String BS_ASSOCIATION_FOLLOWS_AND_JOINS = BS_SERVER + "/mobile/team/followAndjoin/list";
	
	/**关注组织*/
	public static final String BS_ASSOCIATION_FOLLOW = BS_SERVER + "/mobile/team/follow/";
	
	/**取消关注组织*/
	public static final String BS_ASSOCIATION_CANCEL_FOLLOW = BS_SERVER + "/mobile/team/deleteFollow/";
	
	/**组织分类*/
	public static final String BS_ASSOCIATION_TYPE_LIST = BS_SERVER + "/mobile/team/type/list";
	
	/**创建组织时验证手机号是否能用*/
	public static final String BS_ASSOCIATION_CREATE_VAIDATE = BS_SERVER + "/mobile/team/validateCode?phoneNumber=";

	
	/**我管理/创建的组织列表*/
	public static final String BS_ASSOCIATION_MAMAGES = BS_SERVER + "/mobile/team/manageTeams";
			
	////////////////////////////////////////组织管理///////////////////////////////////////////////
	/**成员管理*/
	public static final String BS_ASSOCIATION_MANAGERS = BS_SERVER + "/mobile/team/member/findadmin/";

	/**移除管理员*/
	public static final String BS_ASSOCIATION_MANAGER_DEL = BS_SERVER + "/mobile/team/manager/remove/";

	/**添加管理员*/
	public static final String BS_ASSOCIATION_MANAGER_ADD = BS_SERVER + "/mobile/team/manager/add";

	/**更新管理员信息*/
	public static final String BS_ASSOCIATION_MANAGER_UPDATE = BS_SERVER + "/mobile/team/manager/role/save";
	
	/**组织用钱管理*/
	public static final String BS_ASSOCIATION_COST = BS_SERVER + "/mobile/team/finddate/";
	
	/**组织用钱管理详情(明目、日期明细)*/
	public static final String BS_ASSOCIATION_COST_DETAIL = BS_SERVER + "/mobile/team/breakdown/";
	
	/**剩余成员用款*/
	public static final String BS_ASSOCIATION_MEMBER_COST_REMID = BS_SERVER + "/mobile/team/cost/remaind";
	
	/**成员用款管理详情(明目、日期明细)*/
	public static final String BS_ASSOCIATION_MEMBER_DETAIL = BS_SERVER + "/mobile/team/find/member";
	
	/**更新模拟成员用款*/
	public static final String BS_ASSOCIATION_MEMBER_JY_COST = BS_SERVER + "/mobile/team/update/member";

	/**移除成员*/
	public static final String BS_ASSOCIATION_MEMBER_DEL = BS_SERVER + "/mobile/team/member/delete/";
	
	/**用钱设置*/
	public static final String BS_ASSOCIATION_COST_SETTING = BS_SERVER + "/mobile/team/saveSetting";

	/**审核组织申请列表*/
	public static final String BS_TEAM_MEMBER_APPROVE_LIST = BS_SERVER + "/mobile/team/member/approveall/";
	
	/**审核组织申请*/
	public static final String BS_TEAM_MERBER_APPROVE = BS_SERVER + "/mobile/team/member/approve";
	
	////////////////////////////////////////活动审核///////////////////////////////////////////////
	/**活动审核列表*/
	public static final String BS_CHAT_ACTION_AUDIT_LIST = BS_SERVER + "/mobile/team/findapprpve";
	
	/**审核活动*/
	public static final String BS_CHAT_ACTION_AUDIT = BS_SERVER + "/mobile/team/updateActivity/";
	
	/**管理审核活动*/
	public static final String BS_SERVER_CHAT_TEAM_MANAGER = BS_SERVER + "/mobile/team/findActivity/";
	
	/**审核*/
	public static final String BS_CHAT_APPROVE = BS_SERVER + "/mobile/team/save/approve";
	
	////////////////////////////////////////模拟经营///////////////////////////////////////////////
	/**是否模拟经营*/
	public static final String BS_ISJY = BS_SERVER + "/mobile/team/silentFlag/";
	
	

	
	/**节点服务器聊天转发*/
	public static final String BS_NODE_SEND_CHAT = BS_NODE_SERVER + "/api/smessage";
	
	/**节点服务器聊天历史记录*/
	public static final String BS_NODE_CHAT_HISTORY = BS_NODE_SERVER + "/api/findSMessage";
	
	/**节点服务器聊天会话记录*/
	public static final String BS_NODE_CHAT_HISTORYSESSIONCLEARZERO = BS_NODE_SERVER + "/api/historySessionClearZero";
	
	/**节点服务器群聊天*/
	public static final String BS_NODE_SEND_CHAT_GROUP = BS_NODE_SERVER + "/api/gmessage";
	
	/**节点服务器群聊天记录*/
	public static final String BS_NODE_CHAT_GROUP_HISTORY = BS_NODE_SERVER + "/api/findGMessage";
	
	/**节点服务器创建群聊*/
	public static final String BS_NODE_CHAT_TEAM = BS_NODE_SERVER + "/api/invite";
	
	/**节点服务器踢人*/
	public static final String BS_NODE_CHAT_REMOVE_MEMBER = BS_NODE_SERVER + "/api/reject";
	
	/**节点服务器群详情*/
	public static final String BS_NODE_CHAT_TEAM_DETAIL = BS_NODE_SERVER + "/api/getGroup";
	
	/**节点服务器编辑群公告*/
	public static final String BS_NODE_TEAM_EDITE_NOTICE = BS_NODE_SERVER + "/api/editGroup";
	
	/**节点服务器修改群名称*/
	public static final String BS_NODE_TEAM_RENAME = BS_NODE_SERVER + "/api/renameGroup";
	
	/**节点服务器获取会话列表*/
	public static final String BS_NODE_SESSION_LIST = BS_NODE_SERVER + "/api/historySession";
	
	/**节点服务器删除会话列表*/
	public static final String BS_NODE＿SESSION_DEL = BS_NODE_SERVER + "/api/removeHistorySession";
	
	/**节点服务器退出群聊*/
	public static final String BS_NODE_EXIT_CHAT_TEAM = BS_NODE_SERVER + "/api/exitGroup";
	
	/**接收消息设置-和清空聊天记录*/
	public static final String BS_NODE_HISTORY_CLEAR = BS_NODE_SERVER + "/api/clearChatRecord";
	
	/**节点服务器聊天详情页面*/
	public static final String BS_NODE_CHATT_DETAIL = BS_NODE_SERVER + "/api/getWhisperSet";
	
	/**节点服务器拉入黑名单*/
	public static final String BS_NODE_CHAT_PUSH = BS_NODE_SERVER + "/api/pushBlackList";
	
	/**节点服务器主页置顶*/
	public static final String BS_NODE_CHAT_STICK = BS_NODE_SERVER + "/api/stick";
	
	/**系统消息*/
	public static final String BS_SYSTEM_MSG = BS_SERVER + "/mobile/remind/query";
	
	/**系统消息信息条数*/
	public static final String BS_SYSTEM_MSG_COUNT = BS_SERVER + "/mobile/remind/allRemindCount";
	
	/**系统消息设置某个已阅*/
	public static final String BS_SYSTEM_MSG_READ = BS_SERVER + "/mobile/remind/setOneRemindHasReaded/";
	
	/**系统消息全部未读改为已读*/
	public static final String BS_SYSTEM_MSG_YD = BS_SERVER + "/mobile/remind/setAllMessagesWereRead";
	
	/**广告海报列表*/
	public static final String BS_POSTER = BS_SERVER + "/mobile/poster/list";
	
	/**海报详情*/
	public static final String BS_AD_DETAIL = BS_HTML_SERVER + "/poster.html?id=";
	
	/**分享资讯*/
	public static final String BS_SHARE_NEWS = BS_HTML_SERVER + "/information.html?id=";
	
	/**分享组织*/
	public static final String BS_SHARE_ASSOCIATION = BS_HTML_SERVER + "/teamDetail.html?id=";

	/**相对路径补全为服务器地址，null返回空串*/
	public static String appendServer(String url) {
		// The null test comes first so that startsWith is never called on a null reference. Null
		// maps to the empty string, not to the server root, so a missing path stays recognisably
		// empty for the caller.
		if (url == null) {
			// The method never returns null. An empty input string is not caught here: it falls to
			// the next branch and becomes BS_SERVER + "/".
			url = "";
		} else if (!url.startsWith("http") && !url.startsWith("HTTP")) {
			url = BS_SERVER + "/" + url;
		}
		// Returns one of three things: the caller's own string when it is already absolute, a
		// newly joined string for a relative path, or "" for null input.
		return url;
	}
}
