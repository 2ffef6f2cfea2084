/*
 * Shows a full-screen dialog, opened from a push notification, that lists the current user's
 * businesses in the ids carried by the push and lets the user rank them. onCreateView parses the
 * id list from the PushItem, queries ApplicationManager and binds the results to a
 * FriendsRateAdapter. Next reads the GOOD/HERO-ranked businesses from that adapter. It runs
 * SendOrgenizDataTask with their ranks and passes analytics data plus a JSON body to
 * HeroesApp.sendAskForInfoWithShare, then dismisses. Back logs a cancel event and dismisses.
 * Dialog setup follows the same order as the other full-screen dialogs: build the untitled window
 * first, then supply content from onCreateView.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.FriendRateGroupItem;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.tasks.SendOrgenizDataTask;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsRateDialog extends DialogFragment {

	private static final String TAG = "FriendsRateDialog";
	private static final String REQUEST_TAG = "FriendsRateDialog";

	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_USER_NAME = "user_name";
	private static final String ARG_USER_NUMBER = "user_number";

	/**
	 * Columns requested from getListBusinessByCategoryListId for each business row.
	 */
	private static final String[] USER_PROJECTION = new String[] {
			"_id",
			"business_id",
			"name",
			"quality",
			"category_id",
			"category_name"

	};

	/**
	 * Set in onCreateView and read by the Next handler, so the handler depends on that method
	 * having run.
	 */
	FriendsRateAdapter adapterFlat;
	ListView userList;
	String userName;
	String userPhone;
	String friendId;

	/**
	 * Returns a new instance of this fragment with the given arguments.
	 */
	public static FriendsRateDialog newInstance(Bundle args) {

		FriendsRateDialog fragment = new FriendsRateDialog();
		fragment.setArguments(args);
		return fragment;
	}

	public FriendsRateDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The superclass dialog is discarded in favour of the untitled full-screen one built
		// below.
		super.onCreateDialog(savedInstanceState);

		RelativeLayout root = new RelativeLayout(getActivity());
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root); 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The superclass call is what places the onCreateView result into the dialog in place of
		// the empty root.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.friends_rate, container, false);
		LinearLayout backButton = (LinearLayout) fragmentView.findViewById(R.id.backLayout);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records an "AskForRateCanceled" event with the user data and the friend's name
				// and phone, then closes without sending anything.
				LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
				data.put("User", HeroesPreferenceHelper.instance().getUserData());
				data.put("Friend", userName + " " + userPhone);
				LogSender.sendAnalyticsJsonData("Notification", "AskForRateCanceled", data, false);
				dismiss();
			}
		});

		Bundle args = getArguments();
		// Author fields are copied to members for use by the click handlers and
		// sendShareBusinessMessage.
		PushItem pushInfo = (PushItem) args.get("pushItem");
		friendId = pushInfo.author_id;
		userName = pushInfo.author_name;
		userPhone = pushInfo.author_phone;

		//TODO arg check for empty or null
		TextView textTitle = (TextView) fragmentView.findViewById(R.id.textTitle);
		FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);

		String strMeatFormat = getActivity().getResources().getString(R.string.looking_for_hero);
		// userName fills the looking_for_hero format's placeholder.
		String title = String.format(strMeatFormat, userName);

		textTitle.setText(title);

		TextView tv = (TextView) fragmentView.findViewById(R.id.textSubTitle);
		FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);

		// Reads ids from the businessIds JSON string, so '["4","9"]' yields ["4","9"]; if parsing
		// throws, the list keeps whatever was read before the failure, possibly nothing.
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray arr = new JSONArray(pushInfo.businessIds);

			for (int i=0; i< arr.length(); i++)
				list.add(arr.getString(i));

		} catch (Exception e) {

		}

		Button btnNext = (Button) fragmentView.findViewById(R.id.nextBtn);
		FontUtils.setFontForTextView(btnNext, FontUtils.Font.ROBOTO_MEDIUM);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<FriendRateGroupItem> _list = adapterFlat.getSelectedBusinesses();
				// Nothing happens, and the dialog stays open, until at least one business is
				// ranked GOOD or HERO.
				if (_list.size() > 0) {
					sendShareBusinessMessage(_list);

					dismiss();
				}
			}
		});

		// The query uses the current user's id, not friendId, together with the parsed ids; an
		// empty id list still reaches the query.
		List<FriendRateGroupItem> groupItems = ApplicationManager.instance().getListBusinessByCategoryListId(HeroesPreferenceHelper.instance().getUserId(), list, USER_PROJECTION);

		userList = (ListView) fragmentView.findViewById(R.id.userList);
		userList.setDivider(getResources().getDrawable(R.color.list_divider));
		userList.setDividerHeight(2);
		adapterFlat = new FriendsRateAdapter(getActivity(), groupItems);
		userList.setAdapter(adapterFlat);

		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		data.put("User", HeroesPreferenceHelper.instance().getUserData());
		data.put("Friend", userName + " " + userPhone);
		LogSender.sendAnalyticsJsonData("Notification", "AskForRateOpen", data, false);

		HeroesApp.getInstance().appseeSetScreen("Friend Rate");

		return fragmentView;
	}

	private void sendShareBusinessMessage(ArrayList<FriendRateGroupItem> items) {
		try  {

			// Maps each business id to its rank, so a repeated id keeps the rank of its last
			// occurrence.
			Map<String, Integer> shareIds = new HashMap<String, Integer>();
			ArrayList<String> businessIds = new ArrayList<String>();
			String BusinessesLogs = "";
			for (FriendRateGroupItem item : items) {
				shareIds.put(item.businessId, item.rank);
				businessIds.add(item.businessId);
				// The log string starts with a separator, for example ", Cafe, Garage".
				BusinessesLogs = BusinessesLogs + ", " + item.businessName;
			}


			// Starts the task with the rank map and the value 2 before the share request is built.
			SendOrgenizDataTask loadTask = new SendOrgenizDataTask(shareIds, 2);
			loadTask.execute();
			// This analytics map is not logged here; it is handed to sendAskForInfoWithShare
			// together with the request body.
			LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
			data.put("User", HeroesPreferenceHelper.instance().getUserData());
			data.put("Friend", userName + " " + userPhone);
			data.put("Businesses", BusinessesLogs);

			// The body has the form {"Items": [business ids…], "UserId": friendId, "Key": 16}.
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonRankArr = new JSONArray();
			for (String item : businessIds) {
				jsonRankArr.put(item);
			}

			jsonObject.put("Items", jsonRankArr);
			jsonObject.put("UserId", friendId);
			jsonObject.put("Key", 16);

			HeroesApp.getInstance().sendAskForInfoWithShare(data, jsonObject);
		} catch (Exception e) {
		}
	}
}
