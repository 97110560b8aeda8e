/*
 * Base for publishing screens: it holds the team checkboxes, the local image grid and the confirm
 * flow, and subclasses supply validate and submit. Tapping the right icon calls publish, which
 * runs validateAll and opens a loading dialog. If images are selected, uploadImages sends them
 * first and stores the returned ids in imageList before calling submit; otherwise submit is called
 * at once. The subclass reads imageList through getImageList and the teams through
 * getCheckedTeams, and has to dismiss the dialog it is given. The image picker's result comes back
 * through onActivityResult and refreshes the grid.
 */
package com.torretro.boss.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.torretro.boss.R;
import com.torretro.boss.adapter.CheckTeamAdapter;
import com.torretro.boss.adapter.GVLocalImgsAdapter;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;
import com.torretro.boss.utils.UploadDowloadUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SendBaseActivity extends WskCommonActivity {

	public boolean hasImages() {
		// True when at least one local image path has been picked.
		return selectImages != null && selectImages.size() > 0;
	}
	
	public boolean hasOneImage() {
		return selectImages!=null&&selectImages.size()==1;
	}

	private JSONArray imageList;
	private long teamId;
	/**
	 * teamId and checkAll are read in beforeSetView, so they only take effect if set before that
	 * runs.
	 */
	private boolean checkAll;

	@Override
	public void onClick(View v) {
		if (v == getIvRight()) {
			publish();
		}
	}

	@Override
	public void initData() {
		// Loads the user's joined teams, which are the choices shown when the layout has a team
		// list.
		joinTeams = SPUtil.getJoinAssociations();
	}

	public void setToTeam(long teamId) {
		this.teamId = teamId;
	}

	public void setCheckAll(boolean checkAll) {
		this.checkAll = checkAll;
	}

	@Override
	public void initCommonLayout() {
		getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
		getIvRight().setImageResource(R.drawable.selector_ok);
		setClick(getIvRight());
	}

	@Override
	public void beforeSetView() {
		super.beforeSetView();
		llTeams = (LinearLayout) findViewById(R.id.ll_teams);
		if (llTeams != null) {
			ctAdapter = new CheckTeamAdapter(joinTeams, this);
			// With checkAll every joined team's id is checked; otherwise only teamId is, for
			// example 7 gives one pre-checked box for team 7.
			if (checkAll) {
				int l = joinTeams.length();
				for (int i = 0; i < l; i++) {
					try {
						ctAdapter.setCheckedTeams(joinTeams.getJSONObject(i).getLong("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				ctAdapter.setCheckedTeams(teamId);
			}
			ctAdapter.attch(llTeams);
		}

		gvImages = (GridView) findViewById(R.id.ngv_imgs);
		if (gvImages != null) {
			// The adapter is given requestCodeSelectImages, so the picker result comes back to
			// onActivityResult under that code.
			giAdapter = new GVLocalImgsAdapter(this, selectImages, requestCodeSelectImages);
			gvImages.setAdapter(giAdapter);
			giAdapter.setGridView(gvImages);
		}
	}

	public JSONArray getImageList() {
		return imageList;
	}

	/**
	 * Images are uploaded only when a grid exists and something was picked; otherwise the subclass
	 * gets the dialog straight away and imageList stays as it was.
	 */
	private void publish() {
		if (validateAll()) {
			adf = AbDialogUtil.showLoadDialog(this, R.drawable.ic_loading, getString(R.string.please_wait));
			if (gvImages != null && selectImages != null && selectImages.size() > 0) {
				uploadImages(selectImages.toArray(new String[selectImages.size()]));
			} else {
				submit(adf);
			}
		}
	}

	public abstract void submit(AbLoadDialogFragment adf);

	/**
	 * The empty onStart and onFinish keep the publish dialog open across both the upload and the
	 * submit request; only a failed upload dismisses it here.
	 */
	public void uploadImages(String... imgPaths) {
		BasicResponseListenner responseListener = new BasicResponseListenner(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				SendBaseActivity.this.adf.dismiss();
			}

			@Override
			public void onResultOk(JSONArray result) {
				super.onResultOk(result);
				// Each uploaded item is reduced to its id, for example [{"id":5,"url":"..."}]
				// becomes [{"id":5}]; an item without an id gives an empty object.
				SendBaseActivity.this.imageList = new JSONArray();
				int l = result.length();
				for (int i = 0; i < l; i++) {
					JSONObject json = new JSONObject();
					try {
						json.put("id", result.getJSONObject(i).getLong("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					SendBaseActivity.this.imageList.put(json);
				}

				submit(adf);
			}
		};
		UploadDowloadUtil.uploadFile(responseListener, imgPaths);
	}

	private AbLoadDialogFragment adf;

	/**
	 * With a team list, each checked id becomes {"id": id}; without one, the result is always the
	 * single team from setToTeam, for example [{"id":7}].
	 */
	public JSONArray getCheckedTeams() {
		JSONArray ja = new JSONArray();
		if (llTeams != null) {
			for (Long l : ctAdapter.getCts()) {
				long id = l;
				JSONObject json = new JSONObject();
				try {
					json.put("id", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ja.put(json);
			}
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("id", teamId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(json);
			return ja;
		}

		return ja;
	}

	/**
	 * Runs the subclass's validate first; an empty team selection is an error only when a team
	 * list is on screen.
	 */
	private boolean validateAll() {
		boolean flag = false;
		if (validate()) {
			if (llTeams != null && getCheckedTeams().length() == 0) {
				ToastUtil.shortToast("请选择社群！");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// requestCodeSelectImages is a final field set to a constant, which lets it serve as a
			// case label.
			case requestCodeSelectImages:
				// The picker returns the full new selection, which replaces the old one rather
				// than adding to it, plus the chosen buckets and the grid position to restore.
				selectImages = data.getStringArrayListExtra("selectImages");
				selectedBuckets = data.getStringArrayListExtra("selectedBuckets");
				int lastPosition = data.getIntExtra("lastPosition", 0);
				if (gvImages != null) {
					giAdapter.selectedBuckets(selectedBuckets);
					giAdapter.setData(selectImages);
					giAdapter.setLastPosition(lastPosition);
					giAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	public abstract boolean validate();

	private final int requestCodeSelectImages = 11;

	private LinearLayout llTeams;
	private CheckTeamAdapter ctAdapter;
	private JSONArray joinTeams;

	private GVLocalImgsAdapter giAdapter;

	private GridView gvImages;
	private ArrayList<String> selectImages;

	private ArrayList<String> selectedBuckets;
}
