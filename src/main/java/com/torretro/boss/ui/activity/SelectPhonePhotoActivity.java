/*
 * Lets the user pick up to MAX_COUNT pictures from the device's media store. loadBuckets, run from
 * initData, groups image rows by album; tapping an album opens a grid of its images, and toggle
 * keeps each ImageItem's isSelected flag, the selectImages path list and the selectedBuckets album
 * ids in step. The launcher passes the previous paths, album ids and position as extras under the
 * field names. initData must run before initCommonLayout, because the adapters and the done
 * button's count read the loaded albums and lists.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.photo.ImageBucket;
import com.torretro.boss.photo.ImageItem;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册多选图片：先列出相册，点开一个相册后勾选图片，"完成"时返回
 * selectImages(图片路径)、selectedBuckets(有选中图片的相册id)、lastPosition(最后打开的相册位置)。
 */
public class SelectPhonePhotoActivity extends WskCommonActivity {

	/** 最多可选的图片数 */
	public static final int MAX_COUNT = 9;

	/**
	 * Image file paths in the order they were picked. toggle refuses additions once the size
	 * reaches MAX_COUNT.
	 */
	private ArrayList<String> selectImages;
	/**
	 * Ids of albums that hold at least one selected image, always rebuilt whole by
	 * updateSelectedBuckets.
	 */
	private ArrayList<String> selectedBuckets;
	/**
	 * Index in buckets of the album opened last, used to scroll the album list back to it on the
	 * next visit.
	 */
	private int lastPosition;

	private ListView listView;
	private GridView gridview;
	private Button btDone;

