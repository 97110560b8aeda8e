/*
 * Lists users as rows whose behavior depends on the check flag. In check mode a tap edits the
 * selecteds list; otherwise it opens the user's card for teamId. Single mode replaces the
 * selection, and multi mode asks for confirmation before adding when the list is already at
 * Constans.Max.CHAT_MEMBER_MAX. Every change to the selection is reported to
 * OnCheckChangeLinstener. getChatMembers turns the selection into an array of
 * {"type":"U","refId":id} objects.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.model.Constans;
import com.torretro.boss.model.User;
import com.torretro.boss.ui.activity.VcardActivity;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.BeanBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserAdapter extends BeanBaseAdapter<User> {

	private boolean				single;
	private boolean				check;
	private OnCheckChangeLinstener	onCheckChangeLinstener;
	/**
	 * Matching uses contains and remove, so User equality decides which entries count as selected.
	 */
	private List<User>			selecteds	= new ArrayList<User>();

	public CheckUserAdapter(Context context, List<User> data, boolean check, long teamId) {
		super(context, data);
		this.check = check;
		this.teamId = teamId;
	}
	private long teamId;

	public void setSingle(boolean b) {
		this.single = b;
	}

	/**
	 * A null list is ignored here, unlike setSelecteds. Either way the caller's list is stored as
	 * given, so later taps change that same list.
	 */
	public void setCheckeds(List<User> selecteds) {
		if (selecteds != null) {
			this.selecteds = selecteds;
		}
	}

	public List<User> getSelecteds() {
		return selecteds;
	}

	public void setSelecteds(List<User> selecteds) {
		this.selecteds = selecteds;
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public View createFirstItemView() {
		View v = inflaterView(R.layout.item_check_user);
		// The checkbox is shown or hidden once, when the row is inflated, based on the check flag.
		v.findViewById(R.id.cb_check).setVisibility(check ? View.VISIBLE : View.GONE);
		return v;
	}

	@Override
	public void onItemClick(int position, Object viewHolder, final User t) {

		if (check) {
			final ViewHolder holder = (ViewHolder) viewHolder;
			// Tapping a selected user always deselects it, in single mode too.
			if (this.selecteds.contains(t)) {
				removeSelected(holder, t);
			} else if (single) {
				// The whole selection is replaced, and every row is refreshed so that the
				// previously checked box clears.
				this.selecteds.clear();
				this.selecteds.add(t);
				notifyDataSetChanged();
				if (onCheckChangeLinstener != null) {
					onCheckChangeLinstener.onChanged(selecteds);
				}
			} else {
				// Only an exact size match shows the dialog, and confirming still adds the user.
				// getContext must be a FragmentActivity for the cast to succeed.
				if(selecteds.size()==Constans.Max.CHAT_MEMBER_MAX){
					AlertUtil.alert((FragmentActivity) getContext(), "超过20人将需要审批，审批通过后才能进行聊天！",new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							addSelected(holder, t);
						}
						@Override
						public void onNegativeClick() {}
					});
				}else{
					addSelected(holder, t);
				}
			}
		} else {
			VcardActivity.toVcard(getContext(), t.toJson(), this.teamId);
		}
	}

	private class ViewHolder {
		ImageView	iv_photo;
		TextView	tv_name;
		TextView	tv_company;
		TextView	tv_title;
		CheckBox	cb_check;
	}

	private void removeSelected(ViewHolder holder, User t) {
		holder.cb_check.setChecked(false);
		this.selecteds.remove(t);
		if (onCheckChangeLinstener != null) {
			onCheckChangeLinstener.onChanged(selecteds);
		}
	}

	private void addSelected(ViewHolder holder, User t) {
		holder.cb_check.setChecked(true);
		this.selecteds.add(t);
		if (onCheckChangeLinstener != null) {
			onCheckChangeLinstener.onChanged(selecteds);
		}
	}

	@Override
	public void showItemView(View convertView, Object viewHolder, User user) {
		ViewHolder holder = (ViewHolder) viewHolder;
		ImageUtil.load(BsHttpUrls.appendServer(user.getUserImgUrl()),
				holder.iv_photo);
		holder.tv_name.setText(user.getUserName());
		holder.tv_title.setText(user.getTitle());
		holder.tv_company.setText(user.getCompany());
		// The checkbox is derived from selecteds on each bind, so recycled rows show the correct
		// state.
		holder.cb_check.setChecked(this.selecteds.contains(user));
	}

	public JSONArray getChatMembers() {
		JSONArray ja = new JSONArray();
		for (User u : selecteds) {
			JSONObject j = new JSONObject();
			try {
				// If a put fails, the partly filled object is still appended to the array.
				j.put("type", "U");
				j.put("refId", u.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(j);
		}
		return ja;
	}

	public int getSelectedsSize() {
		return this.selecteds.size();
	}

	public interface OnCheckChangeLinstener {
		public void onChanged(List<User> selected);
	}

	public void setOnCheckChangeLinstener(OnCheckChangeLinstener onCheckChangeLinstener) {
		this.onCheckChangeLinstener = onCheckChangeLinstener;
	}

}
