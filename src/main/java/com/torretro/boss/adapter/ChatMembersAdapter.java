/*
 * Shows chat members as a grid of photo-and-name cells and, when removal is enabled, appends an
 * "add member" cell and a "toggle remove mode" cell after them. The constructor fixes which
 * members are displayed and records every member's refId in suids. getView decides from the
 * position whether a cell is a member, the add cell or the toggle. Tapping a member's remove icon
 * calls remove(), which rebuilds the displayed array and prunes suids, then posts the removal to
 * the server. The toggle flips showRemove and redraws, so the remove icons appear only after it is
 * tapped.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.CheckUserActivity;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.SPUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatMembersAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Rows actually displayed. In compact mode this holds only the first four members, and
	 * remove() replaces it with a new array.
	 */
	private JSONArray jaArray;
	/**
	 * refIds of every member in the constructor data, not just the displayed ones. The add cell
	 * passes this array to the picker.
	 */
	private long[] suids = null;
	/**
	 * Starts false, so no remove icons show until the toggle cell is tapped.
	 */
	private boolean showRemove;
	/**
	 * When true, getCount adds two trailing cells, one for add and one for the remove toggle. When
	 * false, every cell is a member cell.
	 */
	private boolean hasRemove;
	private long groupId;
	private long teamId;
	private String chatId;
	private FragmentActivity mActivity;
	HttpRequestUtil hru;
	/**
	 * One {id, userName, userImgUrl} object per member of the full data, in the same order as
	 * suids.
	 */
	JSONArray jaSm;
	public ChatMembersAdapter(JSONArray data, FragmentActivity ac,
			boolean hasRemove, long teamId, String chatId, boolean showMin) {
		this.jaArray = data;
		// Compact mode only trims lists longer than four. For example, 7 members show 4 cells, but
		// suids and jaSm still cover all 7.
		if (showMin && data != null && data.length() > 4) {
			jaArray = new JSONArray();
			for (int i = 0; i < 4; i++) {
				try {
					jaArray.put(data.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		this.chatId = chatId;
		mActivity = ac;
		this.mInflater = LayoutInflater.from(ac);
		this.hasRemove = hasRemove;
		jaSm = new JSONArray();
		hru = HttpRequestUtil.getInstance(ac);
		this.teamId = teamId;
		try {
			// Compared with each member's refId so the remove icon never shows on the logged-in
			// user's own cell.
			selfId = SPUtil.getLoginId();
			if (data != null) {
				suids = new long[data.length()];
				for (int i = 0; i < data.length(); i++) {
					JSONObject j = data.getJSONObject(i);
					suids[i] = j.getLong("refId");
					JSONObject json = new JSONObject();
					json.put("id", suids[i]);
					json.put("userName", j.getString("nickName"));
					json.put("userImgUrl", j.get("profilePhoto"));
					jaSm.put(json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// For example, 4 displayed members with hasRemove give 6 cells: positions 0–3 are members,
		// 4 is the add cell and 5 is the toggle.
		return jaArray == null ? 0 : (jaArray.length() + (hasRemove ? 2 : 0));
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject json = null;
		try {
			json = jaArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	long selfId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chat_member, parent,
					false);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.member_photo);
			holder.ivRemove = convertView.findViewById(R.id.member_remove);
			holder.tvName = (TextView) convertView.findViewById(R.id.member_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Member cells are exactly the positions below jaArray's length.
		if (position < getCount() - (hasRemove ? 2 : 0)) {
			final JSONObject member = this.getItem(position);

			try {
				ImageUtil.load(
						BsHttpUrls
								.appendServer(member.getString("profilePhoto")),
						holder.ivPhoto);
				holder.tvName.setText(member.getString("nickName"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A recycled add or remove cell loses that cell's background and click.
			holder.ivPhoto.setBackgroundResource(0);
			holder.ivPhoto.setOnClickListener(null);
			holder.ivPhoto.setClickable(false);
			// The row is dropped locally before the request is sent. The request body carries the
			// member's refId, this chat's id and the member's nickname.
			holder.ivRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject json = new JSONObject();
					try {
						json.put("refId", member.getLong("refId"));
						json.put("id", chatId);
						json.put("nickName", member.getString("nickName"));
						remove(position);
						hru.post(BsHttpUrls.BS_NODE_CHAT_REMOVE_MEMBER,json,new BSHResponseListener(mActivity,true){
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			try {
				// The icon is hidden when remove mode is off or the row is the current user.
				holder.ivRemove
						.setVisibility((!showRemove || selfId == member
								.getLong("refId")) ? View.GONE : View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Reached only when hasRemove is true. It is the first cell after the members.
			if (position == getCount() - (hasRemove ? 2 : 0)) {
				holder.ivPhoto
						.setBackgroundResource(R.drawable.selector_chat_member_add);
				holder.ivPhoto.setImageBitmap(null);
				holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the picker with request code 100, the current suids and the team
						// id.
						CheckUserActivity.addChatMember(mActivity,
								100, suids, teamId);
					}
				});
				holder.tvName.setText(null);
				holder.ivRemove.setVisibility(View.GONE);
			} else {
				// The last cell. Tapping it toggles remove mode for every member cell through a
				// full redraw.
				holder.ivPhoto.setImageBitmap(null);
				holder.ivPhoto
						.setBackgroundResource(R.drawable.selector_member_remove);
				holder.ivRemove.setVisibility(View.GONE);
				holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showRemove = !showRemove;
						notifyDataSetChanged();
					}
				});
			}
		}

		return convertView;
	}

	public void remove(int p) {
		JSONArray array = new JSONArray();
		// The refId is read before the array is rebuilt, so suids can be pruned by id. It is -1 if
		// p has no object.
		long refId = jaArray.optJSONObject(p) == null ? -1 : jaArray.optJSONObject(p).optLong("refId");
		for (int i = 0; i < jaArray.length(); i++) {
			if (p != i) {
				try {
					array.put(jaArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		jaArray = array;
		// the add cell hands the picker only the members left
		if (suids != null) {
			// Compacts in place, then trims. For example, suids [5,7,9] with refId 7 becomes
			// [5,9,9] with n=2, then [5,9]. Every entry equal to refId is dropped.
			int n = 0;
			for (long id : suids) {
				if (id != refId)
					suids[n++] = id;
			}
			suids = Arrays.copyOf(suids, n);
		}
		notifyDataSetChanged();
	}

	public void setGroupId(long gId) {
		this.groupId = gId;
	}

	final class ViewHolder {
		ImageView ivPhoto;
		View ivRemove;
		TextView tvName;

	}
}
