/*
 * Onboarding step 2: the user enters a name and phone number, may pick an avatar, and the number
 * is registered with the server. Done, or the done/enter key on the phone field, runs
 * sendPhoneNumber, which debounces, validates and posts a polling runnable; once the contacts book
 * is flagged as sent, that runnable starts the contacts task and attachPhoneNumber sends the
 * Volley request. Each outcome comes back as a message to the handler, which opens VerifyCode or
 * re-enables the form with an alert. The avatar picked in AvatarBoard arrives via onIconClick and
 * is saved only on success.
 */
package com.selvabex.myheroes.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.tasks.UserContactsDataTask;
import com.selvabex.myheroes.util.AlertDialogManager;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.FontUtils.Font;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EnterPhoneNumber extends Activity implements AvatarBoard.AvatarBoardIconListener {

	private static final String TAG = "EnterPhoneNumber";
	/**
	 * Message codes read by handler.handleMessage; login_ok opens the next screen and the error
	 * codes restore the form.
	 */
	private static final int login_ok = 1;
	private static final int login_err = 2;
	private static final int name_err = 3;
	private static final int phone_err = 4;
	EditText userName, phoneNumber;
	Button done;
	/**
	 * Time of the last accepted send in elapsedRealtime milliseconds; 0 lets the first send
	 * through.
	 */
	private long mLastClickTime = 0;
	Point p;
	int keyDel = 0;
	private ProgressBar netProgress;
	/**
	 * Upper-cased SIM country ISO code, passed on to VerifyCode.
	 */
	private String countryID;
	TextView countryCode, textOnly;
	/**
	 * Name and full number kept by sendPhoneNumber so the delayed runnable can send them.
	 */
	String attachUserName, attachPhoneNumber;
	private ImageView mAvatarImage;
	LinearLayout lineNmae,  linePhone;
	/**
	 * Avatar number from AvatarBoard; 2 is what gets saved if the user never picks one.
	 */
	private int avatarType = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must run before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.enter_phone_number_copy);
		// Records that onboarding is on step 2.
		HeroesPreferenceHelper.instance().setPreference("step_page", 2);
		
		lineNmae = (LinearLayout)findViewById(R.id.lineName);
		linePhone = (LinearLayout)findViewById(R.id.linePhone);
		textOnly = (TextView)findViewById(R.id.textOnly);

		TextView title = (TextView)findViewById(R.id.textTitle);
		FontUtils.setFontForTextView(title, Font.ROBOTO_MEDIUM);

		netProgress = (ProgressBar) findViewById(R.id.netProgressBar);
		netProgress.setVisibility(View.INVISIBLE);

		countryCode = (TextView) findViewById(R.id.code);
		// The code stays hidden until the phone field gets focus while empty, but its text is
		// prefixed to the number in sendPhoneNumber either way.
		countryCode.setVisibility(View.GONE);

		countryCode.setText(WebServicesHelperBase.getDefaultCountrCode());

		userName = (EditText) findViewById(R.id.userName);
		FontUtils.setFontForTextView(userName, Font.ROBOTO_REGULAR);
		
		userName.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Next on the name field moves focus to the phone field; returning false still
				// lets the keyboard run its default handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					Log.i(TAG, "Next pressed");
					phoneNumber.requestFocus();
				}
				return false;
			}
		});

		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Done is re-evaluated after every edit of either field.
				updateButtonDoneState();
			}
		});

		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		FontUtils.setFontForTextView(phoneNumber, Font.ROBOTO_REGULAR);
		
		phoneNumber.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The event is null for soft-keyboard actions, so both a hardware Enter and the
				// IME done action are checked.
				boolean enterValue = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				boolean editorValue = actionId == EditorInfo.IME_ACTION_DONE;
				if (enterValue || editorValue) {
					Log.i(TAG, "Enter pressed");
					sendPhoneNumber();
				}
				return false;
			}
		});

		phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("", "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d("", "");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("", "");
				updateButtonDoneState();
			}
		});

		phoneNumber.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					linePhone.setBackgroundResource(R.color.line_focuse);
					textOnly.setTextColor(Color.parseColor("#FFFFFF"));

					// Only an empty field reveals the code. The Handler made here is a local one,
					// separate from the activity's handler field, and the cursor move runs 250 ms
					// after focus arrives.
					if (phoneNumber.getText().toString().length() == 0) {
						countryCode.setVisibility(View.VISIBLE);

						// move the cursor to the end once the country code is shown
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								phoneNumber.setSelection(phoneNumber.getText().length());
							}
						}, 250);
					}
				} else {
					linePhone.setBackgroundResource(R.color.line_un_focuse);
					textOnly.setTextColor(Color.parseColor("#80FFFFFF"));
					phoneNumber.setHint("Phone");
				}

			}
		});

		userName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lineNmae.setBackgroundResource(R.color.line_focuse);

				} else {
					lineNmae.setBackgroundResource(R.color.line_un_focuse);

				}

			}
		});

		done = (Button) findViewById(R.id.btnDone);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPhoneNumber();
			}
		});
		// Starts disabled; updateButtonDoneState enables it once both fields have text.
		done.setEnabled(false);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM's ISO country code, upper-cased, e.g. "us" becomes "US".
		countryID = tm.getSimCountryIso().toUpperCase();
		tm.getNetworkCountryIso();

		setHintPhone();

		LinearLayout pickLayout = (LinearLayout) findViewById(R.id.pickLayout);
		pickLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Point size = new Point();
				Display display = getWindowManager().getDefaultDisplay();
				display.getSize(size);
				// The tapped row's screen position becomes the offset of an inline (not
				// full-screen) AvatarBoard, with this activity as its icon listener.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				new AvatarBoard(EnterPhoneNumber.this, EnterPhoneNumber.this).goJoe(v, x, y, false);
			}
		});
		
		//avatar
		mAvatarImage = (ImageView)findViewById(R.id.avatar);
		
		
		// appsee
		Map<String, Object> appseeEventParams = new HashMap<String, Object>();
		appseeEventParams.put("Screen", "Enter Phone");
		appseeEventParams.put("Mod", "Display");
		appseeEventParams.put("Date", new Date());
		HeroesApp.appseeAddEvent("First Use", appseeEventParams);
		HeroesApp.appseeSetScreen("Enter Phone Name");
		
		// The screen opens with the name field focused.
		userName.requestFocus();
	}

	/**
	 * Runs when VerifyCode returns, whatever the request or result code: the step goes back to 2,
	 * both fields become focusable again after sendPhoneNumber turned that off, and Done is
	 * re-enabled without re-checking the fields.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		HeroesPreferenceHelper.instance().setPreference("step_page", 2);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		phoneNumber.setFocusableInTouchMode(true);
		phoneNumber.setFocusable(true);
		userName.setFocusableInTouchMode(true);
		userName.setFocusable(true);
		userName.requestFocus();
		done.setEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The poll for the sent book ends with the screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void setHintPhone() {
		phoneNumber.setHint("Phone");
	}

	/**
	 * Done is enabled only when both fields are non-empty; e.g. a name with an empty phone field
	 * leaves it disabled.
	 */
	private void updateButtonDoneState() {
		boolean phone = phoneNumber.getText().toString().length() > 0 ? true : false;
		boolean name = userName.getText().toString().length() > 0 ? true : false;

		boolean isDoneEnbble = false;
		if (phone && name)
			isDoneEnbble = true;

		done.setEnabled(isDoneEnbble);
	}

	private void sendPhoneNumber() {
		// Calls within 800 ms of the last accepted call are ignored and leave Done as it is.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 800) {
			return;
		}
		// Done stays disabled from here until an error message or the return from VerifyCode
		// re-enables it.
		done.setEnabled(false);
		mLastClickTime = SystemClock.elapsedRealtime();

		String name = userName.getText().toString();
		String number = phoneNumber.getText().toString();

		// One leading zero is dropped and the country code text prefixed, e.g. field "0123" with
		// code "+44" gives "+44123"; only the first zero goes, so "00123" gives "+440123".
		if (number.startsWith("0")) {
			number = number.substring(1);
		}

		number = countryCode.getText().toString() + number;
		String eventErrorGoogle = "", ModErroeAppsee;
		// Each failed check logs analytics events and posts phone_err carrying the alert text,
		// then returns before any network work starts.
		if (name.length() < 1) {

			LogSender.sendAnalyticsEvent("First Use", "Enter Phone", "Missing Name", 0);
			
			ModErroeAppsee = "Missing Name";
			Map<String, Object> appseeEventParams = new HashMap<String, Object>();
			appseeEventParams.put("Screen", "Enter Phone");
			appseeEventParams.put("Mod", ModErroeAppsee);
			appseeEventParams.put("Date", new Date());
			HeroesApp.appseeAddEvent("First Use", appseeEventParams);
			
			handler.sendMessage(handler.obtainMessage(phone_err, ModErroeAppsee));
			return;
		}
		// The missing-number check reads the field; the length check after it includes the
		// prefixed country code.
		if (phoneNumber.getText().toString().length() < 1) {

			LogSender.sendAnalyticsEvent("First Use", "Enter Phone", "Missing phone number", 0);
			
			ModErroeAppsee = "Missing phone";
			Map<String, Object> appseeEventParams = new HashMap<String, Object>();
			appseeEventParams.put("Screen", "Enter Phone");
			appseeEventParams.put("Mod", ModErroeAppsee);
			appseeEventParams.put("Date", new Date());
			HeroesApp.appseeAddEvent("First Use", appseeEventParams);
			handler.sendMessage(handler.obtainMessage(phone_err, "Missing phone number"));
			return;
		}
		// With code "+44", field "012" gives "+4412", length 5, which passes; "01" gives "+441"
		// and is rejected.
		if (number.length() < 5) {
			eventErrorGoogle = "Enter Phone - Wrong phone number";
			LogSender.sendAnalyticsEvent("First Use", eventErrorGoogle, number, 0);
			
			ModErroeAppsee = "Wrong phone";
			Map<String, Object> appseeEventParams = new HashMap<String, Object>();
			appseeEventParams.put("Screen", "Enter Phone");
			appseeEventParams.put("Mod", ModErroeAppsee);
			appseeEventParams.put("phone", number);
			appseeEventParams.put("Date", new Date());
			HeroesApp.appseeAddEvent("First Use", appseeEventParams);
			
			handler.sendMessage(handler.obtainMessage(phone_err, "Wrong phone number"));
			return;
		}

		// From here the fields cannot take focus and the progress bar shows until the handler gets
		// a message; the first poll runs after 10 ms.
		netProgress.setVisibility(View.VISIBLE);
		phoneNumber.setFocusable(false);
		userName.setFocusable(false);
		attachUserName = name;
		attachPhoneNumber = number;

		handler.postDelayed(runnable, 10);
	}

	/**
	 * The parameters shadow the EditText fields of the same names, so inside this method and its
	 * listeners they are the captured strings.
	 */
	@SuppressLint("NewApi")
	private void attachPhoneNumber(final String userName, final String phoneNumber) {

		String eventAction = "Enter Phone - Press next";
		String eventLabel = "Name: " + userName + "  phone: " + phoneNumber;
		LogSender.sendAnalyticsEvent("First Use", eventAction, eventLabel, 0);
	
		String ModErroeAppsee = "Press next";
		Map<String, Object> appseeEventParams = new HashMap<String, Object>();
		appseeEventParams.put("Screen", "Enter Phone");
		appseeEventParams.put("Mod", ModErroeAppsee);
		appseeEventParams.put("Name", userName);
		appseeEventParams.put("phone", phoneNumber);
		appseeEventParams.put("Date", new Date());
		HeroesApp.appseeAddEvent("First Use", appseeEventParams);

		try {
			String deviceId = HeroesPreferenceHelper.instance().getDeviceId();
			// The name and number are percent-encoded as path segments, e.g. "+1555" becomes
			// "%2B1555" and a space "%20".
			String URL = String.format(WebServicesHelperBase.ATTACH_PHONE_NUMBER, deviceId, Uri.encode(userName), Uri.encode(phoneNumber));

			// The request is queued asynchronously; on success the name, number, avatar type and
			// avatar resource string are written to preferences before login_ok is posted, so they
			// are stored only after the server accepts the number.
			StringRequest req = new StringRequest(URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					VolleyLog.v("Response:%n %s", response);

					HeroesPreferenceHelper.instance().setPreference("userName", userName);
					HeroesPreferenceHelper.instance().setPreference("userPhone", phoneNumber);
					HeroesPreferenceHelper.instance().setPreference("userAvatarType", avatarType);
					HeroesPreferenceHelper.instance().setPreference("userAvatarName", CommonUtilities.getUserAvatarResourceString(avatarType));
					HeroesApp.appseeSetUserTag(HeroesPreferenceHelper.instance().getAppseeUserTag());
					handler.sendEmptyMessage(login_ok);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.e("Error: ", error.getMessage());
					handler.sendMessage(handler.obtainMessage(login_err, "HEROES Connection Failed."));
					return;
				}
			});
			CustomVolleyRequestQueue.getInstance().getRequestQueue().add(req);

		} catch (Exception ex) {
			// Any exception while building or queuing the request is reported the same way as a
			// failed response.
			handler.sendMessage(handler.obtainMessage(login_err, "HEROES Connection Failed."));
			return;
		}

	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity; every
	 * branch first hides the progress bar.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			netProgress.setVisibility(View.INVISIBLE);

			if (msg.what == login_ok) {
				// set the preference
				HeroesPreferenceHelper.instance().setPreference("step_page", 3);
				Intent i = new Intent(EnterPhoneNumber.this, VerifyCode.class);
				// A null country is sent as an empty string so VerifyCode always gets the extra.
				if (countryID == null) {
					countryID = "";
				}
				i.putExtra("countryID", countryID);
				// Request code 500; onActivityResult handles the return without checking it.
				startActivityForResult(i, 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else if (msg.what == login_err || msg.what == name_err || msg.what == phone_err) {

				// Touch focus is restored on both fields, since setFocusable(false) in
				// sendPhoneNumber cleared it, but only one field becomes focusable again: the
				// phone field for phone_err and the name field otherwise.
				done.setEnabled(true);
				phoneNumber.setFocusableInTouchMode(true);
				userName.setFocusableInTouchMode(true);
				if (msg.what == phone_err) {
					phoneNumber.setFocusable(true);
				} else {
					userName.setFocusable(true);
				}

				String message = (String) msg.obj;
				AlertDialogManager.showVivaVoceMessage(EnterPhoneNumber.this, -1, message, "Got it!", null, 1);
			} else {
				// Any other code only re-enables Done.
				done.setEnabled(true);
			}
		}
	};

	// waits until the contacts book was sent before attaching the phone number
	private Runnable runnable = new Runnable() {
		public void run() {
			// Polls every 300 ms until the screen is destroyed. The contacts task and the attach
			// request start only once the book is flagged as sent.
			boolean isBooksSend = HeroesPreferenceHelper.instance().isUserBookSend();
			if (isBooksSend) {
				new UserContactsDataTask(EnterPhoneNumber.this, null).execute();
				// The contacts task starts before the attach request, which uses the values
				// sendPhoneNumber stored in the attach fields.
				attachPhoneNumber(attachUserName, attachPhoneNumber);
			} else {
				handler.postDelayed(runnable, 300);
			}
		}
	};

	@Override
	public void onIconClick(int iconType) {
		// Kept for saving on success; a value outside 1 to 10 is stored as given but shows avatar
		// 1.
		avatarType = iconType;
		String img = "icn_avatar_login_" + iconType;
		
		switch (iconType) {
		case 1:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_1);
			break;
		case 2:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_2);
			break;
		case 3:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_3);
			break;
		case 4:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_4);
			break;
		case 5:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_5);
			break;
		case 6:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_6);
			break;
		case 7:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_7);
			break;
		case 8:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_8);
			break;
		case 9:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_9);
			break;
		case 10:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_10);
			break;
		default:
			mAvatarImage.setImageResource(R.drawable.wicn_avatar_login_1);
			break;
		}
		
	}

}
