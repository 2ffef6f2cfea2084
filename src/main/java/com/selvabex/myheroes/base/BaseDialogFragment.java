/*
 * Supplies a base dialog fragment whose dialog is a full-screen, untitled window on a white
 * background holding an empty RelativeLayout, plus a listener interface for handing results back.
 */
package com.selvabex.myheroes.base;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

public class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 super.onCreateDialog(savedInstanceState);
		 RelativeLayout rl = new RelativeLayout(getActivity());
		 rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		 Dialog dialog = new Dialog(getActivity());
		 // The no-title feature must be requested before setContentView, or Android throws.
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(rl);
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
		 // The window size is set after the content so the dialog fills the screen instead of
		 // wrapping the empty layout.
		 dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		return dialog;
	}

	/**
	 * Callers receive the result Bundle together with the request code that tells which dialog
	 * finished.
	 */
	public interface BaseDialogFragmentListener {
	    	 void onFinishDialogFragment(Bundle success,int requestCode);
	    }

}
