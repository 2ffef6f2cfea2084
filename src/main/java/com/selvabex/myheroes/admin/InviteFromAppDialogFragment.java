/*
 * Lets the user pick contacts from an expandable list and invite them by SMS. getData builds the
 * sections, tapping a row toggles that contact's selected flag, and the add button runs
 * sendInvitation. sendInvitation turns each phone entry of the selected contacts into an invite
 * item, records it as a pending friend, and asks the invite web service for a message. Callbacks
 * post to handler; on success, onSendSMS passes the message, together with the numbers and names
 * collected in getInviteUrl, to the host activity and closes the dialog.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.database.DeviceContact;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.database.SmsContactItem;
import com.selvabex.myheroes.network.WebServicesCall;
import com.selvabex.myheroes.network.WebServicesHelperBase.WebServiceListener;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class InviteFromAppDialogFragment extends DialogFragment {
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Message.what values for handler; url_ok carries the invite text in obj.
	 */
	private static final int url_ok = 1;
	private static final int url_err = 2;
	private static final int url_dismiss = 3;

	ExpandableListView expandableListView;
	InviteFromAppDialogExpandableListAdapter expandableListAdapter;
	/**
	 * Maps each section title to its contacts. expandableListTitle copies its key order, so group
	 * positions line up.
	 */
	LinkedHashMap<String, List<BaseContactItem>> expandableListDetail;
	List<String> expandableListTitle;
	ProgressBar progressBar;

	public static InviteFromAppDialogFragment newInstance(Bundle args) {
		InviteFromAppDialogFragment fragment = new InviteFromAppDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		RelativeLayout root = new RelativeLayout(getActivity());
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.invite_from_app, container, false);

		TextView tv = (TextView) rootView.findViewById(R.id.headerText);
		tv.setText("");

		LinearLayout goBack = (LinearLayout) rootView.findViewById(R.id.backLayout);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteFromAppDialogFragment.this.dismiss();
			}
		});

		// Hidden until sendInvitation starts a request.
		progressBar  = (ProgressBar)rootView.findViewById(R.id.progressBar2);
		progressBar.setVisibility(View.INVISIBLE);
		
		Button buttonAdd = (Button) rootView.findViewById(R.id.btnAdd);
		FontUtils.setFontForTextView(buttonAdd, FontUtils.Font.ROBOTO_MEDIUM);
		buttonAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendInvitation();
			}
		});

		expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
		
		expandableListDetail = getData();
		// The title list copies the map's keys in insertion order. Because the adapter receives
		// both, group index i is the list stored under title i.
		expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
		expandableListAdapter = new InviteFromAppDialogExpandableListAdapter(getActivity(), expandableListTitle,
				expandableListDetail);
		expandableListView.setAdapter(expandableListAdapter);
		
		// Log and Appsee
		HeroesApp.appseeSetScreen("Help");
		
		// Listview Child Click Listener
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Flips the selected flag on the object the adapter returns, then asks the list to
				// redraw. Returning true marks the click as handled.
				final BaseContactItem childItem = (BaseContactItem)expandableListAdapter.getChild(groupPosition, childPosition);
				childItem.selected = !childItem.selected;
				expandableListAdapter.notifyDataSetChanged();
				return true;
			}
		});

		//Listview Group click listener
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming every group click keeps the groups from collapsing, so the expansion
				// done below stays in place.
				return true;
			}
		});
		
		
		// There are one or two groups, depending on whether the recommended section exists, and
		// all of them start expanded.
		final int groupCount = expandableListTitle.size();
		for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
			expandableListView.expandGroup(groupPosition);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Order matters: Recommended People is added first, and only when the keyword list is
	 * non-empty. From Address Book is always added, even when empty. Each source entry contributes
	 * whatever list getFlatContacts returns for it.
	 */
	private LinkedHashMap<String, List<BaseContactItem>> getData() {
		
		LinkedHashMap<String, List<BaseContactItem>> expandableListDetail = new LinkedHashMap<String, List<BaseContactItem>>();
		
		ArrayList<BaseContactItem> recommendedArr = ApplicationManager.instance().getBookKeywordContact();
		if (recommendedArr.size() > 0) {
			ArrayList<BaseContactItem> arr = new ArrayList<BaseContactItem>();
			for (BaseContactItem item : recommendedArr) {
				arr.addAll(item.getFlatContacts(item));				
			}
			expandableListDetail.put("Recommended People", arr);
		} 
			
		ArrayList<BaseContactItem> bookAddContact = ApplicationManager.instance().getBookBaseContact();
		ArrayList<BaseContactItem> _bookAddContact = new  ArrayList<BaseContactItem>();
		for (BaseContactItem item : bookAddContact) {
			_bookAddContact.addAll(item.getFlatContacts(item));
		}
		expandableListDetail.put("From Address Book", _bookAddContact);

		return expandableListDetail;
	}

	/**
	 * Example: two selected contacts, one with two device entries and one with one, give three
	 * SmsContactItems and three pending FriendData joins. The joins happen before the web call,
	 * and no failure path in this class reverses them. With nothing to send, the dialog closes
	 * straight away.
	 */
	private void sendInvitation() {
		
		progressBar.setVisibility(View.VISIBLE);

		ArrayList<SmsContactItem> arr = new ArrayList<SmsContactItem>();
		ArrayList<BaseContactItem> selectedArr = expandableListAdapter.getSelectedContacts();
		for (BaseContactItem item : selectedArr) {
			for (DeviceContact deviceContact : item.getExtraIdArray()){
				arr.add(new SmsContactItem(item.name, deviceContact.contactPhoneNumber, deviceContact.contactEmail, "https://invite.example/app", "1"));
				FriendData extFriendData = new FriendData(deviceContact.contactId, item.name, deviceContact.contactPhoneNumber, 0);
				extFriendData.state = FriendData.FRIENDS_STATE_PENDING;
				ApplicationManager.instance().joinFriendDataByPhone(extFriendData);
			}
		}

		if (arr.size() > 0)
			getInviteUrl(arr);
		else
			dismiss();
	}

	private void getInviteUrl(ArrayList<SmsContactItem> items) {
		// call web service
		try {
			// Both lists are rebuilt on every call, index for index from items. onSendSMS reads
			// them once the reply arrives.
			sendNumbers = new ArrayList<String>();
			sendName = new ArrayList<String>();
			for(SmsContactItem smsItem : items){
				sendNumbers.add(smsItem.receiverPhone);
				sendName.add(smsItem.receiverName);
			}
			// The source is always UserSms here, with no N prefix.
			WebServicesCall.inviteUrlWebService(items, "UserSms",
					new WebServiceListener() {

						@Override
						public void onSuccess(Object data) {
							try {
								// A non-String reply, or JSON without a message key, lands in the
								// catch and becomes url_err.
								String resData = (String) data;
								JSONObject json = new JSONObject(resData);
								String message = json.getString("message");
								handler.sendMessage(handler.obtainMessage(url_ok, message));
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(url_err, "message"));
							}
						}

						@Override
						public void onError() {
							handler.sendMessage(handler.obtainMessage(url_err, "message"));
						}
					});
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(url_err, "message"));
		}

	}
	ArrayList<String> sendNumbers;
	ArrayList<String> sendName;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what other than url_ok and url_dismiss only hides the progress bar, so the user
			// can press add again.
			switch (msg.what) {
			case url_ok:
				// A reply that arrives after the dialog was closed has no screen left to send from.
				if (!isAdded())
					break;
				String message = (String) msg.obj;
				onSendSMS(message);
				break;

			case url_err:
				progressBar.setVisibility(View.INVISIBLE);
				break;

			case url_dismiss:
				InviteFromAppDialogFragment.this.dismiss();
				break;
				
			default:
				progressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	/**
	 * Runs on the handler's thread after a successful reply. The host must be MainActivity, and it
	 * uses the recipient lists filled by the most recent getInviteUrl call.
	 */
	private void onSendSMS(String message) {
		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		data.put("Sender", HeroesPreferenceHelper.instance().getUserData());
		data.put("Source", "UserSms");
		data.put("message", message);
		LogSender.sendAnalyticsJsonData("App", "InviteByApp", data, false);
		progressBar.setVisibility(View.INVISIBLE);
		((MainActivity) getActivity()).callSms(message,sendNumbers, sendName);
		this.dismiss();
	}

	/**
	 * Builds a plain-text ACTION_SEND intent and shows the system chooser titled send_to.
	 */
	private void openShareOption() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "send_to"));
	}
}
