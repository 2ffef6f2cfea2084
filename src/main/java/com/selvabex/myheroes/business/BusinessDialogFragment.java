/*
 * Dialog that shows one business. It takes the BusinessData from its arguments, or else looks it
 * up through ApplicationManager by business and user id, and it dismisses itself if neither source
 * yields data. It fills the header, category, names and address, wires the SMS, call and add-hero
 * actions, and picks a rank icon from the quality. Below that it adds one row per user entry
 * stored for the same business id, and for Foursquare venues a final row linking to the venue
 * page. Fields set in onCreateView are read later by the click listeners.
 */
package com.selvabex.myheroes.business;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.BaseDialogFragment;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.BusinessData;
import com.selvabex.myheroes.database.SearchChildItem;
import com.selvabex.myheroes.search.SearchDialogFragment;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;

public class BusinessDialogFragment extends BaseDialogFragment {

	private static final String TAG = "BusinessDialogFragment";

	/**
	 * Set in onCreateView; the SMS and call listeners read it at click time.
	 */
	BusinessData mBusinessData;

	/**
	 * Reset to false on every onCreateView and set only when the business id contains "ref"; it
	 * decides whether the link row is added at the end.
	 */
	boolean isFoursquare;

	/**
	 * Set only when isFoursquare is true.
	 */
	String urlFoursquare;

