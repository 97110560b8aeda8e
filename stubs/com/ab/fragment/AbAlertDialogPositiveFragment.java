/*
 * Stand-in for AndBase's com.ab.fragment.AbAlertDialogPositiveFragment (outside code that no
 * registry serves). The app shows its own dialogs (ZAlertDialogPositiveFragment) and uses only the
 * button listener declared here.
 */
package com.ab.fragment;

import android.app.DialogFragment;

public class AbAlertDialogPositiveFragment extends DialogFragment {

	public interface AbDialogPositiveOnClickListener {
		void onPositiveClick();
	}
}
