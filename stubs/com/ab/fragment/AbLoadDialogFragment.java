/*
 * Stand-in for AndBase's com.ab.fragment.AbLoadDialogFragment (outside code that no registry
 * serves). A dialog without a title: a turning image above a message.
 */
package com.ab.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;

public class AbLoadDialogFragment extends DialogFragment {

	private static final String KEY_DRAWABLE = "drawableId";
	private static final String KEY_MESSAGE = "message";

	public static AbLoadDialogFragment newInstance(int drawableId, String message) {
		AbLoadDialogFragment f = new AbLoadDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_DRAWABLE, drawableId);
		args.putString(KEY_MESSAGE, message);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int padding = (int) AbViewUtil.dip2px(getActivity(), 16);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		ImageView image = new ImageView(getActivity());
		image.setImageResource(getArguments().getInt(KEY_DRAWABLE));
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		image.startAnimation(rotate);
		layout.addView(image);
		TextView message = new TextView(getActivity());
		message.setText(getArguments().getString(KEY_MESSAGE));
		message.setPadding(0, padding / 2, 0, 0);
		layout.addView(message);
		return layout;
	}
}
