/*
 * Stand-in for AndBase's com.ab.fragment.AbSampleDialogFragment (outside code that no registry
 * serves). Like AbSampleFragment: a dialog without a title that shows the view given to
 * setContentView.
 */
package com.ab.fragment;

public class AbSampleDialogFragment extends AbSampleFragment {
}
