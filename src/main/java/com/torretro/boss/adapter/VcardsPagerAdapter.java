/*
 * Builds one CheckUserFragment page per entry of a JSON array of teams, keeping fragments, team
 * ids and titles in parallel lists indexed by page position. The constructor calls setData to fill
 * all three lists together. getItem, getItemId, getPageTitle and getCount then read those lists by
 * position. Entries lacking "id" or "teamName" are skipped, so a page position can differ from the
 * array index that getItemJson reads.
 */
package com.torretro.boss.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.torretro.boss.ui.fragment.CheckUserFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VcardsPagerAdapter extends FragmentPagerAdapter {

	private List<CheckUserFragment> fragments;
	private List<Long> teamIds;
	private List<String> titles;
	private JSONArray associations;
	private FragmentActivity fa;
	private boolean check;
	private long[] checkIds;



	public VcardsPagerAdapter(FragmentActivity fa, JSONArray associations, boolean check, long[] checkedIds){
		super(fa.getSupportFragmentManager());
		this.fa = fa;
		this.check = check;
		this.checkIds = checkedIds;
		setData(associations);
	}

	public CheckUserAdapter getCUAdapter(int position){
		return fragments.get(position).getCheckUserAdapter();
	}


	public VcardsPagerAdapter(FragmentActivity fa, JSONArray associations){
		// Pages built this way get check false and no checked ids.
		this(fa, associations, false, null);
	}

	@Override
	public long getItemId(int position){
		// A page's identity is its team id, so FragmentPagerAdapter tags each page's fragment by
		// team rather than by position.
		return teamIds.get(position);
	}

	public JSONObject getItemJson(int position){
		JSONObject jsonObject = null;

		try {
			// This indexes the raw array, not the page lists; when no entry was skipped the two
			// positions match.
			jsonObject = associations.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public void setData(JSONArray associations){
		this.associations = associations;
		fragments = new ArrayList<CheckUserFragment>();
		teamIds = new ArrayList<Long>();
		titles = new ArrayList<String>();

		int l = associations.length();

		for (int i = 0; i < l; i++) {
			try {
				JSONObject json = associations.getJSONObject(i);
				long teamId = json.getLong("id");
				String title = json.getString("teamName");
				// Every fragment gets the same check flag and checkIds given to the constructor;
				// setData never changes them.
				CheckUserFragment vfragment = new CheckUserFragment(teamId, check, checkIds);
				// The adds run only after both fields parse, so the three lists always stay the
				// same length.
				teamIds.add(teamId);
				fragments.add(vfragment);
				titles.add(title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public CheckUserFragment getItem(int postion) {
		return fragments.get(postion);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
