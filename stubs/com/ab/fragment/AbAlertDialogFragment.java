/*
 * Stand-in for AndBase's com.ab.fragment.AbAlertDialogFragment (outside code that no registry
 * serves). The app shows its own dialogs (ZAlertDialogFragment) and uses only the button listener
 * declared here.
 */
package com.ab.fragment;

import android.app.DialogFragment;

public class AbAlertDialogFragment extends DialogFragment {

	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}
}
