/*
 * Backs a chat list: getView binds each Chat in mChats to a recycled row, and initView chooses the
 * self-side or other-side views from isMe and fills them by the chat's type code. For voice chats,
 * getFilePath gives a local path in a bs_record folder on external storage. A missing file is
 * downloaded with FinalHttp under a name ending in "-bak" and then renamed without that suffix.
 * The row's click listener moves between loading, failed and play states. One MediaPlayer plays
 * clips, with playback state in pPostion, pIv, playAnimation, isPlaying and pIsme shared by
 * playeAmr, pstop and stop. The host calls onResume and onPause to register the proximity sensor
 * that switches audio routing, and calls destory to release the player.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskBaseActivity;
import com.torretro.boss.core.http.FinalHttp;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.face.SetGifText;
import com.torretro.boss.model.Chat;
import com.torretro.boss.ui.activity.ShowImageActivity;
import com.torretro.boss.ui.activity.VcardActivity;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatsAdatpter extends BaseAdapter implements SensorEventListener{
	public static final String TEAMID = "teamId";
	
	/**
	 * Equals 300000 and is compared in getView with the difference between the createDate values
	 * of two adjacent chats; a smaller gap hides the later chat's time label.
	 */
	final int timeGap = 300 * 1000;
	private List<com.torretro.boss.model.Chat> mChats;
	private WskBaseActivity mContext;
	private SetGifText sgt;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private AudioManager audioManager;
	private MediaPlayer mPlayer;
	private AnimationDrawable playAnimation;
	private boolean isPlaying;
	/**
	 * Adapter position of the clip that is playing; -1 means none, and pstop sets it back to -1.
	 */
	private int pPostion = -1;
	private ImageView pIv;
	private boolean pIsme;
	private AnimationDrawable animFr ;
	private AnimationDrawable animSr;
	private HttpRequestUtil hru;
	private JSONObject myInfo ;

	static {
		// Creates the recording folder when the class loads; getFilePath checks for it again
		// before each path is built.
		File file = new File(Environment.getExternalStorageDirectory() + "/bs_record/");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public ChatsAdatpter(WskBaseActivity context, List<com.torretro.boss.model.Chat> chats) {
		mContext = context;
		// A null list becomes an empty list, so addChat and addData have a list to add to.
		mChats = chats == null ? new ArrayList<Chat>() : chats;
		sgt = new SetGifText(mContext);
		hru = HttpRequestUtil.getInstance(context);
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mSensorManager=(SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mSensor=mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mPlayer = new MediaPlayer();
		animFr = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.chat_from_record);
		animSr= (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.chat_self_record);
		// Uses the fh field declared further down; the timeout is 15000 ms and the client gets a
		// new, empty cookie store.
		fh = new FinalHttp();
		fh.configTimeout(1000 * 15);
		@SuppressWarnings("unused")
		DefaultHttpClient httpClient = (DefaultHttpClient)fh.getHttpClient();
		fh.configCookieStore(new BasicCookieStore());
		try {
			// If the stored login JSON has no "userInfo" object, the JSONException is caught and
			// myInfo stays null.
			myInfo= SPUtil.getLoginUserJson().getJSONObject("userInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the caller's list object itself, so the group sort below reorders that list in place.
	 */
	public void setData(List<com.torretro.boss.model.Chat> chats, boolean isgroup) {
		mChats = chats;
		if (isgroup) {
			Collections.sort(mChats, new Comparator<Chat>() {
				@Override
				public int compare(Chat lhs, Chat rhs) {
					// Three-way comparison instead of subtraction, so a large gap between dates
					// cannot overflow an int result; ascending createDate puts the oldest first.
					return lhs.getCreateDate() < rhs.getCreateDate() ? -1 : (lhs.getCreateDate() > rhs.getCreateDate() ? 1 : 0);
				}
			});
		}

		notifyDataSetChanged();
	}

	public void addData(List<com.torretro.boss.model.Chat> chats, boolean isgroup) {
		// Inserts the new chats at the front as a block; only group chats are then re-sorted by
		// date.
		mChats.addAll(0, chats);
		if (isgroup) {
			Collections.sort(mChats, new Comparator<Chat>() {
				@Override
				public int compare(Chat lhs, Chat rhs) {
					return lhs.getCreateDate() < rhs.getCreateDate() ? -1 : (lhs.getCreateDate() > rhs.getCreateDate() ? 1 : 0);
				}
			});
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChats == null ? 0 : mChats.size();
	}

	@Override
	public Chat getItem(int postion) {
		return mChats.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// Ids are positions, so they shift when addData inserts at the front.
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		final Chat chat = getItem(postion);
		// The time flag is recomputed on each bind from the previous item and written into the
		// Chat. Example: previous at 1000000 and this at 1200000 gives a gap of 200000, under
		// 300000, so the label is hidden; at 1400000 the gap of 400000 shows it.
		if (postion == 0) {
			chat.setShowTime(true);
		} else {
			chat.setShowTime(chat.getCreateDate() - getItem(postion - 1).getCreateDate() < timeGap ? false : true);
		}
		ViewHolder holder;
		// Inflates and looks up views once per new row; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_sloth, parent, false);
			holder.ivChatFrom = (ImageView) convertView.findViewById(R.id.iv_chat_from);
			holder.ivChatSelf = (ImageView) convertView.findViewById(R.id.iv_chat_self);
			holder.tvChatTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
			holder.tvChatFromContent = (TextView) convertView.findViewById(R.id.tv_chat_from_content);
			holder.tvChatSelfContent = (TextView) convertView.findViewById(R.id.tv_chat_self_content);
			
			holder.llChatFrom = (LinearLayout) convertView.findViewById(R.id.ll_chat_from);
			holder.llChatSelf = (LinearLayout) convertView.findViewById(R.id.ll_chat_self);
			holder.tvFromName = (TextView) convertView.findViewById(R.id.tv_chat_from_name);
			
			holder.ivContentFrom = (ImageView) convertView.findViewById(R.id.iv_chat_from_content);
			holder.ivContentSelf = (ImageView) convertView.findViewById(R.id.iv_chat_self_content);
			
			holder.llFromAtta = (LinearLayout)convertView.findViewById(R.id.ll_from_atta);
			holder.llSelfAtta = (LinearLayout)convertView.findViewById(R.id.ll_self_atta);
			holder.tvRecordMe = (TextView) convertView.findViewById(R.id.tv_record_me);
			
			holder.tvRecordFrom = (TextView) convertView.findViewById(R.id.tv_record_from);
			holder.ivRecordFrom = (ImageView) convertView.findViewById(R.id.iv_record_from);
			holder.ivRecordMe = (ImageView) convertView.findViewById(R.id.iv_record_me);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initView(chat, holder, postion);
		return convertView;
	}

	private void initView(final Chat chat, ViewHolder holder, final int postion) {
		// A recycled row may still hold attachment views from its last chat, so both attachment
		// containers are emptied first.
		holder.llFromAtta.removeAllViews();
		holder.llSelfAtta.removeAllViews();
		// When the formatted date is null the label stays visible even if showTime is false, and
		// its text is set to null.
		if (chat.isShowTime() || chat.getCreateDateFmt() == null) {
			holder.tvChatTime.setVisibility(View.VISIBLE);
			holder.tvChatTime.setText(chat.getCreateDateFmt());
		} else {
			holder.tvChatTime.setVisibility(View.GONE);
		}
		
		final TextView tv ;
		final ImageView iv ;
		final AnimationDrawable anim;
		final ImageView ivr ;
		final LinearLayout ll;
		final TextView tvRecord;
		
		// Selects one side's views into the final locals; everything after this binds through tv,
		// iv, ll, tvRecord, ivr and anim.
		if (chat.isMe()) {
			holder.llChatFrom.setVisibility(View.GONE);
			holder.llChatSelf.setVisibility(View.VISIBLE);
			ImageUtil.load(BsHttpUrls.appendServer(chat.getUserImageUrl()), holder.ivChatSelf,R.drawable.icon_user);
			holder.ivChatSelf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The host Intent's teamId extra picks the toVcard overload; a missing extra
					// reads as 0 and uses the overload taking true.
					long teamId = mContext.getIntent().getLongExtra(TEAMID, 0);
					if(teamId!=0){
						JSONObject json = new JSONObject();
						try {
							json.put("id", chat.getUserId());
							json.put("userName", chat.getName());
							json.put("userImg", chat.getUserImageUrl());
							VcardActivity.toVcard(mContext, json, teamId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						JSONObject json = new JSONObject();
						try {
							json.put("id", chat.getUserId());
							json.put("userName", chat.getName());
							json.put("userImg", chat.getUserImageUrl());
							VcardActivity.toVcard(mContext, json,  true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			});
			
			tv = holder.tvChatSelfContent;
			iv = holder.ivContentSelf;
			ll = holder.llSelfAtta;
			tvRecord=holder.tvRecordMe;
			ivr = holder.ivRecordMe;
			anim = animSr;
		} else {
			holder.llChatFrom.setVisibility(View.VISIBLE);
			holder.llChatSelf.setVisibility(View.GONE);
			ImageUtil.load(BsHttpUrls.appendServer(chat.getUserImageUrl()),holder.ivChatFrom);
			holder.ivChatFrom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long teamId = mContext.getIntent().getLongExtra(TEAMID, 0);
					if(teamId!=0){
						JSONObject json = new JSONObject();
						try {
							json.put("id", chat.getUserId());
							json.put("userName", chat.getName());
							json.put("userImg", chat.getUserImageUrl());
							VcardActivity.toVcard(mContext, json, teamId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						JSONObject json = new JSONObject();
						try {
							json.put("id", chat.getUserId());
							json.put("userName", chat.getName());
							json.put("userImg", chat.getUserImageUrl());
							VcardActivity.toVcard(mContext, json,  true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			});
			
			tv = holder.tvChatFromContent;
			iv = holder.ivContentFrom;
			ll= holder.llFromAtta;
			tvRecord= holder.tvRecordFrom;
			
			ivr = holder.ivRecordFrom;
			anim = animFr;
			
		}
		
		
		if (!chat.isMe()) {
			holder.tvFromName.setVisibility(View.VISIBLE);
			holder.tvFromName.setText(chat.getName());
		} else {
			holder.tvFromName.setVisibility(View.GONE);
		}
		
		// The bubble's parent view is the click target for voice rows. Clearing its listener drops
		// the one from the row's previous chat, and tagging it with this chat lets the download
		// callbacks tell whether the row was rebound meanwhile.
		final View container = (View) tv.getParent();
		container.setOnClickListener(null);
		container.setTag(chat);
		if(chat.getType() == 0 ||chat.getType() == 4){
			// For type 4 the content is shown in the time label and both bubbles are hidden; type
			// 0 shows the content as spannable text in the bubble.
			if(chat.getType() == 4){
				holder.tvChatTime.setVisibility(View.VISIBLE);
				holder.tvChatTime.setText(chat.getContent());
				holder.llChatSelf.setVisibility(View.GONE);
				holder.llChatFrom.setVisibility(View.GONE);
			}else{
				sgt.setSpannableText(tv, chat.getContent());
			}
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			ivr.setVisibility(View.GONE);
			tvRecord.setVisibility(View.GONE);
		}else if (chat.getType() == 1) {
			tv.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			tvRecord.setVisibility(View.GONE);
			ivr.setVisibility(View.GONE);
			// Type 1 loads the image from the chat's file URI, and a tap opens it in
			// ShowImageActivity.
			ImageUtil.load(chat.getFilePathUri(), iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowImageActivity.showImage(mContext, chat.getFilePathUri());
				}
			});
		} else if (chat.getType() == 2) {
		} else if (chat.getType() == 3) {
			ll.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
			tvRecord.setVisibility(View.VISIBLE);
			ivr.setVisibility(View.VISIBLE);

			
			// Voice content holds the clip length as an integer string. The icon padding grows
			// with it: a length of 4 gives 4*5+38 = 58, applied on the left for self rows and on
			// the right for others.
			int time = Integer.parseInt(chat.getContent());
			if (chat.isMe()) {
				ivr.setPadding(time*5+38, 0, 0, 0);
			} else {
				ivr.setPadding(0, 0, time*5+38, 0);
			}
			tvRecord.setText(time + "''");
			// Example: a URI ending in "/abc.amr" maps to "<external>/bs_record/abc.amr-bak", and
			// recordFile drops the four-character "-bak" to give ".../abc.amr". filePath is null
			// when storage is not mounted.
			final String filePath = getFilePath(chat.getFilePathUri());
			
			final File recordFile = filePath == null ? null : new File(filePath.substring(0, filePath.length()-4));
			
			// When this row is the clip that is playing, the running animation goes onto this view
			// and pIv is moved to it, so pstop resets the icon on the view now on screen.
			if ((pPostion == postion && isPlaying)) {
				ivr.setImageDrawable(playAnimation);
				pIv = ivr;
			} else {
				ivr.setImageResource(chat.isMe() ? R.drawable.msg_type_recoder_me : R.drawable.msg_type_recoder_contact);
			}
			final ImageView imageView = ivr;
			final AnimationDrawable animation = anim;
			final boolean isMe = chat.isMe();
			
			// Three states: no storage gives the failed listener, an existing final file gives the
			// play listener, and otherwise a download runs with the loading listener set until it
			// ends.
			if (filePath == null) {
				onLoadFaile(container);
			} else if(recordFile.exists()){
				onloadOk(container, recordFile.getPath(), animation, imageView, postion,isMe);
			}else{
				onloading(container);
				// The download is written to the "-bak" path and renamed only in onSuccess, so
				// recordFile.exists() does not match a file that has not finished downloading.
				fh.download(new DefaultHttpClient(), chat.getFilePathUri(), null, filePath, true, new AjaxCallBack<File>(){
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}
					
					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						String recordPath = filePath.substring(0, filePath.length()-4);
						t.renameTo(new File(recordPath));
						// Reference check against the tag: if the row was rebound to another chat,
						// the file is still renamed but no listener is set on the row.
						if (container.getTag() == chat) {
							onloadOk(container, recordPath, animation, imageView, postion,isMe);
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(strMsg!=null){
							Log.e("zh", strMsg);
						}
						if (container.getTag() == chat) {
							onLoadFaile(container);
						}
					}
					
				});
			}
			
			
			
		}
	}

	/**
	 * Sets the listener that toggles playback of this file; the captured position and side let
	 * playeAmr know which row is playing.
	 */
	private void onloadOk(View container, final String filePath,final AnimationDrawable animation,final ImageView imageView,final int postion,final boolean isMe ) {
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playeAmr(filePath, animation, imageView, postion, isMe);
			}
		});
	}
	
	private void onloading(View container){
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.shortToast("语音加载中...");
			}
		});
	}
	
	private void onLoadFaile(View container){
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.shortToast("语音加载失败！");
			}
		});
	}

	/**
	 * Expects playAnimation and pIv to be non-null; every caller checks this, or runs after
	 * playeAmr has set them.
	 */
	private void pstop() {
		pPostion = -1;
		playAnimation.stop();
		mPlayer.stop();
		pIv.setImageResource(pIsme ? R.drawable.msg_type_recoder_me : R.drawable.msg_type_recoder_contact);
		isPlaying = false;
	}
	
	FinalHttp fh;
	/**
	 * A tap on the row that is playing stops it. Any other tap stops the current clip first, then
	 * resets and synchronously prepares the player, starts it, and records the new position, view,
	 * side and animation.
	 */
	private void playeAmr(String filePath, AnimationDrawable animation, ImageView imageView, int postion, boolean isMe) {
		try {
			if (pPostion == postion && isPlaying && playAnimation != null && pIv != null) {
				pstop();
			} else {
				if (playAnimation != null && pIv != null && isPlaying) {
					pstop();
				}
				mPlayer.reset();
				mPlayer.setDataSource(filePath);
				mPlayer.prepare();
				mPlayer.start();
				
				
				imageView.setImageDrawable(animation);
				
				playAnimation = animation;
				isPlaying = true;
				pPostion = postion;
				pIv = imageView;
				pIsme = isMe;
				animation.start();
				// The clip ending runs the same pstop cleanup as a manual stop, so the icon
				// returns to its still image.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						pstop();
					}
				});
			}
		} catch (IOException e) {
			Log.e("zh", "播放失败");
			isPlaying = false;
			ToastUtil.shortToast("不支持该语音！");
		}
	}

	/**
	 * Appends at the end with no sorting, unlike setData and addData for groups.
	 */
	public void addChat(com.torretro.boss.model.Chat chat) {
		mChats.add(chat);
		notifyDataSetChanged();
	}

	private String getFilePath(String filePath) {
		// Keeps only the text after the last '/', so clips with the same file name share one local
		// file.
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		if (hasSDCar()) {
			File file = new File(Environment.getExternalStorageDirectory() + "/bs_record/");
			if (!file.exists()) {
				file.mkdirs();
			}
			return Environment.getExternalStorageDirectory() + "/bs_record/" + fileName + "-bak";
		}
		return null;
	}
	
	private boolean hasSDCar() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Pair with onPause; the listener stays registered between the two calls.
	 */
	public void onResume() {
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onPause() {
		mSensorManager.unregisterListener(this);
	}
	
	/**
	 * Stops the current clip and resets its icon, for the host to call when playback should end.
	 */
	public void stop(){
		//语音播放中
		if(playAnimation!= null && pIv!=null && isPlaying){
			pstop();
		}
	}
	
	/**
	 * Once released, the MediaPlayer cannot be reused, so this adapter must not play again after
	 * this call.
	 */
	public void destory(){
		if(mPlayer.isPlaying()){
			mPlayer.stop();
		}
		mPlayer.release();
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range selects normal mode with the music volume
		// stream; any smaller reading selects in-call mode with the voice-call stream. The toast
		// appears only while a clip is playing.
		float range = event.values[0];
		if(range==mSensor.getMaximumRange()){
			if(mPlayer.isPlaying()){
				ToastUtil.shortToast("扬声器模式");
			}
			audioManager.setMode(AudioManager.MODE_NORMAL); 
			mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);   
		}else{
			if(mPlayer.isPlaying()){
				ToastUtil.shortToast("听筒模式");
			}
			mContext.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);   
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Holds the row's view references so a recycled row needs no new findViewById lookups.
	 */
	private class ViewHolder {
		TextView tvChatFromContent;
		TextView tvChatSelfContent;
		TextView tvChatTime;//聊天时间
		TextView tvFromName;//消息发起人
		TextView tvRecordMe;
		TextView tvRecordFrom;
		ImageView ivChatSelf;//自己头像
		ImageView ivRecordMe;
		ImageView ivRecordFrom;
		ImageView ivChatFrom;//对方头像
		ImageView ivContentFrom;//图片
		ImageView ivContentSelf;//图片
		LinearLayout llChatFrom;//对方消息父布局
		LinearLayout llChatSelf;
		LinearLayout llFromAtta;
		LinearLayout llSelfAtta;
	}

}
