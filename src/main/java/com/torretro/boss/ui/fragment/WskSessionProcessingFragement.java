/*
 * Session list for the processing status: gives SessionFragment its title, status constant and a
 * static per-talk counter map shared by every instance of this class.
 */
package com.torretro.boss.ui.fragment;

import com.torretro.boss.R;
import com.torretro.boss.config.SessionConstant;
import com.torretro.boss.core.fragment.SessionFragment;

import java.util.HashMap;
import java.util.Map;

public class WskSessionProcessingFragement extends SessionFragment {
	public static final Map<Long, Integer> mCounts = new HashMap<Long, Integer>();

	/**
	 * Adds one to the talk's count, starting from 0 for an unseen talkId; clearnSC stores 0 rather
	 * than removing the key.
	 */
	public static void addSC(Long talkId) {
		Integer count = mCounts.get(talkId);
		int sc = (count == null ? 0 : count);
		mCounts.put(talkId, sc + 1);
	}

	public static void clearnSC(Long talkId) {
		mCounts.put(talkId, 0);
	}

	@Override
	public Map<Long, Integer> getCounts() {
		return mCounts;
	}

	@Override
	public int getTitleId() {
		return R.string.session_status_processing;
	}

	@Override
	public int getStatus() {
		return SessionConstant.STATUS_PROCESSING;
	}

}
