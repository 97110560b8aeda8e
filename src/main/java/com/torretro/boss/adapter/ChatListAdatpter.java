/*
 * Lists chat conversations as beans, each row with a photo, name, last content, date, unread
 * badge, pinned background and a marker shown when isReject is true. The adapter keeps the full
 * list and a shown list. search rebuilds the shown list from the full one by name, and remove
 * drops an entry from both.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.face.SetGifText;
import com.torretro.boss.model.Chat;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.SearchUtil;
import com.drasalin.adapter.BeanBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdatpter extends BeanBaseAdapter<Chat> {

	/**
	 * The full list given to setData; search always filters this one.
	 */
	private List<Chat> mChats;
	/**
	 * What the list displays; it is the same list as mChats until search sets a filtered copy.
	 */
	private List<Chat> show;
	private SetGifText sgt;

	public ChatListAdatpter(Context context, List<Chat> data) {
		super(context, data);
		sgt = new SetGifText(context);
		setData(data);
	}

	@Override
	public void setData(List<Chat> list) {
		this.mChats = list;
		this.show = mChats;
	}

	@Override
	public int getCount() {
		return show == null ? 0 : show.size();
	}

	@Override
	public Chat getItem(int position) {
		return show.get(position);
	}

	/**
	 * Each search starts from mChats, so filters do not stack; whether a name matches is up to
	 * SearchUtil.match.
	 */
	public void search(String keyword) {
		List<Chat> temp = new ArrayList<Chat>();
		for (Chat chat : mChats) {
			if (SearchUtil.match(keyword, chat.getName())) {
				temp.add(chat);
			}
		}
		show = temp;
		notifyDataSetChanged();
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	public void remove(Chat chat) {
		show.remove(chat);
		mChats.remove(chat);
		notifyDataSetChanged();
	}

	@Override
	public void showItemView(View convertView, Object viewholder, Chat chat) {
		ViewHolder holder = (ViewHolder) viewholder;
		// Group chats fall back to one default photo and single chats to another.
		Integer cCount = chat.getUnreadCount();
		// 如果是群聊
		if (chat.isGroup()) {
			ImageUtil.load(
					BsHttpUrls.appendServer(chat.getUserImageUrl()),
					holder.iv_chat_user_photo,
					R.drawable.img_association_def);

		} else {
			ImageUtil.load(
					BsHttpUrls.appendServer(chat.getUserImageUrl()),
					holder.iv_chat_user_photo,
					R.drawable.icon_user);
		}
		// A null or zero count hides the badge; 150 shows "99+" and 7 shows "7".
		boolean hasCount = cCount != null && cCount > 0;
		if (hasCount) {
			holder.tv_chat_count.setVisibility(View.VISIBLE);
			holder.tv_chat_count.setText(cCount > 99 ? "99+" : "" + cCount);
		} else {
			holder.tv_chat_count.setVisibility(View.GONE);
		}
		holder.tv_chat_user_name.setText(chat.getName());
		sgt.setSpannableText(holder.tv_chat_content, chat.getContent(), false);
		holder.tv_chat_date.setText(chat.getCreateDateFmt());
		// The background is set in both cases because rows are recycled.
		if (chat.isStick()) {
			convertView.setBackgroundResource(R.color.stick);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_def);
		}
		holder.iv_not_push.setVisibility(chat.isReject() ? View.VISIBLE
				: View.GONE);

	}

	private class ViewHolder {
		private TextView tv_chat_user_name, tv_chat_date, tv_chat_content,
				tv_chat_count;
		private ImageView iv_chat_user_photo;
		private ImageView iv_not_push;
	}

	@Override
	public View createFirstItemView() {
		return inflaterView(R.layout.item_chat_list);
	}

}
