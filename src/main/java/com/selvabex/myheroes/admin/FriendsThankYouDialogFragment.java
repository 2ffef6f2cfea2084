/*
 * Shows a full-screen thank-you screen for a friend. newInstance packs the friend's name and a
 * thanks type into the fragment arguments, and onCreateDialog supplies an untitled, full-screen
 * white window. onCreateView then inflates the layout, picks the icon and title text from the
 * type, and records an analytics event. Tapping the back area or anywhere on the root view closes
 * the screen.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.util.FontUtils;

import java.util.LinkedHashMap;

public class FriendsThankYouDialogFragment extends DialogFragment {
	private static final String ARG_USER_NAME = "user_name";
	private static final String ARG_THANKS_TYPE = "thanks_type";
	private static final String TAG = "FriendsThankYouDialogFragment";
	/**
	 * Empty until onCreateView copies the name out of the arguments.
	 */
	String userName = "";

	/**
	 * The name and type go into the arguments Bundle rather than fields so they survive fragment
	 * re-creation. Create the fragment through this method, because onCreateView reads
	 * getArguments() without a null check.
	 */
	public static FriendsThankYouDialogFragment newInstance(String userNmae, int thankYouType) {
		FriendsThankYouDialogFragment fragment = new FriendsThankYouDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_NAME, userNmae);
		args.putInt(ARG_THANKS_TYPE, thankYouType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // The layout size is set after setContentView so the window fills the screen. Of the two
        // background calls, the later white ColorDrawable is the one that stays.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.block_background);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        return dialog;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.thank_you, container, false);
		TextView tv = (TextView) fragmentView.findViewById(R.id.headerText);
		FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
		// The header is blanked, so textTitle below carries the whole message.
		tv.setText("");

		LinearLayout goBack = (LinearLayout) fragmentView.findViewById(R.id.backLayout);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendsThankYouDialogFragment.this.dismiss();
			}
		});

		// Taps that no child view consumes reach the root and close the screen, just like the back
		// area.
		fragmentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendsThankYouDialogFragment.this.dismiss();

			}
		});

		Bundle args = getArguments();
		userName = (String) args.get(ARG_USER_NAME);
		int thanksType = args.getInt(ARG_THANKS_TYPE);
		TextView textTitle = (TextView) fragmentView.findViewById(R.id.textTitle);
		FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);
		ImageView iv = (ImageView) fragmentView.findViewById(R.id.imgThanks);
		String strMeatFormat;
		String title;
		// Only the heart type gets the like icon and heart text. Every other value, including an
		// unknown one, falls to the thumbs-up branch. In both branches the string resource is used
		// as a format with userName as its only argument.
		if (thanksType == PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART){
			iv.setImageResource(R.drawable.icons_like);
			strMeatFormat = getActivity().getResources().getString(R.string.thank_you_heart);	
			title = String.format(strMeatFormat, userName);
			textTitle.setText(title);
		} else  {
			iv.setImageResource(R.drawable.icons_thumsup);	
			strMeatFormat = getActivity().getResources().getString(R.string.thank_you_thumbs);
			title = String.format(strMeatFormat, userName);
			textTitle.setText(title);
		}
		
		// LinkedHashMap keeps insertion order, so the event fields go out as User then Friend
		// name. The event fires on each onCreateView, including after re-creation.
		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		data.put("User", HeroesPreferenceHelper.instance().getUserData());
		data.put("Friend name", userName);
		LogSender.sendAnalyticsJsonData("Notification", "ThanksOpen", data, false);
		
		HeroesApp.appseeSetScreen("Thank You");

		return fragmentView;
	}
}
