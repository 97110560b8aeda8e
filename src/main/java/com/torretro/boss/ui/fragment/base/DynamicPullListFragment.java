/*
 * Supplies a pull-to-refresh list fragment whose request URL and filters live in its argument
 * bundle. setArgs writes url, teamId and userId into the arguments, getUrl reads the URL back, and
 * getRequestJson adds the nonzero ids to the parent's request body. createAdapter wraps the
 * subclass's createBDBAdapter and passes on the manage flag, so setManage only affects adapters
 * created after it is called.
 */
package com.torretro.boss.ui.fragment.base;

import android.os.Bundle;

import com.torretro.boss.core.fragment.PullListFragment;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicPullListFragment extends PullListFragment {

	 /**
	  * Defaults to false and is set only by setManage. createAdapter reads it.
	  */
	 boolean manage;

	public DynamicPullListFragment(String url, long teamId, long userId) {
		setArgs(url, teamId, userId);
	}

	public DynamicPullListFragment() {
	}

	public void frensh() {
		xlv.pullRefrensh();
	}

	@Override
	public JSONObject getRequestJson() {
		JSONObject json = super.getRequestJson();
		// This code assumes the arguments were set, because unlike getUrl it has no null check. A
		// zero id means no filter, so setArgs(url, teamId) sends only teamId. userId goes out
		// under the key createBy.
		long teamId =  getArguments().getLong("teamId");
		if(teamId!=0){
			try {
				json.put("teamId", teamId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		long userId = getArguments().getLong("userId");
		if(userId!=0){
			try {
				json.put("createBy", userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	/**
	 * Creates the bundle on first use so that the no-argument constructor followed by setArgs
	 * works. Repeated calls overwrite all three keys.
	 */
	public void setArgs(String url, long teamId,long userId) {
		if (getArguments() == null) {
			Bundle args = new Bundle();
			setArguments(args);
		}
		getArguments().putString("url", url);
		getArguments().putLong("teamId", teamId);
		getArguments().putLong("userId", userId);
	}

	public void setArgs(String url, long teamId) {
		setArgs(url, teamId, 0l);
	}

	public void setManage(){
		this.manage =true;
	}
	@Override
	public ZBaseAdapter createAdapter() {
		ZBaseAdapter adapter = createBDBAdapter();
		// The subclass adapter must implement ManageAdapter, or this cast throws
		// ClassCastException.
		ManageAdapter adl=(ManageAdapter) adapter;
		adl.setManage(manage);
		return adapter;
	}
	@Override
	public String getUrl() {
		return getArguments() != null ? getArguments().getString("url") : null;
	}

	public abstract ZBaseAdapter createBDBAdapter();

	public interface ManageAdapter {
		public void setManage(boolean manage);
	}

}
