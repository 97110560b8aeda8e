/*
 * Stand-in for AndBase's com.ab.fragment.AbProgressDialogFragment (outside code that no registry
 * serves). The app only holds one in a field and dismisses it.
 */
package com.ab.fragment;

import android.app.DialogFragment;

public class AbProgressDialogFragment extends DialogFragment {
}