	/**
	 * args must hold either a "BusinessData" parcelable or the "BusinessId" and "UserId" strings.
	 */
	public static BusinessDialogFragment newInstance(Bundle args) {
		BusinessDialogFragment fragment = new BusinessDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		isFoursquare = false;

		Bundle args = getArguments();

		mBusinessData = args.getParcelable("BusinessData");

		// The parcelable takes precedence. The lookup runs only when it is absent, and a missing
		// id is passed as an empty string.
		if (mBusinessData == null) {
			String businessId = args.getString("BusinessId", "");
			String userId = args.getString("UserId", "");

			ApplicationManager manager = ApplicationManager.instance();
			mBusinessData = manager.getBusinessById(businessId, userId);
		}
		// Returning null after dismiss() means the dialog has no view, so none of the code below
		// runs with null data.
		if (mBusinessData == null) {
			dismiss();
			return null;
		}
		
		// business ids containing "ref" are Foursquare venues
		if (mBusinessData.businessId.contains("ref")){
			isFoursquare = true;
			String nameFoursquare = mBusinessData.businessOwnerName.replace(" ", "-");
			urlFoursquare = "https://foursquare.com/v/" + nameFoursquare + "/" + mBusinessData.businessId;
		}

		View rootView = inflater
				.inflate(R.layout.business_view, container, false);
		
		TextView tv = (TextView) rootView.findViewById(R.id.headerText);
		FontUtils.setFontForTextView(
				tv, 
				FontUtils.Font.ROBOTO_REGULAR);
		tv.setText(mBusinessData.businessOwnerName);

		LinearLayout goBack = (LinearLayout) rootView
				.findViewById(R.id.backLayout);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button category = (Button)rootView.findViewById(R.id.categotyName);
		FontUtils.setFontForTextView(
				category, 
				FontUtils.Font.ROBOTO_BOLD);
		category.setText(mBusinessData.businessCategoryName);

		TextView textView = (TextView)rootView.findViewById(R.id.txtName);
		FontUtils.setFontForTextView(
				textView, 
				FontUtils.Font.ROBOTO_MEDIUM);
		textView.setText(mBusinessData.businessOwnerName);

		textView = (TextView)rootView.findViewById(R.id.textRealName);
		FontUtils.setFontForTextView(
				textView, 
				FontUtils.Font.ROBOTO_MEDIUM);
		textView.setText(mBusinessData.businessName);

		textView = (TextView)rootView.findViewById(R.id.txtAddress);
		FontUtils.setFontForTextView(
				textView, 
				FontUtils.Font.ROBOTO_MEDIUM);
		textView.setText(mBusinessData.businessAddress);

		ImageView imgMail = (ImageView) rootView.findViewById(R.id.imgSms);

		// The SMS action uses only the mobile number, so the icon is hidden when that number is
		// empty.
		if (mBusinessData.businessTelMobile.isEmpty()) {
			imgMail.setVisibility(View.GONE);
		} else {
			imgMail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtilities.makeTelSms(getActivity(),
							mBusinessData.businessTelMobile);
				}
			});
		}

		ImageView imgCall = (ImageView) rootView.findViewById(R.id.imgCall);

		imgCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty mobile number and work number are joined with a comma, so "111" and
				// "222" give "111,222". An empty mobile number passes just the work number, and if
				// both are empty an empty string is passed.
				String numbers = mBusinessData.businessTelMobile;
				if (!mBusinessData.businessTelWork.isEmpty()) {
					if (numbers.isEmpty())
						numbers = mBusinessData.businessTelWork;
					else
						numbers += "," + mBusinessData.businessTelWork;
				}
				CommonUtilities.makeTelCall(getActivity(), numbers);

			}
		});

		Button buttonAddHero = (Button) rootView.findViewById(R.id.btnAddFriend);
		FontUtils.setFontForTextView(
				buttonAddHero,
				FontUtils.Font.ROBOTO_MEDIUM);

		// The host activity must be a MainActivity for this cast to succeed.
		buttonAddHero.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).openAddHeroDialog();
			}
		});

		ImageView imgRank = (ImageView) rootView.findViewById(R.id.imgRank);

		// HERO shows the hero icon; GOOD, NON and any other value show the good icon.
		switch (mBusinessData.quality) {
		case HERO:
			imgRank.setImageResource(R.drawable.icons_hero_xl);
			break;
		case GOOD:
			imgRank.setImageResource(R.drawable.icons_good_xl);
			break;
		case NON:
			imgRank.setImageResource(R.drawable.icons_good_xl);
			break;
		default:
			imgRank.setImageResource(R.drawable.icons_good_xl);
			break;
		}

		// Every stored user entry for this business id, read with the search projection; each one
		// becomes a row in extraUserLayout.
		ArrayList<SearchChildItem> groupArr = ApplicationManager.instance()
				.getBusinessByBusinessId(mBusinessData.businessId,
						SearchDialogFragment.BUSINESS_PROJECTION);

		LinearLayout userLayou = (LinearLayout) rootView
				.findViewById(R.id.extraUserLayout);

		for (SearchChildItem item : groupArr) {

			// Inflating with the container supplies its layout params, while attachToRoot false
			// leaves adding the row to the end of the loop.
			View rowView = LayoutInflater.from(getActivity()).inflate(
					R.layout.business_common_friend_item, userLayou, false);
			FontUtils.setFontForChilds(
					(ViewGroup) rowView, 
					FontUtils.Font.ROBOTO_MEDIUM);
			ImageView imgUser = (ImageView) rowView.findViewById(R.id.imgUser);

			int resId = CommonUtilities.getAvatarResource(getActivity(),
					item.ownerAvatarName, "50x50");
			imgUser.setImageResource(resId);
			
			ImageView rank = (ImageView) rowView.findViewById(R.id.imgRank);
			// The same rule as the list adapter: only rank 3 shows the hero icon.
			switch (item.businessRank) {
			case 1:
				rank.setImageResource(R.drawable.icons_good_s);
				break;
			case 2:
				rank.setImageResource(R.drawable.icons_good_s);
				break;
			case 3:
				rank.setImageResource(R.drawable.icons_h_ero_s);
				break;

			default:
				rank.setImageResource(R.drawable.icons_good_s);
				break;
			}
			
			TextView userName = (TextView) rowView
					.findViewById(R.id.txtUserName);
			
			ImageView goChat = (ImageView) rowView.findViewById(R.id.imgChat);
			
			// The stored user id is read again for each row. The user's own entry is labelled
			// "Mine" and its chat icon is hidden while keeping its space.
			if (item.ownerId.equals(HeroesPreferenceHelper.instance().getUserId())){
				goChat.setVisibility(View.INVISIBLE);
				userName.setText("Mine");
			} else {
				userName.setText(item.ownerName);
				goChat.setVisibility(View.VISIBLE);
				// The item is carried as the view tag, so the listener opens the chat with the
				// owner of the row that was tapped.
				goChat.setTag(item);
				goChat.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SearchChildItem _item = (SearchChildItem)v.getTag();
						((MainActivity) getActivity()).openFriendChatView(_item.ownerId, "Business Screen");
					}
				});
			}

			userLayou.addView(rowView);
		}
		
		// The link row always comes after all of the user rows.
		if (isFoursquare){
			View rowView = LayoutInflater.from(getActivity()).inflate(
					R.layout.foursquare_common_item, userLayou, false);
			
			TextView textUrl = (TextView) rowView.findViewById(R.id.txtUrl);
			
			FontUtils.setFontForTextView(textUrl, FontUtils.Font.ROBOTO_REGULAR);
			// fromHtml turns the markup into a link span; the movement method set below is what
			// makes that link respond to taps.
			textUrl.setText(Html.fromHtml("<font color=\"#949494\" > <a href=\""
					+ urlFoursquare + "\">More Info </a> </font>"));
			
			textUrl.setMovementMethod(LinkMovementMethod.getInstance());
			
			userLayou.addView(rowView);
		}
		
		HeroesApp.appseeSetScreen("Business View");

		return rootView;
	}
}
