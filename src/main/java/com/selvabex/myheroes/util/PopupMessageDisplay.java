package com.selvabex.myheroes.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.admin.PopupDialogFragment;

/**
 * Full-screen popup window with one of the two messages of admin/PopupDialogFragment: type 1
 * asks whether to leave the app, any other type tells that the verification code was wrong.
 */
public class PopupMessageDisplay {

	Context mContext;
	int mType;
	PopupWindow popup;

	/**
	 * For type 1 the context must be the MainActivity, which Leave closes.
	 */
	public PopupMessageDisplay(Context ctx, int type) {
		mContext = ctx;
		mType = type;
	}

	@SuppressLint("InflateParams")
	public void goJoe(View parent) {

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout viewGroup = null;
		View popUpView;
		// As in PopupDialogFragment, any type other than the exit question is the code notice.
		if (mType == PopupDialogFragment.ARG_EXIT_APP) {
			popUpView = layoutInflater.inflate(R.layout.exit_popup, viewGroup, false);

			TextView txtTitle = (TextView) popUpView.findViewById(R.id.txtMessage1);
			FontUtils.setFontForTextView(txtTitle, FontUtils.Font.ROBOTO_MEDIUM);
			Button btnStay = (Button) popUpView.findViewById(R.id.btnStay);
			FontUtils.setFontForTextView(btnStay, FontUtils.Font.ROBOTO_MEDIUM);
			btnStay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});

			Button btnLeave = (Button) popUpView.findViewById(R.id.btnLeave);
			FontUtils.setFontForTextView(btnLeave, FontUtils.Font.ROBOTO_REGULAR);
			btnLeave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) mContext).exitFromApp();
					popup.dismiss();
				}
			});
		} else {
			popUpView = layoutInflater.inflate(R.layout.code_popup, viewGroup, false);

			TextView txtTitle = (TextView) popUpView.findViewById(R.id.txtMessage1);
			FontUtils.setFontForTextView(txtTitle, FontUtils.Font.ROBOTO_MEDIUM);
			TextView txtMsg = (TextView) popUpView.findViewById(R.id.txtMessage2);
			FontUtils.setFontForTextView(txtMsg, FontUtils.Font.ROBOTO_REGULAR);

			Button btnOk = (Button) popUpView.findViewById(R.id.btnOk);
			FontUtils.setFontForTextView(btnOk, FontUtils.Font.ROBOTO_MEDIUM);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		}

		// Focusable, so the back key closes the popup. Like the dialog version it covers the
		// whole screen on a white background.
		popup = new PopupWindow(popUpView, 1, 1, true);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
	}
}
