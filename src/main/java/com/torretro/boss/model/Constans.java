/*
 * Groups fixed codes and limits in nested static classes: one-letter status codes for activities
 * and audits, integer association states with string keys, content and comment display limits for
 * dynamics, and member-count maximums. Nothing is computed here, so the values are only compared
 * against elsewhere.
 */
package com.torretro.boss.model;

public class Constans {

	public static class Action {
		public static final String ACTIVITY_STATUS_BEGIN = "B";// 活动开始
		public static final String ACTIVITY_STATUS_END = "E"; // 活动结束
		/**
		 * These share the letters "A" and "R" with Audit's approve and refuse codes, so a bare
		 * value does not show which group it came from.
		 */
		public static final String ACTIVITY_STATUS_APPROVE = "A";
		public static final String ACTIVITY_STATUS_REJECT = "R";
	}

	public static class AssociationConstans {
		/**
		 * Ordered states from 0 to 2; a value outside this range matches none of them.
		 */
		public static final int STATE_NORMAL = 0;
		public static final int STATE_FOLLOWED = 1;
		public static final int STATE_JOINED = 2;

		public static final String ADD_ONE_NEW_COUNT = "add_one_new_count";
		public static final String REDUCE_ONE_NEW_COUNT = "reduce_one_new_count";

		public static final String KEY_ASSOCIATION_JSONSTR = "KEY_ASSOCIATION_JSONSTR";
		public static final String KEY_FAJ_ASSOCIATION_JSONSTR = "KEY_FAJ_ASSOCIATION_JSONSTR";
	}

	public static class Audit {
		public static final String AUDIT_STATUS_APPROVE = "A";
		public static final String AUDIT_STATUS_AGREE = "B";
		public static final String AUDIT_STATUS_REFUSE = "R";
	}

	public static class Dynamic {

		public static final int MAX_CONTENT_LINES = 6;
		public static final int MAX_COMMENT_COUNT = 4;

	}

	public static class Max {
		public static final int DEF_MAX = 20;
		public static final int CHAT_MEMBER_MAX = 20;
		public static final int ACTION_MEMBER_MAX = 20;
	}

}
