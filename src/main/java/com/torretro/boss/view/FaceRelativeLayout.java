/*
 * Builds a chat input bar that switches between typing, an emoji panel, an attachment panel and a
 * hold-to-talk voice button, and hands what the user produces to an FRLListener. Clicks go to
 * onClick, which toggles the panels and the soft keyboard so only one input surface shows at a
 * time. Emoji pages are built once, on first opening, from FaceConversionUtil's shared key list
 * and map, and a picked key is inserted into the text as an image span. Touches on the record
 * button drive startRecord and stopRecord, which share mRecorder, recordPath, recordStart and
 * recordCancel. Meanwhile a main-thread Handler polls the recorder's amplitude to update the
 * popup's volume icon.
 */
package com.torretro.boss.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.Constants;
import com.torretro.boss.utils.FaceConversionUtil;
import com.torretro.boss.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏：文字、表情面板、按住录音、图片和拍照。子视图来自custom_facerelativelayout。
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {

	/** 每页表情数，每页最后再放一个删除键 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Seven columns hold twenty faces plus the delete cell, 21 cells in all, so each page fills
	 * exactly three rows.
	 */
	private static final int COLUMNS = 7;
	/** 录音少于这个时长(毫秒)不发送 */
	private static final int MIN_RECORD_TIME = 1000;

	/**
	 * Eight volume icons, indexed by the recorder's amplitude scaled into 0..7 in volumeUpdater.
	 */
	private static final int[] VOLUMES = { R.drawable.record_volum1, R.drawable.record_volum2,
			R.drawable.record_volum3, R.drawable.record_volum4, R.drawable.record_volum5,
			R.drawable.record_volum6, R.drawable.record_volum7, R.drawable.record_volum8 };

	private Button btn_check, btn_face, btn_up, chat_send_btn, rb_record;
	private EditText et_msg;
	private View ll_facechoose, ll_up;
	private ViewPager vp_contains;
	private ImageView iv_pic, iv_camera;

	private FRLListener mListener;
	/**
	 * True while rb_record is shown in place of et_msg; btn_check toggles it.
	 */
	private boolean recordMode;

	/**
	 * Non-null only between a successful startRecord and the next stopRecord, so the volume poller
	 * and the ACTION_MOVE branch use it to mean "recording now".
	 */
	private MediaRecorder mRecorder;
	private String recordPath;
	/**
	 * Elapsed-realtime start of the current recording, used to get its length for the
	 * short-recording check and the reported seconds.
	 */
	private long recordStart;
	/**
	 * Set while the finger is dragged above the button; read on ACTION_UP to discard the
	 * recording.
	 */
	private boolean recordCancel;
	private PopupWindow recordWindow;
	/**
	 * These popup views stay null until showRecordWindow first inflates the popup.
	 */
	private ImageView iv_record_main, iv_record_volume;
	private TextView tv_recording_msg;
	/**
	 * Bound to the main looper so the poller's icon updates run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable volumeUpdater = new Runnable() {
		@Override
		public void run() {
			if (mRecorder != null) {
				// getMaxAmplitude gives the peak since the last call, at most 32767, so the result
				// falls in 0..7. For example, 16384 * 8 / 32768 = 4 selects the fifth icon; the
				// clamp keeps the index in range anyway.
				int level = mRecorder.getMaxAmplitude() * VOLUMES.length / 32768;
				iv_record_volume.setImageResource(VOLUMES[Math.max(0, Math.min(VOLUMES.length - 1, level))]);
				// Reschedules itself every 100 ms until stopRecord removes it or mRecorder becomes
				// null.
				mHandler.postDelayed(this, 100);
			}
		}
	};

	public FaceRelativeLayout(Context context) {
		super(context);
		init();
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflates with attachToRoot true so the layout's children become children of this view;
		// every findViewById below depends on that.
		LayoutInflater.from(getContext()).inflate(R.layout.custom_facerelativelayout, this, true);
		btn_check = (Button) findViewById(R.id.btn_check);
		btn_face = (Button) findViewById(R.id.btn_face);
		btn_up = (Button) findViewById(R.id.btn_up);
		chat_send_btn = (Button) findViewById(R.id.chat_send_btn);
		rb_record = (Button) findViewById(R.id.rb_record);
		et_msg = (EditText) findViewById(R.id.et_msg);
		ll_facechoose = findViewById(R.id.ll_facechoose);
		ll_up = findViewById(R.id.ll_up);
		vp_contains = (ViewPager) findViewById(R.id.vp_contains);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);

		btn_check.setOnClickListener(this);
		btn_face.setOnClickListener(this);
		btn_up.setOnClickListener(this);
		chat_send_btn.setOnClickListener(this);
		et_msg.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		// Focusing the text box closes any open panel so it does not sit under the keyboard.
		et_msg.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hidePanels();
				}
			}
		});
		rb_record.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Delegated so that the whole down, move and up sequence reaches onRecordTouch.
				return onRecordTouch(event);
			}
		});
	}

	public void setSendListener(FRLListener listener) {
		this.mListener = listener;
	}

	/**
	 * 收起打开着的表情或图片面板
	 *
	 * @return 有面板被收起时为true
	 */
	public boolean hideFaceView() {
		// Visibility is read before hidePanels so the result reports whether anything was open;
		// hiding happens either way.
		boolean shown = ll_facechoose.getVisibility() == VISIBLE || ll_up.getVisibility() == VISIBLE;
		hidePanels();
		return shown;
	}

	private void hidePanels() {
		ll_facechoose.setVisibility(GONE);
		ll_up.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check:
			setRecordMode(!recordMode);
			break;
		case R.id.btn_face:
			// A second click on the face button closes the panel. Otherwise the bar leaves voice
			// mode, since faces go into et_msg, hides the keyboard, builds the pages if needed and
			// swaps the attachment panel out.
			if (ll_facechoose.getVisibility() == VISIBLE) {
				hidePanels();
			} else {
				setRecordMode(false);
				hideInput();
				initFacePages();
				ll_up.setVisibility(GONE);
				ll_facechoose.setVisibility(VISIBLE);
			}
			break;
		case R.id.btn_up:
			if (ll_up.getVisibility() == VISIBLE) {
				hidePanels();
			} else {
				hideInput();
				ll_facechoose.setVisibility(GONE);
				ll_up.setVisibility(VISIBLE);
			}
			break;
		case R.id.chat_send_btn:
			if (mListener != null) {
				// Passes the EditText itself; reading and clearing its text is left to the
				// listener.
				mListener.sendText(et_msg);
			}
			break;
		case R.id.et_msg:
			hidePanels();
			break;
		case R.id.iv_pic:
			hidePanels();
			if (mListener != null) {
				mListener.toSelectImg();
			}
			break;
		case R.id.iv_camera:
			hidePanels();
			if (mListener != null) {
				mListener.toCamera();
			}
			break;
		}
	}

	/**
	 * 语音模式显示"按住 说话"，文字模式显示输入框
	 */
	private void setRecordMode(boolean record) {
		// Entering voice mode hides the panels and the keyboard; leaving it only shows the text
		// field and does not reopen the keyboard.
		recordMode = record;
		if (record) {
			hidePanels();
			hideInput();
		}
		et_msg.setVisibility(record ? GONE : VISIBLE);
		rb_record.setVisibility(record ? VISIBLE : GONE);
		btn_check.setText(record ? "键盘" : "语音");
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses et_msg's window token, which works while the view is attached, whether or not it
		// has focus.
		imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
	}

	// ---------------- 表情 ----------------

	private void initFacePages() {
		// Pages are built only once; once the ViewPager has an adapter, later openings reuse it.
		if (vp_contains.getAdapter() != null) {
			return;
		}
		FaceConversionUtil fcu = FaceConversionUtil.getInstace();
		// Called on the shared instance before its emojiList and emojiMap are read here and in
		// getFaceRes.
		fcu.getFileText(getContext());
		final List<GridView> pages = new ArrayList<GridView>();
		List<String> keys = fcu.emojiList;
		// Splits the keys into pages of PAGE_SIZE. For 45 keys the pages hold 20, 20 and 5 keys,
		// each followed by a delete cell. An empty list gives no pages.
		for (int start = 0; start < keys.size(); start += PAGE_SIZE) {
			// Each page keeps its own subList view, so its click listener maps a position to the
			// right key.
			final List<String> pageKeys = keys.subList(start, Math.min(start + PAGE_SIZE, keys.size()));
			GridView gv = new GridView(getContext());
			gv.setNumColumns(COLUMNS);
			gv.setAdapter(new FaceAdapter(pageKeys));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions past the page's keys can only be the trailing delete cell added by
					// FaceAdapter.
					if (position < pageKeys.size()) {
						insertFace(pageKeys.get(position));
					} else {
						deleteBeforeCursor();
					}
				}
			});
			pages.add(gv);
		}
		vp_contains.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity is the right
				// comparison.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private int getFaceRes(String key) {
		String name = FaceConversionUtil.getInstace().emojiMap.get(key);
		// Yields 0 when the key has no mapping or no drawable has that name; insertFace treats 0
		// as nothing to insert.
		return name == null ? 0 : getResources().getIdentifier(name, "drawable", getContext().getPackageName());
	}

	/**
	 * 在光标处插入表情名，显示为表情图片
	 */
	private void insertFace(String key) {
		int resId = getFaceRes(key);
		if (resId == 0) {
			return;
		}
		Drawable d = getResources().getDrawable(resId);
		// Scales the image to 1.3 times the text size; 20 px text gives a 26 px square.
		int size = (int) (et_msg.getTextSize() * 1.3f);
		d.setBounds(0, 0, size, size);
		SpannableString ss = new SpannableString(key);
		// The span covers the key text itself, so the text still holds the key and
		// deleteBeforeCursor can recognise it.
		ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Selection offsets are -1 when there is no selection, so they are clamped to 0. The min
		// and max handle a selection made backwards, and the key replaces any selected text.
		int start = Math.max(et_msg.getSelectionStart(), 0);
		int end = Math.max(et_msg.getSelectionEnd(), 0);
		et_msg.getText().replace(Math.min(start, end), Math.max(start, end), ss);
	}

	/**
	 * 删除光标前的一个表情(整个"[xx]")或一个字
	 */
	private void deleteBeforeCursor() {
		Editable text = et_msg.getText();
		// Works from the selection start, so with a selection the character or face just before it
		// is removed.
		int end = et_msg.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		// A closing bracket may end a face key. The code finds the nearest '[' before it and, if
		// the bracketed text is a known key, widens the range to delete the key whole; otherwise
		// only the bracket goes.
		if (text.charAt(end - 1) == ']') {
			int open = text.toString().lastIndexOf('[', end - 1);
			if (open >= 0 && FaceConversionUtil.getInstace().emojiMap.containsKey(text.subSequence(open, end).toString())) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	private class FaceAdapter extends BaseAdapter {

		private List<String> keys;

		FaceAdapter(List<String> keys) {
			this.keys = keys;
		}

		@Override
		public int getCount() {
			// One extra cell for the delete button after the page's keys.
			return keys.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < keys.size() ? keys.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells are reused, and the image is set on every call so a reused cell
				// never keeps an old face.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.item_iv_face);
			if (position < keys.size()) {
				iv.setImageResource(getFaceRes(keys.get(position)));
			} else {
				iv.setImageResource(R.drawable.aio_face_delete);
			}
			return convertView;
		}
	}

	// ---------------- 录音 ----------------

	private boolean onRecordTouch(MotionEvent event) {
		// Returning true for every action keeps the gesture on this button, so move and up events
		// keep arriving.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rb_record.setPressed(true);
			rb_record.setText("松开 结束");
			startRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRecorder != null) {
				// Cancel mode turns on once the finger is more than one button height above the
				// button's top, and turns off again when it moves back down.
				setRecordCancel(event.getY() < -rb_record.getHeight());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			rb_record.setPressed(false);
			rb_record.setText("按住 说话");
			// A system cancel of the gesture is treated like a deliberate cancel.
			stopRecord(event.getAction() == MotionEvent.ACTION_CANCEL || recordCancel);
			break;
		}
		return true;
	}

	private void startRecord() {
		// Recordings go under Constants.BS_RECORD on external storage, one AMR file per press,
		// named by the current time in milliseconds.
		File dir = new File(Environment.getExternalStorageDirectory() + Constants.BS_RECORD);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recordPath = dir.getPath() + "/" + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		// MediaRecorder requires this order: source, format, encoder, file, prepare, start.
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(recordPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			new File(recordPath).delete();
			ToastUtil.shortToast("无法录音，请检查录音权限！");
			return;
		}
		recordStart = SystemClock.elapsedRealtime();
		// The popup must be shown first because it creates the views that setRecordCancel updates.
		showRecordWindow();
		setRecordCancel(false);
		mHandler.post(volumeUpdater);
	}

	private void stopRecord(boolean cancel) {
		// Nothing to stop when startRecord failed.
		if (mRecorder == null) {
			return;
		}
		mHandler.removeCallbacks(volumeUpdater);
		// Length is taken before stopping. 1499 ms is sent as 1 second and 1500 ms as 2; anything
		// under 1000 ms is dropped.
		long time = SystemClock.elapsedRealtime() - recordStart;
		boolean ok = true;
		try {
			// MediaRecorder.stop throws a RuntimeException when no usable audio was captured; the
			// file is then discarded like a short one.
			mRecorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		recordWindow.dismiss();
		if (cancel || !ok || time < MIN_RECORD_TIME) {
			new File(recordPath).delete();
			// Only an uncancelled failure or a short press shows the too-short message.
			if (!cancel) {
				ToastUtil.shortToast("录音时间太短！");
			}
			return;
		}
		if (mListener != null) {
			// Rounds to whole seconds by adding half a second before the integer division.
			mListener.sendRecord(recordPath, (int) ((time + 500) / 1000));
		}
	}

	private void showRecordWindow() {
		// The popup is created once and reused for every recording.
		if (recordWindow == null) {
			View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_record_dialog, null);
			iv_record_main = (ImageView) v.findViewById(R.id.iv_record_main);
			iv_record_volume = (ImageView) v.findViewById(R.id.iv_record_volume);
			tv_recording_msg = (TextView) v.findViewById(R.id.tv_recording_msg);
			recordWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// The popup takes no touch events of its own.
			recordWindow.setTouchable(false);
		}
		// Reset so a new recording does not open showing the last level.
		iv_record_volume.setImageResource(VOLUMES[0]);
		recordWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 手指上滑到按钮上方时，松开就取消发送
	 */
	private void setRecordCancel(boolean cancel) {
		recordCancel = cancel;
		iv_record_main.setImageResource(cancel ? R.drawable.img_record_cancel : R.drawable.img_recording);
		iv_record_volume.setVisibility(cancel ? INVISIBLE : VISIBLE);
		tv_recording_msg.setText(cancel ? "松开手指，取消发送" : "手指上滑，取消发送");
	}

	/**
	 * Callbacks to the screen hosting the bar; every call site checks for a null listener first.
	 */
	public interface FRLListener {
		void sendText(TextView etMsg);

		void sendRecord(String path, int seconds);

		void toSelectImg();

		void toCamera();
	}
}