	/**
	 * Albums in the order their first image appears in the newest-first query, so the album with
	 * the latest image comes first.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private BucketAdapter bucketAdapter;
	private ImageAdapter imageAdapter;

	/**
	 * @param selected     已选的图片路径，可为null
	 * @param buckets      上次返回的selectedBuckets，可为null
	 * @param lastPosition 上次返回的lastPosition
	 */
	public static void selectPhonePhoto(Activity activity, ArrayList<String> selected, ArrayList<String> buckets,
			int lastPosition, int requestCode) {
		Intent intent = new Intent(activity, SelectPhonePhotoActivity.class);
		intent.putStringArrayListExtra("selectImages", selected);
		intent.putStringArrayListExtra("selectedBuckets", buckets);
		intent.putExtra("lastPosition", lastPosition);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void initData() {
		// Starts empty when no earlier selection came in, so contains, add and size below never
		// see null.
		if (selectImages == null) {
			selectImages = new ArrayList<String>();
		}
		if (selectedBuckets == null) {
			selectedBuckets = new ArrayList<String>();
		}
		loadBuckets();
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_select_phone_photo);
		getTitleBar().setTitleText("相册");
		getTitleBar().getRightLayout().removeAllViews();
		getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
		// The text is filled by showSelectedCount further down, so the button starts out empty.
		btDone = createRightButton("");
		setClick(btDone);
		getTitleBar().getRightLayout().addView(btDone);
		getTitleBar().setLogoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Needs btDone, so it must stay after createRightButton.
		showSelectedCount();

		listView.setAdapter(bucketAdapter = new BucketAdapter());
		// The bounds check ignores a stale position, for example 5 when the device now has only 3
		// albums.
		if (lastPosition >= 0 && lastPosition < buckets.size()) {
			listView.setSelection(lastPosition);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lastPosition = position;
				showBucket(buckets.get(position));
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(imageAdapter.getItem(position));
			}
		});
	}

	/**
	 * 按相册分组读取手机里的图片，新的在前
	 */
	private void loadBuckets() {
		// The column order here fixes the cursor indexes used below: 0 id, 1 path, 2 album id, 3
		// album name, 4 size.
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.SIZE };
		// LinkedHashMap keeps albums in first-seen order; with the descending date sort, the album
		// holding the newest image comes first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					// Rows without a file path are skipped, so every album's items all have a path
					// for thumbnails.
					if (path == null) {
						continue;
					}
					String bucketId = cursor.getString(2);
					ImageBucket bucket = map.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.id = bucketId;
						bucket.bucketName = cursor.getString(3);
						bucket.imageList = new ArrayList<ImageItem>();
						map.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(0);
					item.imagePath = path;
					item.size = cursor.getInt(4);
					// Marks images chosen on an earlier visit, matched by path.
					item.isSelected = selectImages.contains(path);
					bucket.imageList.add(item);
					// Kept equal to the list size after every add.
					bucket.count = bucket.imageList.size();
				}
			} finally {
				cursor.close();
			}
		}
		// Albums are only created when a row is added to them, so each has at least one image and
		// BucketAdapter can always read imageList.get(0).
		buckets.addAll(map.values());
		// Rebuilds the album ids from the restored selections, so the album list marks them when
		// first shown.
		updateSelectedBuckets();
	}

	private void showBucket(ImageBucket bucket) {
		getTitleBar().setTitleText(bucket.bucketName);
		gridview.setAdapter(imageAdapter = new ImageAdapter(bucket.imageList));
		listView.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
	}

	private void toggle(ImageItem item) {
		// Deselecting always works. Selecting is refused with a toast once MAX_COUNT paths are
		// held, so a tenth tap with 9 selected changes nothing.
		if (item.isSelected) {
			item.isSelected = false;
			selectImages.remove(item.imagePath);
		} else if (selectImages.size() >= MAX_COUNT) {
			ToastUtil.shortToast("最多只能选择" + MAX_COUNT + "张图片");
			return;
		} else {
			item.isSelected = true;
			selectImages.add(item.imagePath);
		}
		// Recomputing over all albums keeps the album marks right after either an add or a
		// removal.
		updateSelectedBuckets();
		imageAdapter.notifyDataSetChanged();
		showSelectedCount();
	}

	private void updateSelectedBuckets() {
		// Cleared first so the list is rebuilt, not appended to. Each album is added once because
		// the inner loop stops at its first selected image.
		selectedBuckets.clear();
		for (ImageBucket bucket : buckets) {
			for (ImageItem item : bucket.imageList) {
				if (item.isSelected) {
					selectedBuckets.add(bucket.id);
					break;
				}
			}
		}
	}

	private void showSelectedCount() {
		// With three images selected this reads 完成(3/9).
		btDone.setText("完成(" + selectImages.size() + "/" + MAX_COUNT + ")");
	}

	@Override
	public void onBackPressed() {
		// While a grid is open, back returns to the album list instead of leaving, and
		// notifyDataSetChanged refreshes the album marks that toggle may have changed.
		if (gridview.getVisibility() == View.VISIBLE) {
			gridview.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			getTitleBar().setTitleText("相册");
			bucketAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btDone) {
			// Only this path sets a result with data. Leaving with back ends with the default
			// cancelled result and no extras.
			Intent data = new Intent();
			data.putStringArrayListExtra("selectImages", selectImages);
			data.putStringArrayListExtra("selectedBuckets", selectedBuckets);
			data.putExtra("lastPosition", lastPosition);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public ImageBucket getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Every field of a reused view is set again below, including hiding
			// the mark, so nothing stale carries over.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
			}
			ImageBucket bucket = getItem(position);
			ImageUtil.load("file://" + bucket.imageList.get(0).imagePath, (ImageView) convertView.findViewById(R.id.image));
			((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText("(" + bucket.count + ")");
			convertView.findViewById(R.id.iv_has_selected).setVisibility(
					selectedBuckets.contains(bucket.id) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		private List<ImageItem> items;

		/**
		 * Keeps the album's own imageList, not a copy, so the flag changes made by toggle show
		 * after notifyDataSetChanged.
		 */
		ImageAdapter(List<ImageItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = getItem(position);
			ImageUtil.load("file://" + item.imagePath, (ImageView) convertView.findViewById(R.id.image));
			// The mark is set in both directions because convert views are reused.
			convertView.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
