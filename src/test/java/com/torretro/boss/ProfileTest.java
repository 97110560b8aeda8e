/*
 * Covers the profile, the settings and the My tab, mostly by handing screens their results.
 * Robolectric only records started intents, so each test launches the started screen from the
 * recorded intent and feeds its result back with answer. Edits are judged finished when the saved
 * login user JSON holds the new value, which the app writes only after the server accepted it. For
 * photos, a fake media store lists one green JPEG and the crop step receives a solid red bitmap.
 * Grid cells are only reachable after cell forces a layout pass.
 */
package com.torretro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import backend.Store;

import com.ab.activity.AbActivity;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.config.Constants;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.BsMyCollectActivity;
import com.torretro.boss.ui.activity.BsMyReleaseActivity;
import com.torretro.boss.ui.activity.BsSystemSettingActivity;
import com.torretro.boss.ui.activity.BsTextUpdateActivity;
import com.torretro.boss.ui.activity.BsUpdateInfoActivity;
import com.torretro.boss.ui.activity.BsUpdatePasswordActivity;
import com.torretro.boss.ui.activity.ManageAssociationsActivity;
import com.torretro.boss.ui.activity.SelectPhonePhotoActivity;
import com.torretro.boss.ui.activity.SystemMsgActivity;
import com.torretro.boss.ui.activity.VcardActivity;
import com.torretro.boss.ui.activity.WebViewActivity;
import com.torretro.boss.utils.JpushUtil;
import com.torretro.boss.utils.SPUtil;

/** Issue 8, jobs 7, 8 and 10: the profile, the settings and the My tab. */
public class ProfileTest extends AppTestCase {

