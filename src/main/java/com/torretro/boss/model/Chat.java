/*
 * Plain data holder for a chat message or a conversation-list row, with fields and accessors only
 * and no logic.
 */
package com.torretro.boss.model;

/**
 * 一条聊天消息，或会话列表的一行。
 * type: 0文字 1图片 2文件 3语音 4通知
 */
public class Chat {

	private String content;
	/**
	 * Stored apart from createDate; nothing here derives one from the other, so each must be set
	 * on its own.
	 */
	private String createDateFmt;
	private String filePathUri;
	private String filePathMidUri;
	private String fileName;
	private String name;
	/** 会话(接收方)id */
	private String toss;
	private String userImageUrl;

	private long createDate;
	private long fileId;
	private long fileLength;
	private long userId;
	private long groupId;

	/**
	 * Until set, this is 0 and every boolean is false, so a fresh Chat is a text message that is
	 * not the user's own, not grouped, not pinned and shown without a time.
	 */
	private int type;
	private int unreadCount;

	private boolean group;
	private boolean me;
	private boolean reject;
	private boolean showTime;
	private boolean stick;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDateFmt() {
		return createDateFmt;
	}

	public void setCreateDateFmt(String createDateFmt) {
		this.createDateFmt = createDateFmt;
	}

	public String getFilePathUri() {
		return filePathUri;
	}

	public void setFilePathUri(String filePathUri) {
		this.filePathUri = filePathUri;
	}

	public void setFilePathMidUri(String filePathMidUri) {
		this.filePathMidUri = filePathMidUri;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToss() {
		return toss;
	}

	public void setToss(String toss) {
		this.toss = toss;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getGroupId() {
		return groupId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isMe() {
		return me;
	}

	public void setMe(boolean me) {
		this.me = me;
	}

	public boolean isReject() {
		return reject;
	}

	public void setReject(boolean reject) {
		this.reject = reject;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public boolean isStick() {
		return stick;
	}

	public void setStick(boolean stick) {
		this.stick = stick;
	}
}
