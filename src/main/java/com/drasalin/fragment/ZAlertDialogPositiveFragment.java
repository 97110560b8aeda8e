/*
 * Single-button version of the alert dialog: optional title, message and choices, plus one confirm
 * button. newInstance stores the text values in the arguments Bundle for onCreate to read back.
 * The confirm listener, its label, the title color and the item listener are fields set through
 * setters before the view is built. onCreateView inflates dialog_alert_positive, hides each
 * section whose input is null, and makes the button dismiss before notifying.
 */
package com.drasalin.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogPositiveFragment;
import com.drasalin.R;
import com.drasalin.util.StrUtil;

public class ZAlertDialogPositiveFragment extends DialogFragment {
	private int icon;
	private String[] selections;
	private String message;
	private String title;
	private TextView tvTitle;
	private TextView tvMsg;
	private ListView lvSelections;
	private Button btConfirm;
	private LinearLayout llButtom;
	private LinearLayout llTitle;
	private int titleColor;
	/**
	 * Handed unchanged to the choices list and may be null.
	 */
	private AdapterView.OnItemClickListener oicl;
	/**
	 * When null, the confirm bar is hidden. The dialog then has no button of its own.
	 */
	private AbAlertDialogPositiveFragment.AbDialogPositiveOnClickListener adoc;
	private String confirm;

	/**
	 * Only icon, title, message and selections go into the Bundle. The listener is held in a
	 * field.
	 */
	@SuppressLint("NewApi")
	public static ZAlertDialogPositiveFragment newInstance(int icon,
			String title, String message, String[] selections,
			AbAlertDialogPositiveFragment.AbDialogPositiveOnClickListener onClickListener) {
		ZAlertDialogPositiveFragment f = new ZAlertDialogPositiveFragment();
		Bundle args = new Bundle();
		args.putInt("icon", icon);
		args.putString("title", title);
		args.putString("message", message);
		args.putStringArray("selections", selections);
		f.setArguments(args);
		f.setAdoc(onClickListener);
		return f;
	}

	public AbAlertDialogPositiveFragment.AbDialogPositiveOnClickListener getAdoc() {
		return adoc;
	}

	public void setAdoc(AbAlertDialogPositiveFragment.AbDialogPositiveOnClickListener adoc) {
		this.adoc = adoc;
	}

	public String getConfirm() {
		return confirm;
	}

	/**
	 * Applied only if it is set before onCreateView and StrUtil.notNull accepts it. Otherwise the
	 * button keeps its layout text.
	 */
	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}

	public void setOnItemClick(AdapterView.OnItemClickListener oicl) {
		this.oicl = oicl;
	}

	/**
	 * Zero leaves the layout's title color, because the view applies it only when non-zero.
	 */
	public void setTitleColor(int color) {
		this.titleColor = color;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the Bundle that newInstance attaches.
		icon = getArguments().getInt("icon");
		title = getArguments().getString("title");
		message = getArguments().getString("message");
		selections = getArguments().getStringArray("selections");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the window's title bar and gives it a transparent background (color 0) before
		// any content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View v = inflater.inflate(R.layout.dialog_alert_positive, null);
		tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvMsg = (TextView) v.findViewById(R.id.tv_msg);
		lvSelections = (ListView) v.findViewById(R.id.lv_selections);
		btConfirm = (Button) v.findViewById(R.id.bt_comfirm);
		llButtom = (LinearLayout) v.findViewById(R.id.ll_buttoms);
		llTitle = (LinearLayout) v.findViewById(R.id.ll_title);
		// A null title hides the entire title row.
		if (title == null) {
			llTitle.setVisibility(View.GONE);
		} else {
			if (titleColor != 0) {
				tvTitle.setTextColor(titleColor);
			}
			tvTitle.setText(title);
		}
		if (message == null) {
			tvMsg.setVisibility(View.GONE);
		} else {
			tvMsg.setText(message);
		}
		// A null array hides the list. Otherwise each string becomes one row handled by the item
		// listener.
		if (selections == null) {
			lvSelections.setVisibility(View.GONE);
		} else {
			lvSelections.setAdapter(new SelectionAdpater());
			lvSelections.setOnItemClickListener(oicl);
		}
		if (adoc == null) {
			llButtom.setVisibility(View.GONE);
		} else {
			if (StrUtil.notNull(confirm)) {
				btConfirm.setText(confirm);
			}
			// The dialog is dismissed before onPositiveClick runs.
			btConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					adoc.onPositiveClick();
				}
			});
		}
		return v;
	}

	/**
	 * Shows each entry of the outer selections array in an item_selection row, reusing the row's
	 * TextView through the tag.
	 */
	private class SelectionAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return selections == null ? 0 : selections.length;
		}

		@Override
		public String getItem(int position) {
			// Unchecked index; the list asks only for positions below getCount.
			return selections[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						com.drasalin.R.layout.item_selection, null);
				tv = (TextView) convertView
						.findViewById(com.drasalin.R.id.tv_text);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(getItem(position));
			return convertView;
		}

	}
}
