/*
 * Stand-in for AndBase's com.ab.fragment.AbSampleFragment (outside code that no registry serves).
 * A dialog without a title that shows the view given to setContentView.
 */
package com.ab.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.util.AbViewUtil;

public class AbSampleFragment extends DialogFragment {

	private View mContentView;

	public void setContentView(View contentView) {
		mContentView = contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same view comes back when the dialog's view is made again.
		AbViewUtil.removeSelfFromParent(mContentView);
		return mContentView;
	}
}
