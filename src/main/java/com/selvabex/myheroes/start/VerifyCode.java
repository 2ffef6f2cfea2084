/*
 * An activity that takes an SMS verification code typed one digit per box into four fields, checks
 * it with the server, and then loads the user's data before moving to the next screen. Text
 * watchers move focus from box to box, and a digit in the fourth box triggers veriftCode. Every
 * Volley callback reports back by posting a message to handler, which runs the next step on the UI
 * thread: verify_ok starts getJsonData, which polls until the data is ready, and case 300 routes
 * either to BeforeOrganize or, through finishRunnable polling, to MainActivity. Every request
 * carries REQUEST_TAG so the back controls can cancel the whole chain at once.
 */
package com.selvabex.myheroes.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.network.AuthenticationJSONObjectRequest;
import com.selvabex.myheroes.network.BaseJSONObjectRequest;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.tasks.HandleUserDataResponse;
import com.selvabex.myheroes.tasks.SendOrgenizDataTask;
import com.selvabex.myheroes.tasks.UserLocationTask;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.PopupMessageDisplay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCode extends FragmentActivity implements View.OnKeyListener{
	/**
	 * Message codes for handler. The switch also handles the bare values 300 and 400, so new codes
	 * must not reuse those values.
	 */
	private static final  int verify_ok = 3;
	private static final  int verify_err = 4;
	private static final  int resend_ok = 5;
	private static final  int resend_err = 6;
	private static final  int retry_data = 7;
	
	private static final String TAG = "BVerifyCode";
	/**
	 * Set on every Volley request this screen adds, so that one cancelAll call stops verify,
	 * resend and data requests together.
	 */
	private static final String REQUEST_TAG = "VerifyCode";

	EditText pass1;
	EditText pass2;
	EditText pass3;
	EditText pass4;
	
	/**
	 * Takes focus after the fourth digit so no digit box keeps receiving input. Its window token
	 * is also used when hiding the keyboard.
	 */
	EditText tempEditText;
	/**
	 * Latest text of each box, kept in step by the watchers. codeNumber is their concatenation.
	 */
	String p1 , p2, p3, p4;
	String codeNumber;
	private ProgressBar netProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.verify_code_number);
		p1 = p2 = p3 = p4 = "";
		codeNumber = "";
		// Stores 3 under "step_page". Case 300 raises it to 4 before opening BeforeOrganize.
		HeroesPreferenceHelper.instance().setPreference("step_page", 3);
		tempEditText = (EditText)findViewById(R.id.tempEditText);
		
		netProgress = (ProgressBar) findViewById(R.id.netProgressBar);
		netProgress.setVisibility(View.INVISIBLE);
		
		pass1 = (EditText)findViewById(R.id.pass1);
		pass1.setOnKeyListener(this);
		pass1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged also fires when the box is cleared by code, so clearing pass1
				// also pushes focus to pass2. Callers that clear boxes set focus again afterwards
				// for this reason. pass2 is assigned below, which works because the callback only
				// runs after onCreate.
				p1 = s.toString();
				pass2.requestFocus();
			}
		});
		
		pass2 = (EditText)findViewById(R.id.pass2);
		pass2.setOnKeyListener(this);
		pass2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				p2 = s.toString();
				pass3.requestFocus();
			}
		});
		
		
		pass3 = (EditText)findViewById(R.id.pass3);
		pass3.setOnKeyListener(this);
		pass3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				p3 = s.toString();
				pass4.requestFocus();
			}
		});
		pass4 = (EditText)findViewById(R.id.pass4);
		pass4.setOnKeyListener(this);
		pass4.addTextChangedListener(new TextWatcher() {
			
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
						}
					
					@Override
					public void afterTextChanged(Editable s) {
						p4 = s.toString();
						tempEditText.requestFocus();
						codeNumber = p1+p2+p3+p4;
						// The join of the four boxes is sent when a digit goes into the last box,
						// without a length check. Deleting that digit, or resetInputCode clearing
						// pass4, sends no request.
						if (p4.length() > 0)
						{
					   		veriftCode(codeNumber);
					       }
					}
				});
		
		Button resend = (Button)findViewById(R.id.btnResend);
		FontUtils.setFontForTextView(resend, FontUtils.Font.ROBOTO_REGULAR);
		resend.setText("Resend verification SMS");
		resend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown before the request. The resend_ok, resend_err and verify_err branches of
				// handler hide it again.
				VerifyCode.this.netProgress.setVisibility(View.VISIBLE);
				resendCode();
							
			}
		});
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.backLayout);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the pending verify, resend and data requests tagged with REQUEST_TAG and
				// the handler's pending retries, so login does not go on after the screen closes.
				CustomVolleyRequestQueue.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
				handler.removeCallbacksAndMessages(null);
				VerifyCode.this.finish();
				
			}
		});

		ImageView back = (ImageView)findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As the back layout does.
				CustomVolleyRequestQueue.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
				handler.removeCallbacksAndMessages(null);
				VerifyCode.this.finish();
				
			}
		});
		
		TextView title = (TextView)findViewById(R.id.textTitle);
		FontUtils.setFontForTextView(title, FontUtils.Font.ROBOTO_MEDIUM);
		TextView txtExplain = (TextView)findViewById(R.id.txtExplain);
		FontUtils.setFontForTextView(txtExplain, FontUtils.Font.ROBOTO_MEDIUM);
		String number = HeroesPreferenceHelper.instance().getUserPhone();
		String strMeatFormat = getResources().getString(R.string.explain_code);
		// The explain_code resource is a format string, and the stored phone number fills its
		// placeholder.
		String text = String.format(strMeatFormat, number);
		txtExplain.setText(text);
		
		LogSender.sendAnalyticsEvent("First Use", "Verify Code - Display", HeroesPreferenceHelper.instance().getUserData(),0);
		Map<String, Object> props = new HashMap<String, Object>();
        props.put("Screen", "Verify Code");
		props.put("Mod", "Display");
	    props.put("Date", new Date());
		HeroesApp.appseeAddEvent("First Use", props);
		HeroesApp.getInstance().appseeSetScreen("Verify Code");
		
		pass1.requestFocus();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when a launched activity returns. It stores step 3 again and plays the reverse
		// slide animation.
		HeroesPreferenceHelper.instance().setPreference("step_page", 3);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//start a location task
		new UserLocationTask(null,null).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    	// Reapplied on each resume so the keyboard shows whenever the screen comes back.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Clears the stored digits and all four boxes. Each setText("") fires that box's watcher and
	 * moves focus forward, ending on tempEditText. The final pass1.requestFocus() must stay last
	 * to put the cursor back in the first box. Clearing pass4 sends no verify request because its
	 * watcher skips empty text.
	 */
	private void resetInputCode()
	{
		p1 = p2 = p3 = p4 = "";
		codeNumber = "";
		pass1.setText("");
		pass2.setText("");
		pass3.setText("");
		pass4.setText("");
  		pass1.requestFocus();
		
	}
	private void sendOrgenizeSummery()
	{
		int completed = 1;
		// Runs SendOrgenizDataTask with the value 1 and no callback. Only the no-business branch
		// of case 300 calls it.
		new SendOrgenizDataTask(null, completed).execute();
	}
	/**
	 * Sends a GET built from the device id and the entered code. Success stores the user id and
	 * creation data and posts verify_ok. A response without "userId" makes getString throw, so
	 * nothing is stored and verify_err posts "Wrong Code". Any Volley error also posts "Wrong
	 * Code". An exception while building the request posts "HEROES Connection Failed." instead.
	 */
	private void veriftCode(final String code)
	{
		LogSender.sendAnalyticsData("Info", "login Start verifyCode");
		Log.d("TIME1", "start veriftCode  "+ new Date().getTime());
		netProgress.setVisibility(View.VISIBLE);

		Map<String, Object> props = new HashMap<String, Object>();
        props.put("Screen", "Verify Code");
		props.put("Mod", "Send code");
	    props.put("Date", new Date());
		HeroesApp.appseeAddEvent("First Use", props);

		try{
			String deviceId = HeroesPreferenceHelper.instance().getDeviceId();
			String url = String.format(WebServicesHelperBase.VERIFY_PHONE_NUMBER,deviceId, code);
			BaseJSONObjectRequest jsonRequest = new BaseJSONObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject result) {
					try {
						String userId = result.getString("userId");
						String userCreatedDate = null;
						Calendar c = Calendar.getInstance(); 
						// Saved only after userId was read, so a response that fails at userId
						// leaves no timestamp behind.
						HeroesPreferenceHelper.instance().setPreference("first_created_time", c.getTimeInMillis());
						// A non-null "message" is stored as the creation date as it arrives.
						// Otherwise the current local time is formatted as day/month/year
						// hours:minutes.
						if (!result.isNull("message"))
						{
							 userCreatedDate = result.getString("message");
							 HeroesPreferenceHelper.instance().setPreference("userCreatedDtae", userCreatedDate);

						}
						else
						{
							SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
							String formattedDate = df.format(c.getTime());
							HeroesPreferenceHelper.instance().setPreference("userCreatedDtae", formattedDate);

						}
			
						
						HeroesPreferenceHelper.instance().setPreference("userId", userId);
						LogSender.sendAnalyticsData("Info", "login verify ok verifyCode");
						handler.sendEmptyMessage(verify_ok);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.d("TIME1", "error veriftCode  "+ new Date().getTime());
						handler.sendMessage(handler.obtainMessage(verify_err, "Wrong Code"));
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendMessage(handler.obtainMessage(verify_err, "Wrong Code"));
				}
			});
			jsonRequest.setTag(REQUEST_TAG);
			CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(verify_err, "HEROES Connection Failed."));
		}		
	}
    /**
     * Asks the server to send a new SMS. The response body is ignored, and success posts resend_ok
     * carrying the button's label text, which the toast then shows. A Volley error posts
     * resend_err, which shows the popup and clears the boxes. An exception while building the
     * request posts verify_err, with the same effect.
     */
    private void resendCode()
	{
		try{
			String deviceId = HeroesPreferenceHelper.instance().getDeviceId();

			String url = String.format(WebServicesHelperBase.RESEND_CODE, deviceId);
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					String resendMessage = "Resend verification SMS";
					
					handler.sendMessage(handler.obtainMessage(resend_ok, resendMessage));
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendMessage(handler.obtainMessage(resend_err, "HEROES Connection Failed."));					

				}
			});
			stringRequest.setTag(REQUEST_TAG);
			CustomVolleyRequestQueue.getInstance().getRequestQueue().add(stringRequest);
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(verify_err, "HEROES Connection Failed."));
		}
	}
	
	  /**
	   * Created on the UI thread while the activity is built, so every branch may touch views. The
	   * back controls clear all its pending messages and runnables.
	   */
	  private Handler handler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		
	    		switch (msg.what) {
	            // A failed check hides the progress bar, shows the popup and clears the boxes so
	            // the code can be retyped.
	            case verify_err:
	              VerifyCode.this.netProgress.setVisibility(View.INVISIBLE);
	                {
	             	   openPopupDialog();
	             	   resetInputCode();
	                }
	              break;
	            // The progress bar stays visible here because the data fetch started by
	            // getJsonData continues the same wait.
	            case verify_ok:
	            	LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
					data.put("User Name", HeroesPreferenceHelper.instance().getUserName());
					data.put("Phone", HeroesPreferenceHelper.instance().getUserPhone());
					LogSender.sendAnalyticsJsonData("FirstTime", "PhoneVerified", data, false);
					getJsonData();

	                break;
	            case resend_ok:
	            	VerifyCode.this.netProgress.setVisibility(View.INVISIBLE);
	            	String message = (String) msg.obj;
	            	Toast.makeText(VerifyCode.this, message, Toast.LENGTH_SHORT).show();
	            	break;
	             
	            case resend_err: 
	            	VerifyCode.this.netProgress.setVisibility(View.INVISIBLE);
		        	 openPopupDialog();
		        	 resetInputCode();
		              break;
	            // Posted one second after getJsonData finds the data not ready, which repeats the
	            // fetch.
	            case retry_data:
	            	getJsonData();
	            	break;
	            // user data handled
	            case 300:
					ApplicationManager.instance().addFirstSupportChatMessage(VerifyCode.this);
					finalLogin();
					netProgress.setVisibility(View.INVISIBLE);
					tempEditText.requestFocus();
				    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(tempEditText.getWindowToken(), 0);
				    int busCount = ApplicationManager.instance().getAllMyBusinessCount();
					LogSender.sendAnalyticsData("Info", "Finish login user, businesses: "+busCount);
					 // With one or more businesses, the user goes to BeforeOrganize with the
					 // count, step 4, and a cleared task stack. Otherwise the organize summary and
					 // category requests start, and finishRunnable waits for the categories.
					 if (busCount >0)
						{
					    	HeroesPreferenceHelper.instance().setPreference("step_page", 4);
					    	Intent intent = new Intent(VerifyCode.this, BeforeOrganize.class);
							intent.putExtra("Count", busCount);
						    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						    startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							finish();
						}
					 else
					 {
						 netProgress.setVisibility(View.VISIBLE);
						 sendOrgenizeSummery();
						 HeroesApp.getInstance().getAllCategories();
						 handler.postDelayed(finishRunnable, 10);
					 }
				break;
	            // Re-runs getJsonData at once, whereas retry_data runs it after a one-second
	            // delay.
	            case 400:
	            	getJsonData();
	    			break;
	            default:

	    		}
	    	}
	    };
	    
	    /**
	     * Milliseconds that finishRunnable has spent polling. It only ever grows, adding 300 per
	     * failed check.
	     */
	    int timeout = 0;
	    private Runnable finishRunnable = new Runnable() {
			@Override
			public void run() {
				boolean checkOk = HeroesPreferenceHelper.instance().getDefaultCategories();
				// Proceeds once default categories are reported or polling has gone on long
				// enough. After n failed checks timeout is 300n, and it first exceeds 7000 at n =
				// 24 (7200). The 25th run therefore moves on regardless, about 7.2 seconds after
				// the first run.
				if (checkOk || timeout > 7000)
			     {
					HeroesPreferenceHelper.instance().setPreference("first_time", false);
					Intent intent = new Intent(VerifyCode.this, MainActivity.class);
					int activeUser = ApplicationManager.instance().getActiveFriendGroupSize();
					// FirstFlow is set only when the active friend group has at least one member.
					if (activeUser >0)
					{
						intent.putExtra("FirstFlow", true);
					}
				    // The flags clear the task stack, so back from MainActivity does not return
				    // here.
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				    startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				    finish();
			     }
				else
				{
					timeout = timeout + 300;
					handler.postDelayed(finishRunnable,300);
				}
			}
		};


	    /**
	     * Requests default categories with no callback. getJsonData calls it on both success and
	     * error, before the user data is handled.
	     */
	    private void extraLogin()
     	{
     		HeroesApp.getInstance().getDefaultCategories(null);
     	}
		
		private void finalLogin()
		{
			HeroesApp.getInstance().sendUserAvatarType(HeroesPreferenceHelper.instance().getUserAvatarType());
		}
		
	    /**
	     * Hides the keyboard first so the popup is not covered. The popup is built in mode 2 and
	     * shown relative to tempEditText.
	     */
	    private void openPopupDialog() {
	    	CommonUtilities.hideKeyboard(VerifyCode.this, tempEditText);
			PopupMessageDisplay joePopup = new PopupMessageDisplay(VerifyCode.this, 2);
			joePopup.goJoe(tempEditText);
		}
	/**
	 * Fetches the user's data with an authenticated GET flagged isFirstTime=true. If the response
	 * carries a "message", the data is not ready, and retry_data is posted a second later, for as
	 * long as that keeps happening. Otherwise HandleUserDataResponse processes the JSON with this
	 * handler. On a Volley error, login continues straight to case 300 without the data.
	 */
	private void getJsonData(){
		LogSender.sendAnalyticsData("Info", "login  start getJsonData");
		Log.d("TIME1", "request getJsonData"+ new Date().getTime());
		HeroesPreferenceHelper.instance().getUserId();
		String url =  WebServicesHelperBase.GET_MY_DATA_SECURE;
		url = url +  "?isFirstTime=true";
		AuthenticationJSONObjectRequest jsonRequest = new AuthenticationJSONObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				// a message means the user data is not ready yet, retry later
				if (!result.isNull("message"))
				{
					try {
						LogSender.sendAnalyticsData("Info", "login not ready getJsonData");
						result.getString("message");
						// The retry is posted even if reading the message throws, so both branches
						// schedule the same next attempt.
						handler.sendMessageDelayed(handler.obtainMessage(retry_data), 1000);
					} catch (Exception e)
					{
						handler.sendMessageDelayed(handler.obtainMessage(retry_data), 1000);	
					}
				}
				else
				{
					extraLogin();
					LogSender.sendAnalyticsData("Info", "login get getJsonData");
					new HandleUserDataResponse(handler,null,true).execute(result);
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//no connection or server not-available
				Log.d("", "");
				LogSender.sendAnalyticsData("Info", "login error getJsonData");
				extraLogin();
				// Finishes login as if the data had been handled, so a failed fetch still leaves
				// this screen.
				handler.sendEmptyMessage(300);
			}
		});
		jsonRequest.setTag(REQUEST_TAG);
		CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);

	}
	    
	/**
	 * On key-up of Delete without Shift, pass2 to pass4 clear the previous box and move focus back
	 * to it. Every such event returns true, including one from pass1, where nothing else happens.
	 * Any other key, or the key-down, returns false and is handled as usual.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		EditText editText = (EditText) v;
        if(event.getAction()==KeyEvent.ACTION_UP)
        {
            if(event.getKeyCode()==KeyEvent.KEYCODE_DEL)
            {
                if(!event.isShiftPressed())
                {             
                   returnValue = true;
                   // delete moves back to the previous digit
                   switch (v.getId()) {
                    case R.id.pass2:
                    	// Clearing pass1 fires its watcher, which moves focus to pass2. The
                    	// requestFocus call that follows must come after setText so focus ends on
                    	// pass1.
                    	pass1.setText("");
                    	pass1.requestFocus();
                    break;
                      case R.id.pass3:
                    	pass2.setText("");
                    	pass2.requestFocus();
                	break;
                      case R.id.pass4:
                    	pass3.setText("");
                    	pass3.requestFocus();
                	break;
                  }
                }
            }
        }
        return returnValue;
	}
}
