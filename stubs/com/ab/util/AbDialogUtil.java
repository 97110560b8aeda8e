/*
 * Stand-in for AndBase's com.ab.util.AbDialogUtil (outside code that no registry serves).
 * Shows a loading dialog (image and message) through the activity's fragment manager.
 */
package com.ab.util;

import android.app.Activity;
import android.content.Context;

import com.ab.fragment.AbLoadDialogFragment;

public class AbDialogUtil {

	private static final String LOAD_TAG = "AbLoadDialogFragment";

	public static AbLoadDialogFragment showLoadDialog(Context context, int drawableId, String message) {
		AbLoadDialogFragment fragment = AbLoadDialogFragment.newInstance(drawableId, message);
		fragment.show(((Activity) context).getFragmentManager(), LOAD_TAG);
		return fragment;
	}

	public static AbLoadDialogFragment showLoadDialog(Context context, int drawableId, int messageId) {
		return showLoadDialog(context, drawableId, context.getString(messageId));
	}
}
