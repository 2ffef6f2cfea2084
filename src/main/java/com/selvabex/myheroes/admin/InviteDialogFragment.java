/*
 * Offers four invite channels as icons. A tap asks the invite web service for a message, and when
 * the reply arrives the host activity sends it through the chosen channel and the dialog closes.
 * The web-service callbacks only post Messages to handler, carrying the channel code in arg1, and
 * handler does the UI work on the thread that created the fragment. isNadug, read from the
 * arguments, adds an N prefix to the source sent to the service and to analytics, and picks Nudge
 * or Menu as the logged origin. Icons for channels whose package is not installed are disabled.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.SmsContactItem;
import com.selvabex.myheroes.network.WebServicesCall;
import com.selvabex.myheroes.network.WebServicesHelperBase.WebServiceListener;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.FontUtils.Font;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class InviteDialogFragment extends DialogFragment implements OnClickListener{
	
	private static final String ARG_SECTION_NADUG = "section_number";
	
	/**
	 * Channel codes travel in Message.arg1 from getInviteUrl to handler, which maps each one back
	 * to its onClick method.
	 */
	private static final int type_sms = 1;
	private static final int type_messanger = 2;
	private static final int type_whatsapp = 3;
	private static final int type_email = 4;

    /**
     * Message.what values for handler: url_ok carries the invite text in obj, and url_err only
     * hides the progress bar.
     */
    private static final int url_ok = 1;
    private static final int url_err = 2;
    private static final int url_dismiss = 3;
	/**
	 * False unless the arguments hold true under ARG_SECTION_NADUG; it changes the source strings
	 * and the analytics origin.
	 */
	boolean isNadug;
	ProgressBar progressBar;
	
	public static InviteDialogFragment newInstance(boolean nadge) {
		InviteDialogFragment fragment = new InviteDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_SECTION_NADUG,nadge);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        return dialog;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.invite_friends, container,
				false);

		
		FontUtils.setFontForChilds((ViewGroup) rootView,Font.ROBOTO_MEDIUM);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		// Hidden until a request is in flight; getInviteUrl shows it and handler hides it again.
		progressBar.setVisibility(View.INVISIBLE);
		
		TextView txtMessage = (TextView)rootView.findViewById(R.id.txtMessage);
		FontUtils.setFontForTextView(txtMessage,Font.ROBOTO_REGULAR);
		
		ImageView imgSms = (ImageView)rootView.findViewById(R.id.imgSms);
		imgSms.setOnClickListener(this);
		
		ImageView imgEmail = (ImageView)rootView.findViewById(R.id.imgEmail);
		imgEmail.setOnClickListener(this);
		
		ImageView imgMessanger = (ImageView)rootView.findViewById(R.id.imgMessanger);
		imgMessanger.setOnClickListener(this);
		
		ImageView imgWhatsup = (ImageView)rootView.findViewById(R.id.imgWhatsup);
		imgWhatsup.setOnClickListener(this);
		
		// A disabled view ignores taps, so onClick never fires for a channel whose package is
		// missing.
		boolean install = appInstalledOrNot("com.facebook.orca");
		if (!install){
			imgMessanger.setEnabled(false);
		}
		
		if (!appInstalledOrNot("com.whatsapp"))
			imgWhatsup.setEnabled(false);
		
		// Taps on the root that no icon consumes close the dialog.
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				InviteDialogFragment.this.dismiss();
			}
		});
		
		
		isNadug = false;
		// If the arguments or the key are missing, the null result fails to unbox and throws; the
		// catch leaves isNadug false and the dialog still opens.
		try {
			final Bundle args = getArguments();
			isNadug = (Boolean)args.get(ARG_SECTION_NADUG);
		} catch (Exception e) {
		}
		
		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		data.put("Sender", HeroesPreferenceHelper.instance().getUserData());
		data.put("From", (isNadug)?"Nudge":"Menu");
		LogSender.sendAnalyticsJsonData("App", "OpenInviteByApp", data, false);

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	  super.onViewCreated(view, savedInstanceState);
	  
	}

	/**
	 * Each icon maps to a source name and a channel code. The request is asynchronous, so nothing
	 * is sent from here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgSms:
			getInviteUrl("UserSms",type_sms);
			break;
		case R.id.imgEmail:
			getInviteUrl("UserEmail",type_email);
			break;
		case R.id.imgMessanger:
			getInviteUrl("UserMessanger",type_messanger);
			break;
		case R.id.imgWhatsup:
			getInviteUrl("UserWhatsapp",type_whatsapp);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Every channel method follows the same order: log the invite, hand the message to the host
	 * (which must be MainActivity for the cast), then close the dialog.
	 */
	private void onClickSms(String message){
		callLogSender("UserSms",message);
		((MainActivity) getActivity()).callSms(message);
		this.dismiss();
	}
	
	private void onClickEmail(String message){
		callLogSender("UserEmail",message);
		((MainActivity) getActivity()).callEmail(message);
		this.dismiss();
	}
	
	private void onClickMessenger(String message){
		callLogSender("UserMessanger",message);
		((MainActivity) getActivity()).callMessenger(message);

		this.dismiss();
	}
	
	private void onClickWhatsApp(String message){
		callLogSender("UserWhatsapp",message);
		((MainActivity) getActivity()).callWhatsApp(message);
		this.dismiss();
	}
	
	/**
	 * With isNadug true, the source UserSms becomes NUserSms. An empty contact list is passed.
	 * Each failure path, including an exception thrown synchronously, posts url_err so the
	 * progress bar shown here is hidden again.
	 */
	private void getInviteUrl(String source,final int type){
		//call web service
		try {
			progressBar.setVisibility(View.VISIBLE);
			String s;
			if (isNadug){
				s = "N"+source;
			} else {
				s = source;
			}
			ArrayList<SmsContactItem> items = new ArrayList<SmsContactItem>();
			WebServicesCall.inviteUrlWebService(items,s , new WebServiceListener() {
				
				@Override
				public void onSuccess(Object data) {
					try {
						// A reply that is not a String, or JSON without a message key, throws here
						// and is reported as url_err; handler never reads that error's obj.
						String resData = (String) data;
						JSONObject json = new JSONObject(resData);
						String message= json.getString("message");	
						// The channel code is put in both arg1 and arg2, and handler reads only
						// arg1.
						handler.sendMessage(handler.obtainMessage(url_ok,type,type,message));	
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(url_err,type,type,"message"));
					}
				}
				
				@Override
				public void onError() {
					handler.sendMessage(handler.obtainMessage(url_err,type,type,"message"));
				}
			});
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(url_err,type,type,"message"));
		}

	}
	
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
           // Only url_ok, a channel with no matching code, and url_dismiss close the dialog.
           // url_err hides the progress bar, so an icon can be tapped again.
           switch (msg.what) {
			case url_ok:
				// A reply that arrives after the dialog was closed has no screen left to send from.
				if (!isAdded())
					break;
				progressBar.setVisibility(View.INVISIBLE);
				// arg1 is the channel code that getInviteUrl captured for this request.
				int type = msg.arg1;
				String message = (String) msg.obj;
				switch (type) {
				case type_email:
					onClickEmail(message);
					break;
				case type_messanger:
					onClickMessenger(message);
					break;
				case type_sms:
					onClickSms(message);
					break;
				case type_whatsapp:
					onClickWhatsApp(message);
					break;
				default:
					InviteDialogFragment.this.dismiss();
					break;
				}
				break;
					
			case url_err:
				progressBar.setVisibility(View.INVISIBLE);
				break;
				
			case url_dismiss:
				InviteDialogFragment.this.dismiss();
				break;
			}
        }
	}; 
	
	final Runnable runnable = new Runnable() {
		public void run() {
		  InviteDialogFragment.this.dismiss();
		}
	};
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * maps to false; any other exception propagates to the caller.
	 */
	private boolean appInstalledOrNot(String uri) {
	    PackageManager pm = getActivity().getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}
	
	/**
	 * Applies the same N-prefix rule as getInviteUrl, so the logged source matches the one sent to
	 * the service. Insertion order fixes the fields as Sender, Source, message.
	 */
	private void callLogSender(String source,String message){
		String s;
		if (isNadug){
			s = "N"+source;
		} else {
			s = source;
		}
		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		data.put("Sender", HeroesPreferenceHelper.instance().getUserData());
		data.put("Source", s);
		data.put("message", message);
		LogSender.sendAnalyticsJsonData("App", "InviteByApp", data, false);
	}

}