	/** Gives the screen's request for a result back with what the started screen answered. */
	static void answer(Activity from, Intent request, Activity started) {
		// Passes the started screen's result code and data to the caller as if the framework had
		// delivered them; without this, onActivityResult never runs.
		shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** The button a screen adds at the right of its title bar (save, done, mark all read). */
	static View rightButton(AbActivity a) {
		// Takes the title bar's first right-hand child, so it assumes the screen added exactly one
		// view there.
		return a.getTitleBar().getRightLayout().getChildAt(0);
	}

	/** Taps a text row of the profile, types the text into BsTextUpdateActivity, saves it and hands it back. */
	static void typeRow(BsUpdateInfoActivity info, int row, String value) {
		// The order matters: click, read the recorded intent, launch the editor from it, type and
		// save, then answer so the profile gets the text.
		click(info, row);
		Intent request = nextStarted(info);
		BsTextUpdateActivity edit = launch(BsTextUpdateActivity.class, request);
		type(edit, R.id.et_text, value);
		rightButton(edit).performClick();
		assertTrue(edit.isFinishing());
		answer(info, request, edit);
	}

	/** Edits one text row and waits until the app saved what the server took. */
	static void editRow(BsUpdateInfoActivity info, int row, String key, String value) {
		typeRow(info, row, value);
		// Waiting on the saved JSON, not on the screen, makes sure the server accepted the value
		// before the next row is edited.
		waitForSaved(key, value);
	}

	/** Waits until the saved user JSON has the value, which the app writes once the server took it. */
	static void waitForSaved(final String key, final String value) {
		waitFor(key + " saved", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return value.equals(SPUtil.getLoginUserJson().getJSONObject("userInfo").getString(key));
			}
		});
	}

	static BsUpdateInfoActivity openProfile(BsMainActivity main) {
		AccountTest.myTab(main).findViewById(R.id.tv_update_info).performClick();
		return follow(main, BsUpdateInfoActivity.class);
	}

	@Test
	public void eachTextRowIsEditedAndTheMyTabShowsTheNewName() throws Exception {
		BsMainActivity main = login("13700000001", "pass1234", "老名字");
		View my = AccountTest.myTab(main);
		assertEquals("老名字", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
		my.findViewById(R.id.tv_update_info).performClick();
		Intent request = nextStarted(main);
		// The profile is launched from main's own request so that finishing it can later be
		// answered back to main, which updates the My tab name.
		BsUpdateInfoActivity info = launch(BsUpdateInfoActivity.class, request);
		editRow(info, R.id.ll_name, "userName", "新名字");
		editRow(info, R.id.ll_place, "address", "上海");
		editRow(info, R.id.ll_industry, "industry", "物流");
		editRow(info, R.id.ll_company, "company", "远航公司");
		editRow(info, R.id.ll_position, "title", "经理");
		editRow(info, R.id.ll_introduction, "signature", "做事认真");
		JSONObject user = be.store.userByLoginName("13700000001");
		assertEquals("新名字", user.getString("userName"));
		assertEquals("上海", user.getString("address"));
		assertEquals("物流", user.getString("industry"));
		assertEquals("远航公司", user.getString("company"));
		assertEquals("经理", user.getString("title"));
		assertEquals("做事认真", user.getString("signature"));
		assertEquals("新名字", text(info, R.id.tv_name));
		assertEquals("上海", text(info, R.id.tv_place));
		assertEquals("物流", text(info, R.id.tv_industry));
		assertEquals("远航公司", text(info, R.id.tv_company));
		assertEquals("经理", text(info, R.id.tv_position));
		assertEquals("做事认真", text(info, R.id.tv_introduction));
		assertEquals("做事认真", SPUtil.getLoginUserJson().getJSONObject("userInfo").getString("signature"));
		// A single space counts as blank: a toast refuses it, and the shown and saved names stay
		// as they were.
		typeRow(info, R.id.ll_name, " ");
		waitForToast("姓名不能为空");
		assertEquals("新名字", text(info, R.id.tv_name));
		assertEquals("新名字", SPUtil.getLoginUserJson().getJSONObject("userInfo").getString("userName"));
		info.finish();
		answer(main, request, info);
		assertEquals("新名字", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void thePhoneIsHiddenAndShownAgain() throws Exception {
		BsMainActivity main = login("13700000002", "pass1234", "隐私");
		BsUpdateInfoActivity info = openProfile(main);
		final JSONObject user = be.store.userByLoginName("13700000002");
		// Unchecked means the phone is shown; checking saves viewPhone 0 and unchecking saves 1,
		// which the saved JSON holds as the text "0" or "1".
		CheckBox secrecy = (CheckBox) info.findViewById(R.id.cb_phone_secrecy);
		assertFalse(secrecy.isChecked());
		secrecy.performClick();
		waitForSaved("viewPhone", "0");
		assertEquals(0, user.getInt("viewPhone"));
		assertTrue(secrecy.isChecked());
		secrecy.performClick();
		waitForSaved("viewPhone", "1");
		assertEquals(1, user.getInt("viewPhone"));
		assertFalse(secrecy.isChecked());
	}

	/** The item of the list dialog the activity shows. */
	static void chooseInDialog(FragmentActivity a, int position) {
		// Clicks the dialog list item by position; the position also serves as the item id and no
		// row view is passed.
		ListView lv = (ListView) AccountTest.dialog(a).findViewById(R.id.lv_selections);
		lv.performItemClick(null, position, position);
	}

	/**
	 * Makes a 24 by 24 bitmap filled with one colour, so any pixel, including the centre, has that
	 * colour.
	 */
	static Bitmap solid(int color) {
		Bitmap b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void aNewAvatarIsPickedCroppedUploadedAndShownOnTheMyTab() throws Exception {
		BsMainActivity main = login("13700000003", "pass1234", "头像");
		final View my = AccountTest.myTab(main);
		my.findViewById(R.id.tv_update_info).performClick();
		Intent request = nextStarted(main);
		BsUpdateInfoActivity info = launch(BsUpdateInfoActivity.class, request);
		click(info, R.id.ll_head_portrait);
		// Choice 1 of the avatar dialog starts ACTION_PICK, and the picked URI is passed on to a
		// crop intent.
		chooseInDialog(info, 1);
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = nextStarted(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The folder at SAVE_FILE_PATH must exist by the time the crop result is handled.
		new File(Constants.SAVE_FILE_PATH).mkdirs();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.RED)));
		final JSONObject user = be.store.userByLoginName("13700000003");
		// Done only when the server holds a non-empty image URL and the saved user JSON has the
		// same one.
		waitFor("the avatar saved", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String url = user.getString("userImgUrl");
				return !url.isEmpty() && url.equals(SPUtil.getLoginUserJson().getJSONObject("userInfo").getString("userImgUrl"));
			}
		});
		info.finish();
		answer(main, request, info);
		waitFor("the avatar on the My tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The image loads asynchronously, so the check polls until the view holds a
				// bitmap.
				Drawable d = ((ImageView) my.findViewById(R.id.iv_photo)).getDrawable();
				if (!(d instanceof BitmapDrawable))
					return false;
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				// The centre pixel must be mostly red, with red above 200 and green and blue below
				// 60, leaving room for compression and scaling.
				return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
			}
		});
	}

	/** A photo taken with the phone's camera, listed by the phone's media store. */
	static void phonePhoto() throws Exception {
		// Writes a 24 by 24 green JPEG at quality 90 into the app's external files folder.
		final File f = new File(app().getExternalFilesDir(null), "IMG_0001.jpg");
		FileOutputStream out = new FileOutputStream(f);
		solid(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Every query answers one row built from the requested columns: _ID 1, DATA the file path,
		// BUCKET_ID 100, bucket name Camera, and the file length for any other column.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FakeMediaStore() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(projection);
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String col = projection[i];
					row[i] = col.equals(MediaStore.Images.Media._ID) ? "1" : col.equals(MediaStore.Images.Media.DATA)
							? f.getAbsolutePath() : col.equals(MediaStore.Images.Media.BUCKET_ID) ? "100"
							: col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : (Object) f.length();
				}
				c.addRow(row);
				return c;
			}

			@Override
			public String getType(Uri uri) {
				// Every URI reports the JPEG type, matching the file written above.
				return "image/jpeg";
			}
		});
	}

	@Test
	public void albumPhotosAreAddedFromThePhoneAndDeletedByLongPress() throws Exception {
		phonePhoto();
		BsMainActivity main = login("13700000004", "pass1234", "相册");
		final BsUpdateInfoActivity info = openProfile(main);
		final GridView grid = (GridView) info.findViewById(R.id.ngv_imgs);
		// With no photos the grid has a single cell, and tapping it opens the phone photo picker.
		assertEquals(1, grid.getAdapter().getCount());
		cell(grid, 0).performClick();
		Intent request = nextStarted(info);
		SelectPhonePhotoActivity select = launch(SelectPhonePhotoActivity.class, request);
		ListView buckets = (ListView) select.findViewById(R.id.listView);
		// Picks the first bucket, then its first photo, and confirms with the title bar button
		// before answering back.
		buckets.performItemClick(null, 0, 0);
		GridView photos = (GridView) select.findViewById(R.id.gridview);
		photos.performItemClick(null, 0, 0);
		rightButton(select).performClick();
		answer(info, request, select);
		final long me = be.store.userByLoginName("13700000004").getLong("id");
		waitFor("the photo in the album", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		// Both the server table and the saved imageList must now hold exactly one photo.
		assertEquals(1, be.store.table(Store.USER_IMAGE).where("userId", me).size());
		assertEquals(1, SPUtil.getLoginUserJson().getJSONArray("imageList").length());
		// Cell 0 is now the photo; a long press and choice 0 delete it.
		cell(grid, 0).performLongClick();
		chooseInDialog(info, 0);
		waitFor("the photo gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		assertEquals(0, be.store.table(Store.USER_IMAGE).where("userId", me).size());
		// The saved user JSON is reloaded after the delete, so it is polled until its imageList is
		// empty.
		waitFor("the saved user reloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return SPUtil.getLoginUserJson().getJSONArray("imageList").length() == 0;
			}
		});
		// A name edit afterwards still reaches both the server and the saved JSON.
		editRow(info, R.id.ll_name, "userName", "改名后");
	}

	/** The image of the grid's cell at the position, laid out. */
	static View cell(GridView grid, int position) {
		// GridView creates its child views only in a layout pass, so it is measured 1080 wide and
		// at most 1920 high and laid out before getChildAt.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 1080, grid.getMeasuredHeight());
		return grid.getChildAt(position).findViewById(R.id.iv_image);
	}

	@Test
	public void settingsKeepSoundAndVibrateAndOpenTheirPages() {
		BsMainActivity main = login("13700000005", "pass1234", "设置");
		View my = AccountTest.myTab(main);
		my.findViewById(R.id.tv_system_setting).performClick();
		BsSystemSettingActivity settings = follow(main, BsSystemSettingActivity.class);
		assertEquals("V1.0", text(settings, R.id.tv_version));
		assertFalse(((CheckBox) settings.findViewById(R.id.cb_sound)).isChecked());
		// Sound starts off. Turning sound and shake on gives -1, the value of
		// Notification.DEFAULT_ALL. Turning sound off again leaves DEFAULT_VIBRATE.
		click(settings, R.id.cb_sound);
		click(settings, R.id.cb_shake);
		assertEquals(-1, JpushUtil.getSoundShake());
		click(settings, R.id.cb_sound);
		assertEquals(Notification.DEFAULT_VIBRATE, JpushUtil.getSoundShake());
		click(settings, R.id.bt_about);
		// Each page opens WebViewActivity, which loads its BsHttpUrls address in the web view.
		WebViewActivity about = follow(settings, WebViewActivity.class);
		assertEquals("关于群宝", ((TextView) about.getTitleBar().getTitleTextLayout().getChildAt(0)).getText().toString());
		assertEquals(BsHttpUrls.BS_ABOUT, shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
		click(settings, R.id.bt_contact_we);
		WebViewActivity contact = follow(settings, WebViewActivity.class);
		assertEquals(BsHttpUrls.BS_CONTACT_WE, shadowOf((WebView) contact.findViewById(R.id.webView)).getLastLoadedUrl());
		settings.finish();

		// Reopening the screen shows both choices kept: sound off, shake on.
		my.findViewById(R.id.tv_system_setting).performClick();
		BsSystemSettingActivity again = follow(main, BsSystemSettingActivity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.cb_sound)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_shake)).isChecked());
	}

	@Test
	public void eachRowOfTheMyTabOpensItsScreen() throws Exception {
		BsMainActivity main = login("13700000006", "pass1234", "我的");
		View my = AccountTest.myTab(main);
		assertEquals("我的", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
		// A user who manages no team does not see the manage row.
		assertEquals(View.GONE, my.findViewById(R.id.ll_association_manage).getVisibility());
		int[] rows = { R.id.tv_update_password, R.id.tv_update_info, R.id.tv_my_collect, R.id.tv_my_relese,
				R.id.tv_system_msg, R.id.tv_system_setting, R.id.ll_info_photo };
		Class<?>[] screens = { BsUpdatePasswordActivity.class, BsUpdateInfoActivity.class, BsMyCollectActivity.class,
				BsMyReleaseActivity.class, SystemMsgActivity.class, BsSystemSettingActivity.class, VcardActivity.class };
		// Only the started intent's component is compared; none of these screens is launched.
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			Intent next = nextStarted(main);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void theManageRowShowsForAUserWhoManagesATeam() {
		BsMainActivity main = login("13700000007", "pass1234", "会长");
		AssociationSteps.createAssociation(be, main, "物流商会");
		final View my = AccountTest.myTab(main);
		// After the team is created, the My tab shows the manage row once it refreshes, so
		// visibility is polled.
		waitFor("the manage row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return my.findViewById(R.id.ll_association_manage).getVisibility() == View.VISIBLE;
			}
		});
		my.findViewById(R.id.tv_association_manage).performClick();
		assertEquals(ManageAssociationsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}
}
