/*
 * Screen for editing the logged-in user's profile: initData loads the cached login user JSON, and
 * showInfo fills the text rows, the phone-privacy checkbox, the avatar and the photo grid from it.
 * Tapping a row opens BsTextUpdateActivity with a per-field request code, and onActivityResult
 * routes each result to updateInfo. On server success, updateInfo writes the key into userInfo,
 * saves the whole user to preferences, then runs a callback that refreshes the view. The avatar
 * path goes camera or album, then crop, upload and updateInfo("imageId"); the grid path goes
 * through the image selector, the upload and albumAdd, then reloads the user.
 */
package com.torretro.boss.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.BsApplication;
import com.torretro.boss.R;
import com.torretro.boss.adapter.GVLaHImgsAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.config.Constants;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.AppUtil;
import com.torretro.boss.utils.BsDataRequestUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.UploadDowloadUtil;
import com.drasalin.adapter.ZBaseAdapter;
import com.drasalin.fragment.ZAlertDialogFragment;
import com.drasalin.util.StrUtil;
import com.drasalin.util.SystemUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BsUpdateInfoActivity extends WskCommonActivity {
	/**
	 * Clickable rows registered in initCommonLayout; each id is matched in onClick.
	 */
	private LinearLayout ll_head_portrait, ll_name, ll_place, ll_industry,
			ll_company, ll_position, ll_introduction;
	private ImageView iv_head_portrait;
	/**
	 * userInfo is the "userInfo" object nested inside user, so a put on userInfo also changes
	 * user, and saving user persists it.
	 */
	private JSONObject user, userInfo;
	private TextView tv_company, tv_name, tv_place, tv_phone,tv_position, tv_industry, tv_introduction;
	private CheckBox cb_phone_secrecy;
	/**
	 * Server flag mirrored by the checkbox: 0 means checked (number hidden) and 1 means unchecked.
	 */
	private int viewPhone;
	private Button btRight;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so they must
	 * stay distinct.
	 */
	private final int rcName = 101, rcPlace = 102, rcIndustry = 103,
			rcCompany = 104, rcPosition = 105, rcIntroduction = 106,
			requestCodeAlbum = 11, requestCodeCamera = 12, requestCodeCut = 13,
			requestCodeSAl = 14;
	private String[] phontoFroms;
	private ZAlertDialogFragment zdf;
	private GridView ngv_imgs;
	private GVLaHImgsAdapter adapter;
	/**
	 * Round-trips through the image selector: it is passed in when adding and replaced from the
	 * selector's result.
	 */
	private int lastPosition;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_place:
			BsTextUpdateActivity.toText(this, getString(R.string.edit), tv_place.getText()
					.toString(), rcPlace);
			break;
		case R.id.ll_head_portrait:
			// Option list from R.array.photo_froms; position 0 opens the camera, which writes to
			// TEMP_IMG_PATH, and position 1 opens the album.
			zdf = AlertUtil.alert(this, null, phontoFroms,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							zdf.dismiss();
							switch (position) {
							case 0:
								SystemUtil.getImageFromCamera(
										BsUpdateInfoActivity.this,
										Constants.TEMP_IMG_PATH,
										requestCodeCamera);
								break;
							case 1:
								SystemUtil.getImageFromAlbum(
										BsUpdateInfoActivity.this,
										requestCodeAlbum);
								break;
							default:
								break;
							}
						}
					});
			break;
		case R.id.cb_phone_secrecy:
			// Sends the opposite of the current flag, e.g. viewPhone 0 sends "1". The local flag
			// and checkbox change only after the server accepts it, so a failed request leaves
			// both as they were.
			updateInfo("viewPhone", viewPhone == 0 ? "1" : "0",
					new UpdateOkCallBack() {

						@Override
						public void onUpdateOk() {
							viewPhone = viewPhone == 0 ? 1 : 0;
							cb_phone_secrecy.setChecked(viewPhone == 0);
						}
					});
			break;
		case R.id.ll_name:
			BsTextUpdateActivity.toText(this, getString(R.string.edit), tv_name.getText()
					.toString(), rcName);
			break;
		case R.id.ll_industry:
			BsTextUpdateActivity.toText(this, getString(R.string.edit), tv_industry.getText()
					.toString(), rcIndustry);
			break;
		case R.id.ll_company:
			BsTextUpdateActivity.toText(this, getString(R.string.edit), tv_company.getText()
					.toString(), rcCompany);
			break;
		case R.id.ll_position:
			BsTextUpdateActivity.toText(this, getString(R.string.edit), tv_position.getText()
					.toString(), rcPosition);
			break;
		case R.id.ll_introduction:
			BsTextUpdateActivity.toText(this, getString(R.string.edit), tv_introduction.getText()
					.toString(), rcIntroduction);
			break;
		default:
			break;
		}
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_update_vcard);
		getTitleBar().setTitleText(R.string.update_info);
		setClick(ll_head_portrait, ll_name, ll_place, ll_industry, ll_company,
				ll_position, ll_introduction, cb_phone_secrecy);
		// showInfo dereferences user, so initData must have loaded it before this runs.
		showInfo(user);
	}

	/**
	 * The shared JSONException catch means a missing key stops the rest of the setup. For example,
	 * if "imageList" is absent, the grid, checkbox and avatar are left unset.
	 */
	private void showInfo(JSONObject user) {
		try {
			JSONObject json = user.getJSONObject("userInfo");
			tv_phone.setText(StrUtil.getNotNullStr(json, "phoneNumber"));
			tv_name.setText(StrUtil.getNotNullStr(json, "userName"));
			tv_place.setText(StrUtil.getNotNullStr(json, "address"));
			tv_industry.setText(StrUtil.getNotNullStr(json, "industry"));
			tv_company.setText(StrUtil.getNotNullStr(json, "company"));
			tv_position.setText(StrUtil.getNotNullStr(json, "title"));
			tv_introduction.setText(StrUtil.getNotNullStr(json, "signature"));
			JSONArray data = user.getJSONArray("imageList");
			// Builds the grid from imageList, reading each image's "mobileUrl", with 6 passed as
			// the adapter's limit argument.
			adapter = new GVLaHImgsAdapter(data, this,
					"mobileUrl", 6);
			adapter.setOnAddClick(new GVLaHImgsAdapter.OnAddClick() {

				@Override
				public void onAddClick() {
					SelectPhonePhotoActivity.selectPhonePhoto(
							BsUpdateInfoActivity.this, null, null, lastPosition,
							requestCodeSAl);
				}
			});
			adapter.setOnItemLongClicListener(new ZBaseAdapter.OnItemLongClickListener<JSONObject>() {
				// Holds the dialog so the item click handler can dismiss it.
				ZAlertDialogFragment df;

				@Override
				public void onItemLongClickListener(
						final int position, JSONObject t) {
					df = AlertUtil.alert(BsUpdateInfoActivity.this, null,
							new String[] { "删除" },
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									df.dismiss();
									// On success it reloads the login user with no callback and
									// drops the item locally by its position.
									BSHResponseListener responseListener = new BSHResponseListener(
											BsUpdateInfoActivity.this, true) {
										@Override
										public void onResultOk(JSONObject result) {
											super.onResultOk(result);
											BsDataRequestUtil.loadLoginUser(
													null,
													AppUtil.mLoginId);
											adapter.getData().remove(position);
											adapter.notifyDataSetChanged();
										}
									};
									try {
										// Request body has the shape {"imageId":[{"id":<id>}]},
										// the same shape albumAdd sends for several ids.
										JSONObject js = new JSONObject();
										JSONObject j = new JSONObject();
										j.put("id", t.getLong("id"));
										JSONArray ja = new JSONArray();
										ja.put(j);
										js.put("imageId", ja);
										HttpRequestUtil
												.getInstance(
														BsUpdateInfoActivity.this)
												.post(BsHttpUrls.BS_ALBUM_DEL,
														js, responseListener);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			});
			ngv_imgs.setAdapter(adapter);
			adapter.setGridView(ngv_imgs);
			// Read after the adapter is set up, so the checkbox reflects the cached flag.
			viewPhone = json.getInt("viewPhone");
			cb_phone_secrecy.setChecked(viewPhone == 0);
			ImageUtil.loadCustomerPhoto(
					BsHttpUrls.appendServer(json.getString("userImgUrl")),
					iv_head_portrait);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {
		phontoFroms = getResources().getStringArray(R.array.photo_froms);
		try {
			user = SPUtil.getLoginUserJson();
			// userInfo keeps a reference into user; see the field note.
			userInfo = user.getJSONObject("userInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point from a fragment; the result goes back to that fragment under requestCode.
	 */
	public static void toUpdateInfo(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				BsUpdateInfoActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case requestCodeAlbum:
				Uri uri = data.getData();
				// Album and camera results both go to the crop step, which comes back as
				// requestCodeCut.
				SystemUtil.cutImage(this, uri, requestCodeCut);
				break;
			case requestCodeCamera:
				SystemUtil.cutImage(this,
						Uri.fromFile(new File(Constants.TEMP_IMG_PATH)),
						requestCodeCut);
				break;
			case requestCodeCut:
				// The cropped bitmap is read from the "data" extra and uploaded first. The
				// returned image's "id" is then set as the user's imageId, and its "img" becomes
				// the cached userImgUrl.
				final Bitmap photo = data.getParcelableExtra("data");
				BSHResponseListener responseListener = new BSHResponseListener(
						this, true) {
					@Override
					public void onResultOk(JSONArray result) {
						super.onResultOk(result);
						try {
							// Only the first uploaded entry is used for the avatar.
							final JSONObject json = result.getJSONObject(0);
							updateInfo("imageId", json.getString("id"),
									new UpdateOkCallBack() {

										@Override
										public void onUpdateOk() {
											iv_head_portrait
													.setImageBitmap(photo);
											try {
												userInfo.put("userImgUrl",
														json.getString("img"));
												SPUtil.saveLoginUserJson(user);
												// Only the name and avatar updates set RESULT_OK, so
												// the caller sees a change reported only for those
												// two fields.
												setResult(RESULT_OK);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				UploadDowloadUtil.uploadBitmap(responseListener, photo);
				break;
			case requestCodeSAl:
				List<String> selectImages = data
						.getStringArrayListExtra("selectImages");
				data.getStringArrayListExtra("selectedBuckets");
				// Defaults to 0 when the selector returns no position.
				lastPosition = data.getIntExtra("lastPosition", 0);
				BSHResponseListener responseListener2 = new BSHResponseListener(
						this, true) {
					@Override
					public void onResultOk(JSONArray result) {
						super.onResultOk(result);
						albumAdd(result);
					}
				};
				// Uploads every selected file path; the response array of stored images is passed
				// to albumAdd to attach them to the album.
				UploadDowloadUtil.uploadFile(responseListener2, selectImages);
				break;
			// Each text case sends the edited "text" extra under that field's server key and shows
			// it in the matching row after success.
			case rcName:
				updateInfo("userName", data.getStringExtra("text"),
						new UpdateOkCallBack() {

							@Override
							public void onUpdateOk() {
								tv_name.setText(data.getStringExtra("text"));
								setResult(RESULT_OK);
							}
						});
				break;
			case rcPlace:
				updateInfo("address", data.getStringExtra("text"),
						new UpdateOkCallBack() {

							@Override
							public void onUpdateOk() {
								tv_place.setText(data.getStringExtra("text"));
							}
						});
				break;
			case rcIndustry:
				updateInfo("industry", data.getStringExtra("text"),
						new UpdateOkCallBack() {

							@Override
							public void onUpdateOk() {
								tv_industry.setText(data.getStringExtra("text"));
							}
						});
				break;
			case rcCompany:
				updateInfo("company", data.getStringExtra("text"),
						new UpdateOkCallBack() {

							@Override
							public void onUpdateOk() {
								tv_company.setText(data.getStringExtra("text"));
							}
						});
				break;
			case rcPosition:
				updateInfo("title", data.getStringExtra("text"),
						new UpdateOkCallBack() {

							@Override
							public void onUpdateOk() {
								tv_position.setText(data.getStringExtra("text"));
							}
						});
				break;
			case rcIntroduction:
				updateInfo("signature", data.getStringExtra("text"),
						new UpdateOkCallBack() {

							@Override
							public void onUpdateOk() {
								tv_introduction.setText(data
										.getStringExtra("text"));
							}
						});
				break;
			}
	}

	/**
	 * Collects each uploaded image's "id" into [{"id":...}] and posts it to the album-add
	 * endpoint. On success it reloads the login user and rebuilds the whole screen from the fresh
	 * JSON. An entry without an id is logged and skipped, so the others are still sent.
	 */
	public void albumAdd(JSONArray ja) {
		JSONArray ids = new JSONArray();
		int l = ja.length();
		for (int i = 0; i < l; i++) {
			try {
				JSONObject json = new JSONObject();
				json.put("id", ja.getJSONObject(i).getLong("id"));
				ids.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		BSHResponseListener responseListener2 = new BSHResponseListener(this,
				true) {
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				BsDataRequestUtil.loadLoginUser(new BsDataRequestUtil.LoadOkCallBack() {

					@Override
					public void onLoadOk(JSONObject json) {
						// Both references are replaced together so that userInfo keeps pointing
						// inside the current user.
						user = json; userInfo = json.optJSONObject("userInfo");
						showInfo(json);
					}
				}, AppUtil.mLoginId);
			}
		};
		JSONObject json = new JSONObject();
		try {
			json.put("imageId", ids);
			HttpRequestUtil
					.getInstance(BsUpdateInfoActivity.this)
					.post(BsHttpUrls.BS_ALBUM_ADD,
							json, responseListener2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts {key: value}. Only on server success does it copy the pair into the cached user, save
	 * it, and call uoc, so the screen never shows a value the server rejected.
	 */
	private void updateInfo(final String key, final String value,
			final UpdateOkCallBack uoc) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
			BSHResponseListener responseListener = new BSHResponseListener(
					this, true) {

				@Override
				public void onResultOk(JSONObject result) {
					super.onResultOk(result);
					try {
						userInfo.put(key, value);
						SPUtil.saveLoginUserJson(user);
						uoc.onUpdateOk();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			updateInfo(json, responseListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the application context for the request; the response is delivered through the listener
	 * passed in.
	 */
	private static void updateInfo(JSONObject json,
			BasicResponseListenner responseListener) {
		HttpRequestUtil.getInstance(BsApplication.context).post(
				BsHttpUrls.BS_UPDATE_INFO, json,
				responseListener);
	}

	/**
	 * Called after a successful update, once the cached user has been saved.
	 */
	private interface UpdateOkCallBack {
		public void onUpdateOk();
	}
}
