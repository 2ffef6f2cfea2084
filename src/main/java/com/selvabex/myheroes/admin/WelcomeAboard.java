/*
 * Shows a popup listing the user's friend group, where each row offers a thumbs-up and a heart
 * icon for thanking that friend. goJoe loads the group from ApplicationManager, resets each
 * friend's unreadCount, and records groupCount with sendCount at 0. It then binds a
 * WelcomeAboardAdapter that reports icon taps back to onIconClick. Each tap goes through
 * sendThankYouMessage, which logs analytics and queues a Volley GET tagged REQUEST_TAG on the
 * shared request queue. goJoe must run before the other methods, since it creates popup,
 * groupItems and adapterFlat.
 */
package com.selvabex.myheroes.admin;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

/**
 * Acts as the adapter's listener, so icon taps inside a row come back into onIconClick.
 */
public class WelcomeAboard implements WelcomeAboardAdapter.BaseThankYouIconListener{
    private static final String TAG = "WelcomeAboard";
    /**
     * closePopup cancels only requests carrying this tag, so requests tagged by the other welcome
     * screens ("WelcomeAboardDialog") are left alone.
     */
    private static final String REQUEST_TAG = "WelcomeAboard";
    Context mContext;
    PopupWindow popup;
    ListView userList;
    WelcomeAboardAdapter adapterFlat;
    /**
     * Fixed at the list size when goJoe runs. Rows are removed from the list later, but groupCount
     * does not shrink, so the popup closes once sendCount catches up.
     */
    int groupCount;
    int sendCount;
    /**
     * ArrayAdapter works on the list it is given, so removing an item here and calling
     * notifyDataSetChanged drops that row from the screen.
     */
    List<FriendData> groupItems;

    public WelcomeAboard(Context ctx){
        mContext = ctx;
    }

    public void goJoe(View parent, int w, int h){
        View popUpView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.welcome_aboard, null, false);

        popup = new PopupWindow(popUpView, w, h,true);
        popup.setContentView(popUpView);

        LinearLayout backButton = (LinearLayout) popUpView.findViewById(R.id.backLayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });

        TextView textTitle = (TextView) popUpView.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);

        TextView tv = (TextView) popUpView.findViewById(R.id.textSubTitle);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);


        groupItems = ApplicationManager.instance().getFriendGroup(true);
        // The adapter shows a friend with a nonzero unreadCount as sent, with nothing to tap, so
        // each row starts at 0 for the count to reach groupCount.
        for (FriendData friendData : groupItems) {
            friendData.unreadCount = 0;
        }
        // With an empty group this is 0 and there are no icons to tap, so only the back button
        // closes the popup.
        groupCount = groupItems.size();
        sendCount = 0;

        userList = (ListView) popUpView.findViewById(R.id.userList);
        // The color resource comes back as a drawable for the divider, and setDividerHeight sets
        // its thickness in pixels.
        userList.setDivider(mContext.getResources().getDrawable(R.color.list_divider));
        userList.setDividerHeight(2);

        // Row taps are ignored on purpose; only the two icons inside a row act, through the
        // adapter's listeners.
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        adapterFlat = new WelcomeAboardAdapter(mContext, groupItems, this);
        userList.setAdapter(adapterFlat);

        HeroesApp.appseeSetScreen("Welcome Aboard");
        popup.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Each click sends one request and counts it. Removing the friend keeps it from being thanked
     * and counted twice. The last click closes the popup instead of removing the row, without
     * cancelling the requests, so its own thank-you is still sent.
     */
    @Override
    public void onIconClick(FriendData friendData, int iconType) {
        sendThankYouMessage(friendData, iconType);
        sendCount++;
        // Example with 3 friends: the first two taps raise sendCount to 1 and 2 and remove those
        // rows, and the third tap makes it 3 and dismisses.
        if (sendCount == groupCount){
            popup.dismiss();
        } else {
            groupItems.remove(friendData);
            adapterFlat.notifyDataSetChanged();
        }
    }

    private void closePopup(){
        // Any thank-you still waiting in the queue under this tag is dropped, so backing out can
        // stop sends from taps made just before.
        CustomVolleyRequestQueue.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
        popup.dismiss();
    }

    private void sendThankYouMessage(FriendData friendData, int iconType){

        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("User", HeroesPreferenceHelper.instance().getUserData());
        data.put("Friend", friendData.friendName + " " + friendData.friendPhone);
        // The adapter passes 14 for the thumbs-up icon and 18 for the heart, so any value other
        // than 14 is logged and sent as a heart.
        data.put("Icon choose", iconType == 14 ? "Thank you thumsup" : "Thank you like");
        LogSender.sendAnalyticsJsonData("App", "ThanksAFriend", data, false);

        String url;
        if (iconType == 14) {
            // friendId is formatted into the endpoint string, and the heart branch uses its own
            // endpoint with the same argument.
            url = String.format(WebServicesHelperBase.SEND_THANK_YOU, friendData.friendId);
        } else {
            url = String.format(WebServicesHelperBase.SEND_THANK_YOU_HEART, friendData.friendId);
        }
        // A GET with an empty JSON body. Both callbacks only write an empty debug log line, so the
        // screen ignores the server's answer and the row stays removed even if the send fails.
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
        // The tag is what lets closePopup's cancelAll find this request.
        jsonRequest.setTag(REQUEST_TAG);
        CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);
    }

}
