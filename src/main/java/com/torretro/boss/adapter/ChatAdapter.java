/*
 * Shows a chat conversation from a JSON array, one row per message, and plays voice messages.
 * senderType 1 and 2 put a message on the left or the right side, while 3 and 4 show its text in
 * the date line. A date line also appears whenever the day prefix of createDateStr differs from
 * the row above. Text, link, image, voice and video messages each get their own views and click
 * actions. Voice playback uses one MediaPlayer, and the message being played is marked by a flag
 * stored in its own JSON object, which drives the animated icon. A proximity sensor, registered
 * between onResume and onPause, switches the audio mode while something is close to the phone.
 */
package com.torretro.boss.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.face.SetGifText;
import com.torretro.boss.ui.activity.ShowImageActivity;
import com.torretro.boss.ui.activity.WebViewActivity;
import com.torretro.boss.utils.DateTimeUtil;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JSONArrayBaseAdapter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends JSONArrayBaseAdapter implements
		SensorEventListener {

	final int timex = 1000 * 300;// 5分钟

	/**
	 * The message whose flag was last set to playing; pstop clears the flag on this object, not on
	 * the one just tapped.
	 */
	private JSONObject voicePlayingJson;

	private SetGifText sgt;

	/**
	 * Created once and reused for every message through reset; destory releases it, after which it
	 * must not be used again.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Set as soon as preparation starts, before any audio is heard.
	 */
	private boolean isPlaying;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private AudioManager audioManager;
	private ListView lv;
	/**
	 * Key written into message JSON objects; true while that message is the one playing.
	 */
	final String voiceMsgPalying = "voiceMsgPalying";

	public ChatAdapter(JSONArray data, Context context, ListView lv) {
		super(data, context);
		sgt = new SetGifText(context);
		audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mPlayer = new MediaPlayer();
		this.lv = lv;
	}

	/**
	 * Appends at the end and redraws; the new row's date line compares against the message that
	 * was previously last.
	 */
	public void addChat(JSONObject json) {
		getData().put(json);
		notifyDataSetChanged();
	}
	
	/**
	 * Call once when the screen goes away. The player is stopped only if it is playing, and is
	 * then released.
	 */
	public void destory(){
		if(mPlayer.isPlaying()){
			mPlayer.stop();
		}
		mPlayer.release();
	}
	
	/**
	 * Must be paired with onPause so the sensor listener is not left registered.
	 */
	public void onResume(){
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void onPause(){
		mSensorManager.unregisterListener(this);
	}
	
	/**
	 * Does nothing unless a message is playing. Normal transcript mode keeps the list from jumping
	 * to the bottom on redraw unless the last row is already visible.
	 */
	private void pstop(){
		try {
			if (isPlaying && voicePlayingJson != null) {
				voicePlayingJson.put(voiceMsgPalying, false);
				mPlayer.stop();
				isPlaying = false;
				lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				notifyDataSetChanged();
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Tapping the message that is already playing stops it and returns, so a second tap toggles it
	 * off. Tapping another message stops the current one first, then starts the new source.
	 */
	private void playeAmr(final String url, final ImageView iv,
			boolean isRight, JSONObject json) {
		try {
			try {
				if (json.has(voiceMsgPalying)
						&& json.getBoolean(voiceMsgPalying) && isPlaying) {
					pstop();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isPlaying) {
				pstop();
			}
			voicePlayingJson = json;
			// reset returns the player to the idle state that setDataSource requires, whether it
			// was stopped, finished or never used.
			mPlayer.reset();
			mPlayer.setDataSource(url);
			// A remote source is prepared in the background; it starts once it is ready.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.prepareAsync();
			isPlaying = true;
			// When playback ends, pstop clears the flag and redraws, so the icon returns to the
			// static one.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					pstop();
				}
			});
		} catch (IOException e) {
			// If setDataSource fails, playback is marked off and a toast is shown; the flag
			// written below is then false.
			isPlaying = false;
			AbToastUtil.showToast(getContext(), R.string.playing_fail);
		}
		try {
			// Writes the outcome into the tapped message so its row shows the matching icon on
			// redraw.
			json.put(voiceMsgPalying, isPlaying);
			lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			JSONObject json) {
		ViewAndHolder vah = autoHolder(convertView, new ViewHolder(),
				R.layout.item_chat);
		ViewHolder holder = (ViewHolder) vah.getHolder();
		holder.setDate(position, json);
		return vah.getView();
	}

	private class ViewHolder {
		private TextView tv_left_content, tv_left_time, tv_right_content,
				tv_right_time, tv_date;
		private ImageView iv_left, iv_left_voice, iv_left_video, iv_right,
				iv_right_voice, iv_right_video;
		private LinearLayout ll_left, ll_right;
		private CV left = new CV(), right = new CV();

		/**
		 * Copies this row's left and right views into the two CV holders, so optMessageType
		 * handles either side with one code path.
		 */
		private void setCVData() {
			left.tvTime = tv_left_time;
			left.tvContent = tv_left_content;
			left.iv = iv_left;
			left.ll = ll_left;
			left.ivVoice = iv_left_voice;
			left.ivVideo = iv_left_video;
			right.tvTime = tv_right_time;
			right.tvContent = tv_right_content;
			right.iv = iv_right;
			right.ll = ll_right;
			right.ivVoice = iv_right_voice;
			right.ivVideo = iv_right_video;
		}

		public void setDate(int position, JSONObject json) {
			// Every optional view is hidden first because rows are recycled; only the views this
			// message needs are shown again below.
			setCVData();
			hiddenView(tv_date, tv_left_content, tv_right_content, iv_left,
					iv_right, ll_left, ll_right, iv_right_voice, iv_left_voice,
					iv_left_video, iv_right_video);
			try {
				int senderType = json.getInt("senderType");
				String dateTime = json.getString("createDateStr");
				// The first ten characters of createDateStr serve as the day. The first row always
				// shows its date, and later rows only when their prefix differs from the row
				// above. A createDateStr shorter than ten characters makes substring throw.
				if (position == 0) {
					tv_date.setVisibility(View.VISIBLE);
					tv_date.setText(dateTime.substring(0, 10));
				} else {
					String predate = getItem(position - 1).getString(
							"createDateStr").substring(0, 10);
					String date = dateTime.substring(0, 10);
					if (!date.equals(predate)) {
						tv_date.setVisibility(View.VISIBLE);
						tv_date.setText(date);
					}
				}

				// Types 3 and 4 reuse the date line for the message text, replacing any date
				// placed there above.
				switch (senderType) {

				case 1:
					// 左边
					optMessageType(json.getString("messageType"), left, json, false);
					break;
				case 2:
					// 右边
					optMessageType(json.getString("messageType"), right, json, true);
					break;
				case 3:
					tv_date.setVisibility(View.VISIBLE);
					tv_date.setText(json.getString("messageContent"));

					break;
				case 4:
					tv_date.setVisibility(View.VISIBLE);
					tv_date.setText(json.getString("messageContent"));
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void optMessageType(String messageType, CV cv, JSONObject json,
				boolean isRight) {
			// The container's click listener is cleared first so a recycled row does not keep the
			// action of a previous voice or link message.
			cv.ll.setVisibility(View.VISIBLE);
			cv.ll.setOnClickListener(null);
			try {
				String time = json
						.getString("createDateStr");
				time = DateTimeUtil.getHS(time);
				cv.tvTime.setText(time);
				if ("image".equals(messageType)) {// 如果是图片
					cv.iv.setVisibility(View.VISIBLE);
					String url = json.getString("messageUrl");
					// A URL that does not start with "http" gets the server address prefixed
					// before loading.
					if (!url.startsWith("http")) {
						url = WskHttpUrls.WSK_SERVER + url;
					}
					ImageUtil.load(url, cv.iv);
					OnChatClick ocl = new OnChatClick(url, null,
							OnChatClick.TYPE_IMG, json, cv.iv);
					cv.iv.setOnClickListener(ocl);
				} else if ("audio".equals(messageType)
						|| "voice".equals(messageType)) {// 如果是音频
					cv.ivVoice.setVisibility(View.VISIBLE);
					cv.ll.setOnClickListener(new OnChatClick(json
							.getString("messageUrl"), "",
							OnChatClick.TYPE_VOICE, json, cv.ivVoice));
					// The playing flag chooses between the animated and the static voice icon for
					// this side.
					if (json.has(voiceMsgPalying)
							&& json.getBoolean(voiceMsgPalying)) {
						cv.ivVoice
								.setImageResource(isRight ? R.drawable.right_voice_anim
										: R.drawable.left_voice_anim);
					} else {
						cv.ivVoice
								.setImageResource(isRight ? R.drawable.icon_voice_right
										: R.drawable.icon_voice_left);
					}

				} else if (messageType.contains("video")) {// 如果是视频
					cv.ivVideo.setVisibility(View.VISIBLE);
					cv.ivVideo.setOnClickListener(new OnChatClick(json
							.getString("messageUrl"), "",
							OnChatClick.TYPE_VIDEO, json, cv.ivVideo));
				} else {
					// Plain text goes through sgt. For a link the text is then replaced by a span
					// over its full length pointing at messageUrl, and both the text and its
					// container open the link.
					cv.tvContent.setVisibility(View.VISIBLE);
					sgt.setSpannableText(cv.tvContent,
							json.getString("messageContent"), true);
					if ("link".equals(messageType)) {// 如果是链接
						SpannableString spanString = new SpannableString(
								json.getString("messageContent"));
						URLSpan span = new URLSpan(json.getString("messageUrl"));
						spanString.setSpan(span, 0, spanString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cv.tvContent.setText(spanString);
						View.OnClickListener ocl = new OnChatClick(
								json.getString("messageUrl"),
								json.getString("messageContent"),
								OnChatClick.TYPE_LINK, json, cv.iv);
						cv.tvContent.setOnClickListener(ocl);
						cv.ll.setOnClickListener(ocl);
					} else {
						cv.tvContent.setOnClickListener(null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void hiddenView(View... view) {
			for (View v : view) {
				v.setVisibility(View.GONE);
			}
		}

		private void visibleView(View... view) {
			for (View v : view) {
				v.setVisibility(View.VISIBLE);
			}
		}

		class CV {
			private TextView tvContent, tvTime;
			private ImageView iv, ivVoice, ivVideo;
			private LinearLayout ll;
		}

		private class OnChatClick implements View.OnClickListener {
			private String url, title;
			private int type;
			private JSONObject json;
			private ImageView iv;
			static final int TYPE_LINK = 0;
			static final int TYPE_IMG = 1;
			static final int TYPE_VOICE = 2;
			static final int TYPE_VIDEO = 3;

			public OnChatClick(String url, String title, int type,
					JSONObject json, ImageView iv) {
				if (!url.startsWith("http")) {
					this.url = WskHttpUrls.WSK_SERVER + url;
				} else {
					this.url = url;
				}

				this.title = title;
				this.type = type;
				this.json = json;
				this.iv = iv;
			}

			@Override
			public void onClick(View v) {
				switch (type) {
				case TYPE_LINK:
					WebViewActivity.toWebViewActivity(getContext(), url, title,
							true);
					break;
				case TYPE_IMG:
					ShowImageActivity.showImage((Activity) getContext(), url);
					break;
				case TYPE_VOICE:
					playeAmr(url, iv, false, json);
					break;
				case TYPE_VIDEO:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					Uri uri = Uri.parse(url);
					intent.setDataAndType(uri, "video/*");
					getContext().startActivity(intent);
					break;
				}
			}
		}
	}

	/**
	 * A reading equal to the maximum range means nothing is near, so the mode returns to normal
	 * and the volume keys control music. Any closer reading puts the audio manager in call mode,
	 * and while a message plays the volume keys control the call stream.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		float range = event.values[0];
		if (range == mSensor.getMaximumRange()) {
			if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);

		} else {
			if (mPlayer.isPlaying()) {

				((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
			audioManager.setMode(AudioManager.MODE_IN_CALL);

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 当传感器精度改变时回调该方法

	}
}
