/*
 * Collects a user name and phone number on the first onboarding step, registers them with the
 * server, and then moves on to code verification. Both the Done button and the Enter/Done action
 * on the phone field call sendPhoneNumber. That method debounces, prefixes the shown country code,
 * and validates; valid input goes to attachPhoneNumber, which queues a Volley request. Every
 * outcome (validation failure, network error, thrown exception or success) is posted as a Message
 * to the handler field. The handler hides the spinner and either unlocks input with an alert or
 * opens VerifyCode. The step_page preference reads 1 while this screen is active and 2 once the
 * server accepts the number.
 */
package com.selvabex.myheroes.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.selvabex.myheroes.util.AlertDialogManager;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.FontUtils.Font;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EnterPhoneNumber_org extends Activity {

    private static final String TAG = "EnterPhoneNumber";

    /**
     * Values of Message.what that the handler switches on: 1 means the server accepted the number,
     * and 2 to 4 are failures that unlock input and show msg.obj as the alert text.
     */
    private static final int login_ok = 1;
    private static final int login_err = 2;
    private static final int name_err = 3;
    private static final int phone_err = 4;

    EditText phoneNumber;
    EditText userName;
    TextView countryCode;

    /**
     * Shown while the request is in flight; the handler hides it again for every message.
     */
    private ProgressBar netProgress;
    Button done;

    /**
     * Upper-cased SIM country code read in onCreate and passed to VerifyCode as the countryID
     * extra.
     */
    private String countryID;

    /**
     * Elapsed-realtime timestamp of the last send that passed the 800 ms debounce. Starting at 0
     * lets the first send through, because elapsedRealtime counts milliseconds since boot.
     */
    private long mLastClickTime = 0;
    int keyDel = 0;


    /**
     * Created while the activity is constructed, so its messages are handled on the UI thread,
     * where the view calls below must run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The spinner is hidden first for every message, including unknown codes.
            netProgress.setVisibility(View.INVISIBLE);

            switch(msg.what)
            {
                case login_ok:
                {
                    // Records that onboarding reached the verification step; onActivityResult sets
                    // it back to 1 when VerifyCode returns.
                    HeroesPreferenceHelper.instance().setPreference("step_page", 2);
                    Intent i = new Intent(EnterPhoneNumber_org.this, VerifyCode.class);

                    // Guards the extra so that VerifyCode receives an empty string rather than
                    // null.
                    if ( countryID == null)
                        countryID = "";
                    i.putExtra("countryID", countryID);

                    // onActivityResult does not check request code 500, so any return from
                    // VerifyCode is handled there.
                    startActivityForResult(i, 500);
                    overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
                }
                break;

                case login_err:
                case name_err:
                case phone_err:
                {
                    // sendPhoneNumber disabled the button and, on the network path, made both
                    // fields unfocusable. This restores them so the user can correct the input.
                    done.setEnabled(true);
                    phoneNumber.setFocusableInTouchMode(true);
                    userName.setFocusableInTouchMode(true);

                    // Only phone_err makes the phone field focusable again; login_err and name_err
                    // restore the name field instead.
                    if ( msg.what == phone_err )
                        phoneNumber.setFocusable(true);
                    else
                    userName.setFocusable(true);
                    String message = (String) msg.obj;
                    AlertDialogManager.showVivaVoceMessage(EnterPhoneNumber_org.this,
                            -1,
                            message,
                            "Got it!",
                            null,
                            1 );
                }
                break;
                default: {
                    // Any other code only re-enables the button.
                    done.setEnabled(true);
                }
                break;
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to be called before setContentView; Android throws if a feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enter_phone_number);

        HeroesPreferenceHelper.instance().setPreference("step_page", 1);

        TextView title =(TextView) findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(title, Font.ROBOTO_MEDIUM);

        netProgress = (ProgressBar)findViewById(R.id.netProgressBar);
        netProgress.setVisibility(View.INVISIBLE);

        countryCode = (TextView) findViewById(R.id.code);
        // Stays hidden until the phone field gains focus while empty. Its text is still prepended
        // to the number in sendPhoneNumber while hidden.
        countryCode.setVisibility(View.GONE);
        countryCode.setText(WebServicesHelperBase.getDefaultCountrCode());

        userName = (EditText) findViewById(R.id.userName);
        FontUtils.setFontForTextView(userName, Font.ROBOTO_REGULAR);

        userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moves focus to the phone field on Next. Returning false lets the default editor
                // action still run.
                if (actionId == EditorInfo.IME_ACTION_NEXT){
                    Log.i("EnterPhoneNumber", "Next pressed");
                    phoneNumber.requestFocus();
                }
                return false;
            }
        });

        // Re-evaluates the Done button after every edit, so it is enabled only while both fields
        // are non-empty.
        userName.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateButtonDoneState();
            }

        });

        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        FontUtils.setFontForTextView(phoneNumber, Font.ROBOTO_REGULAR);

        phoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A hardware Enter key arrives with a KeyEvent, while the soft keyboard's Done
                // action arrives as actionId with a possibly null event. Either one triggers the
                // same send, and repeats within 800 ms are dropped by sendPhoneNumber.
                if ( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)  || actionId == EditorInfo.IME_ACTION_DONE ) {
                    Log.i("EnterPhoneNumber", "Enter pressed");
                    sendPhoneNumber();
                }

                return false;
            }
        });

        phoneNumber.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("","");
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("","");
            }

            public void afterTextChanged(Editable s) {
                Log.d("","");
                updateButtonDoneState();
            }

        });

        phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The first focus on an empty field reveals the country code, and the cursor is
                // moved to the end after a 250 ms delay posted on a new UI-thread Handler.
                if ( hasFocus ) {
                    if (phoneNumber.getText().toString().length() == 0) {
                        countryCode.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                phoneNumber.setSelection(phoneNumber.getText().length());
                            }
                        }, 250);
                    }
                }
                else {
                    // On losing focus, the hint is reset to the same text that setHintPhone
                    // applies.
                    phoneNumber.setHint("Phone");
                }
            }
        });

        done = (Button) findViewById(R.id.btnDone);
        done.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                sendPhoneNumber();
            }
        });

        // Starts disabled because both fields are empty; the text watchers enable it.
        done.setEnabled(false);

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Stored upper-cased, so for example "us" becomes "US".
        countryID = tm.getSimCountryIso().toUpperCase();
        tm.getNetworkCountryIso();
        setHintPhone();

        Map<String, Object> props = new HashMap<String, Object >();
        props.put("Screen", "Enter Phone");
        props.put("Mod", "Display");
        props.put("Date", new Date());
        HeroesApp.appseeAddEvent("First Use", props);

        // The name field gets initial focus, so the country code stays hidden until the user moves
        // to the phone field.
        userName.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any return from VerifyCode, whatever its codes, rolls the step back to 1 and unlocks
        // both fields and the button for another attempt.
        HeroesPreferenceHelper.instance().setPreference("step_page", 1);
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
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

    private void setHintPhone(){

        phoneNumber.setHint("Phone");
    }

    private void updateButtonDoneState()
    {
        boolean buttonDoneState;

        // Only lengths are checked, so a name made of spaces still enables the button.
        buttonDoneState = (phoneNumber.getText().toString().length() > 0) && (userName.getText().toString().length() > 0);

        done.setEnabled(buttonDoneState);
    }

    /**
     * Checks the input and starts the server call. A call within 800 ms of the previous accepted
     * one returns and leaves the button as it is.
     */
    private void sendPhoneNumber()
    {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 800){
            return;
        }
        // Disabled before validation. Each failing branch below ends in a handler message that
        // re-enables it; after a successful request it stays disabled until onActivityResult.
        done.setEnabled(false);
        // Accepted calls reset the timestamp even when they then fail validation.
        mLastClickTime = SystemClock.elapsedRealtime();

        String name = userName.getText().toString();
        String numberId = phoneNumber.getText().toString();
        String numberInter;

        // Strips one leading zero before prefixing the country code text. For example, code "+1"
        // and input "0555" give numberInter "+1555", length 5, which passes; input "055" gives
        // "+155", length 4, which fails.
        if(numberId.startsWith("0"))
            numberId = numberId.substring(1);
        numberInter = countryCode.getText().toString() + numberId;

        // Checks stop at the first failure: empty name, then empty number (a lone "0" is empty
        // after stripping), then a combined length under 5.
        if(name.length() < 1){
            LogSender.sendAnalyticsEvent("First Use", "Enter Phone", "Missing Name", 0);

            Map<String, Object> props = new HashMap<String, Object>();
            props.put("Screen", "Enter Phone");
            props.put("Mod", "Missing Name");
            props.put("Date", new Date());
            HeroesApp.appseeAddEvent("First Use", props);

            handler.sendMessage(handler.obtainMessage(phone_err, "Missing Name"));
        }
        else if(numberId.length() < 1)
        {
            LogSender.sendAnalyticsEvent("First Use", "Enter Phone", "Missing phone number", 0);

            Map<String, Object> props = new HashMap<String, Object>();
            props.put("Screen", "Enter Phone");
            props.put("Mod", "Missing phone");
            props.put("Date", new Date());
            HeroesApp.appseeAddEvent("First Use", props);

            handler.sendMessage(handler.obtainMessage(phone_err, "Missing phone number"));
        }
        else if(numberInter.length() < 5)
        {
            // The rejected full number is sent as the analytics label.
            LogSender.sendAnalyticsEvent("First Use", "Enter Phone - Wrong phone number", numberInter, 0);

            Map<String, Object> props = new HashMap<String, Object>();
            props.put("Screen", "Enter Phone");
            props.put("Mod", "Wrong phone");
            props.put("phone", numberInter);
            props.put("Date", new Date());
            HeroesApp.appseeAddEvent("First Use", props);

            handler.sendMessage(handler.obtainMessage(phone_err, "Wrong phone number"));
        }
        else
        {
            // Fields become unfocusable while the request runs; the handler or onActivityResult
            // makes them focusable again.
            netProgress.setVisibility(View.VISIBLE);
            phoneNumber.setFocusable(false);
            userName.setFocusable(false);

            attachPhoneNumber(name, numberInter);
        }
    }

    /**
     * The parameters shadow the userName and phoneNumber EditText fields, so inside this method
     * and its callbacks both names refer to the strings. phoneNumber here is the full number with
     * the country code.
     */
    private void attachPhoneNumber(final String userName, final String phoneNumber)
    {
        LogSender.sendAnalyticsEvent("First Use", "Enter Phone - Press next", "Name: " + userName + "  phone: " + phoneNumber, 0);

        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Screen", "Enter Phone");
        props.put("Mod", "Press next");
        props.put("Name", userName);
        props.put("phone", phoneNumber);
        props.put("Date", new Date());
        HeroesApp.appseeAddEvent("First Use", props);

        try {
            // The device id from preferences is the first format argument, ahead of the encoded
            // name and number.
            final String deviceId =  HeroesPreferenceHelper.instance().getDeviceId();
            // The name and number are percent-encoded as path segments, e.g. "+1555" becomes
            // "%2B1555" and a space "%20".
            String URL = String.format(WebServicesHelperBase.ATTACH_PHONE_NUMBER, deviceId, Uri.encode(userName), Uri.encode(phoneNumber));

            // This constructor issues a GET. Volley calls both listeners on the main thread, and
            // each one reports through the handler.
            final StringRequest req = new StringRequest(URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            VolleyLog.v("Response:%n %s", response);
                            // Name and full number are saved only after a successful response,
                            // just before the handler opens VerifyCode.
                            HeroesPreferenceHelper.instance().setPreference("userName", userName);
                            HeroesPreferenceHelper.instance().setPreference("userPhone", phoneNumber);
                            HeroesApp.appseeSetUserTag(HeroesPreferenceHelper.instance().getAppseeUserTag());

                            handler.sendEmptyMessage(login_ok);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure, such as a timeout or an error status, produces the
                    // same generic alert through login_err.
                    VolleyLog.e("Error: ", error.getMessage());
                    handler.sendMessage(handler.obtainMessage(login_err,"HEROES Connection Failed."));
                }
            });
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(req);
        }catch (Exception e)
        {
            // Exceptions thrown while reading the device id, formatting the URL or queueing the
            // request take the same path as a network error.
            handler.sendMessage(handler.obtainMessage(login_err,"HEROES Connection Failed."));
        }
    }

}
