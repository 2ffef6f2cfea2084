/*
 * A PopupWindow subclass that shows the friend-group thank-you list, built inside its own
 * setContentView override. The constructor hands the view to PopupWindow, stores the context, and
 * then calls setContentView again. The override passes the view straight through while mContext is
 * null. Once mContext is set, it inflates the welcome layout into the view's mainView container,
 * wires the back button, resets the group and binds a WelcomeAboardAdapter with this popup as
 * listener. onIconClick sends through sendThankYouMessage, removes each thanked row and closes
 * after the last one.
 */
package com.selvabex.myheroes.admin;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.network.AuthenticationJSONObjectRequest;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.util.FontUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class WelcomeAboardPopup extends PopupWindow implements WelcomeAboardAdapter.BaseThankYouIconListener {

    private static final String TAG = "WelcomeAboardDialog";
    private static final String ARG_USER_NAME = "user_name";
    private static final String ARG_USER_NUMBER = "user_number";
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The value is the same as WelcomeAboardDialog's tag, so dismissing this popup also cancels
     * that dialog's pending thank-yous.
     */
    private static final String REQUEST_TAG = "WelcomeAboardDialog";
    ListView userList;
    WelcomeAboardAdapter adapterFlat;
    Context mContext;

    private static final String[] USER_PROJECTION = {
            "_id",
            "business_id",
            "name",
            "quality",
            "category_id",
            "category_name",
    };
    /**
     * groupCount is fixed when the content is built, while rows are removed as they are thanked;
     * sendCount reaching groupCount means every friend was thanked.
     */
    int groupCount;
    int sendCount;

    List<FriendData> groupItems;

    /**
     * popUpView must contain a RelativeLayout with id mainView, because setContentView casts that
     * lookup to RelativeLayout before inflating into it.
     */
    public WelcomeAboardPopup(Context context, View popUpView, int w, int h, boolean focus) {
        super(popUpView, w, h, focus);
        mContext = context;
        setContentView(popUpView);
    }

    @Override
    public void setContentView(View contentView) {
        // The PopupWindow constructor calls this before mContext is assigned
        if (mContext == null) {
            super.setContentView(contentView);
            return;
        }
        ViewGroup rl = (RelativeLayout) contentView.findViewById(R.id.mainView);
        // With a non-null root, inflate attaches the welcome layout to rl and returns rl itself,
        // so the popup's content becomes the mainView container rather than the welcome layout's
        // root.
        View fragmentView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.welcome_aboard, rl);
        super.setContentView(fragmentView);

        // These lookups go through contentView and still work, because the inflated layout now
        // sits inside its mainView.
        LinearLayout backButton = (LinearLayout) contentView.findViewById(R.id.backLayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView textTitle = (TextView) contentView.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);

        TextView tv = (TextView) contentView.findViewById(R.id.textSubTitle);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);


        groupItems = ApplicationManager.instance().getFriendGroup(true);
        // The adapter shows a friend with a nonzero unreadCount as sent, with nothing to tap, so
        // each row starts at 0 for the count to reach groupCount.
        for (FriendData friendData : groupItems) {
            friendData.unreadCount = 0;
        }
        // An empty group gives 0 here and shows no icons, so only the back button closes the
        // popup.
        groupCount = groupItems.size();
        sendCount = 0;

        userList = (ListView) contentView.findViewById(R.id.userList);
        userList.setDivider(mContext.getResources().getDrawable(R.color.list_divider));
        userList.setDividerHeight(2);

        // Row taps do nothing; only a row's icons act.
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        adapterFlat = new WelcomeAboardAdapter(mContext, groupItems, this);
        userList.setAdapter(adapterFlat);

        // This runs from the constructor, so the screen name is set when the popup is built,
        // before it is shown.
        HeroesApp.appseeSetScreen("Welcome Aboard");
    }

    /**
     * Every dismissal, including the back button, cancels requests still queued under
     * REQUEST_TAG. The last icon click dismisses through the superclass, so its thank-you is sent.
     */
    @Override
    public void dismiss() {
        // Cancels queued requests under this tag, including ones from WelcomeAboardDialog, before
        // the window closes.
        CustomVolleyRequestQueue.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
        super.dismiss();
    }

    @Override
    public void onIconClick(FriendData friendData, int iconType) {
        sendThankYouMessage(friendData, iconType);
        sendCount++;
        if (sendCount == groupCount){
            super.dismiss();
        } else {
            // Example with 3 friends: the first two taps remove those rows and raise sendCount to
            // 1 and 2, and the third reaches 3 and closes the popup.
            groupItems.remove(friendData);
            adapterFlat.notifyDataSetChanged();
        }
    }

    private void sendThankYouMessage(FriendData friendData, int iconType){

        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("User", HeroesPreferenceHelper.instance().getUserData());
        data.put("Friend", friendData.friendName + " " + friendData.friendPhone);
        // 14 comes from the adapter's thumbs-up icon; any other value, 18 from the heart, counts
        // as a heart.
        data.put("Icon choose", iconType == 14 ? "Thank you thumsup" : "Thank you like");
        LogSender.sendAnalyticsJsonData("App", "ThanksAFriend", data, false);

        String url;
        if (iconType == 14) {
            url = String.format(WebServicesHelperBase.SEND_THANK_YOU, friendData.friendId);
        } else {
            url = String.format(WebServicesHelperBase.SEND_THANK_YOU_HEART, friendData.friendId);
        }
        // A GET with an empty JSON body; both callbacks only write an empty debug log line, so a
        // failed send leaves the row removed anyway.
        AuthenticationJSONObjectRequest jsonRequest = new AuthenticationJSONObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("", "");
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("", "");
                    }
                }
        );
        // Tagging the request lets dismiss cancel it while it is still queued.
        jsonRequest.setTag(REQUEST_TAG);
        CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);
    }


}
