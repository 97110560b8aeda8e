/*
 * Lets the user edit a community profile (name, phone, address, website, description, type and
 * image) that arrives as a JSON string, and posts the changes to the server. Picking an image goes
 * camera or album, then crop, then upload; the path the server returns is kept in imageUrl and
 * previewed. On submit, getUpdateJson builds the request body and writes the same values into
 * team, so that after a successful post the edited team JSON is handed back to the caller through
 * setResult. initData must parse team before initCommonLayout reads it.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.config.Constants;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.AssociationUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.ToastUtil;
import com.torretro.boss.utils.UploadDowloadUtil;
import com.drasalin.fragment.ZAlertDialogFragment;
import com.drasalin.util.StrUtil;
import com.drasalin.util.SystemUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociationUpdateActivity extends WskCommonActivity {

	private LinearLayout ll_img;
	private ZAlertDialogFragment zdf;
	/**
	 * Labels from R.array.photo_froms; the chooser treats position 0 as camera and position 1 as
	 * album.
	 */
	private String[] phontoFroms;
	/**
	 * The three request codes must differ, since onActivityResult tells camera, album and crop
	 * results apart only by them.
	 */
	final int requestCodeCamera = 11;
	final int requestCodeAlbum = 12;
	final int requestCodeCut = 13;
	private ImageView iv_photo;
	private TextView et_name;
	private TextView et_website;
	private TextView et_address;
	private TextView et_desc;
	private TextView et_phone;
	private Spinner sp_type;
	private Button bt_update;
	/**
	 * Working copy of the team, edited by getUpdateJson and returned to the caller as the
	 * "teamJson" extra.
	 */
	private JSONObject team;
	private String teamJson;
	/**
	 * Server path of the last uploaded image; it stays null until an upload succeeds, which keeps
	 * image fields out of the request.
	 */
	private String imageUrl;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_img:
			// The dialog is kept in zdf so the item listener can dismiss it before starting camera
			// or album.
			zdf = AlertUtil.alert(this, null, phontoFroms,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							zdf.dismiss();
							switch (position) {
							case 0:
								// The camera writes to Constants.TEMP_IMG_PATH, and the camera
								// branch of onActivityResult reads that same file back.
								SystemUtil
										.getImageFromCamera(
												AssociationUpdateActivity.this,
												Constants.TEMP_IMG_PATH,
												requestCodeCamera);
								break;
							case 1:
								SystemUtil.getImageFromAlbum(
										AssociationUpdateActivity.this,
										requestCodeAlbum);
								break;
							}
						}
					});
			break;
		case R.id.bt_update:
			update();
			break;
		}
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_association_update);
		showData(team);
		setClick(ll_img, bt_update);
		getTitleBar().setTitleText("社群资料修改");
		try {
			// Fills the spinner with community types and passes the current teamType; if team has
			// no teamType, getString throws and the request is skipped.
			AssociationUtil.requestAssociationTypes(this, sp_type,
					team.getString("teamType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for all three request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCodeCamera:
				// The camera result carries no data, so the crop is fed the temp file written by
				// the camera.
				SystemUtil.cutImage(this, Uri.fromFile(new File(
						Constants.TEMP_IMG_PATH)), requestCodeCut);
				break;
			case requestCodeAlbum:
				SystemUtil.cutImage(this, data.getData(), requestCodeCut);
				break;
			case requestCodeCut:
				// The crop returns the bitmap inline under "data"; after upload, the first result
				// entry's "img" becomes imageUrl and is shown.
				Bitmap photo = data.getParcelableExtra("data");
				BSHResponseListener responseListener = new BSHResponseListener(
						this, true) {
					@Override
					public void onResultOk(JSONArray result) {
						super.onResultOk(result);
						try {
							imageUrl = result.getJSONObject(0).getString("img");
							ImageUtil.load(
									BsHttpUrls.appendServer(imageUrl), iv_photo,
									R.drawable.img_association_def);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				UploadDowloadUtil.uploadBitmap(responseListener, photo);
				break;
			}

		}
	}

	private JSONObject getUpdateJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", team.getLong("id"));
			// Each value goes into both json, the request, and team, the copy handed back on
			// success.
			json.put("phoneNumber", et_phone.getText());
			team.put("phoneNumber", et_phone.getText());
			json.put("teamName", et_name.getText());
			team.put("teamName", et_name.getText());
			json.put("teamDesc", et_desc.getText());
			team.put("teamDesc", et_desc.getText());
			json.put("website", et_website.getText());
			team.put("website", et_website.getText());
			json.put("address", et_address.getText());
			team.put("address", et_address.getText());
			json.put("teamType", sp_type.getSelectedItem());
			team.put("teamType", sp_type.getSelectedItem());
			if (imageUrl != null) {
				// Only the request drops "downloadFile/", e.g. "x/downloadFile/a.png" becomes
				// "x/a.png"; team keeps the full path under teamImgUrl, which showData passes to
				// appendServer.
				json.put("imageUrl", imageUrl.replace("downloadFile/", ""));
				team.put("teamImgUrl", imageUrl);
			}
		} catch (JSONException e) {
			// A missing key stops filling at that point; if team has no id, the empty json is
			// still returned and posted.
			e.printStackTrace();
		}
		return json;
	}

	public void update() {
		// Only the team name is required.
		if (validate()) {
			JSONObject json = getUpdateJson();
			BSHResponseListener responseListener = new BSHResponseListener(
					this, true) {
				@Override
				public void onResultOk(JSONObject result) {
					super.onResultOk(result);
					ToastUtil.shortToast("修改成功！");
					Intent data = new Intent();
					// team already holds the edited values, because getUpdateJson wrote them
					// before the post.
					data.putExtra("teamJson", AssociationUpdateActivity.this.team.toString());
					setResult(RESULT_OK, data);
					finish();
				}
			};
			HttpRequestUtil
					.getInstance(this)
					.post(BsHttpUrls.BS_ASSOCIATION_UPDATE, json,
							responseListener);
		}
	}

	private boolean validate() {
		return StrUtil.canNotBeEmpty("不能为空", et_name);
	}

	@Override
	public void initData() {
		phontoFroms = getResources().getStringArray(R.array.photo_froms);
		try {
			this.team = new JSONObject(teamJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showData(JSONObject json) {
		et_name.setText(StrUtil.getNotNullStr(json, "teamName"));
		et_phone.setText(StrUtil.getNotNullStr(json, "phoneNumber"));
		et_address.setText(StrUtil.getNotNullStr(json, "address"));
		et_website.setText(StrUtil.getNotNullStr(json, "website"));
		et_desc.setText(StrUtil.getNotNullStr(json, "teamDesc"));
		try {
			String teamImgUrl = BsHttpUrls.appendServer(json
					.getString("teamImgUrl"));
			ImageUtil.load(teamImgUrl, iv_photo, R.drawable.img_association_def);
			// Position 1 is chosen for "俱乐部" and 0 for any other type; a missing teamImgUrl throws
			// first, so the spinner selection is then skipped.
			sp_type.setSelection("俱乐部".equals(json.getString("teamType")) ? 1
					: 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller gets RESULT_OK with a "teamJson" extra in its onActivityResult under the given
	 * requestCode.
	 */
	public static void updateAssociation(Activity activity, JSONObject teamJson,
			int requestCode) {
		Intent intent = new Intent(activity, AssociationUpdateActivity.class);
		intent.putExtra("teamJson", teamJson.toString());
		activity.startActivityForResult(intent, requestCode);
	}
}
