/*
 * A full-screen DialogFragment listing the friend group for thank-yous. It works like
 * WelcomeAboard, but marks thanked rows as sent instead of removing them. onCreateDialog builds a
 * white, untitled Dialog that fills the screen. onCreateView inflates the welcome layout, resets
 * the group, binds a WelcomeAboardAdapter with this fragment as listener, and logs an open event
 * with the group size. onIconClick sends through sendThankYouMessage and dismisses once every
 * friend has been thanked. Nothing here cancels queued requests. Their tag value is the same as
 * WelcomeAboardPopup's, so that popup's dismiss cancels them too.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class WelcomeAboardDialog extends DialogFragment implements WelcomeAboardAdapter.BaseThankYouIconListener{

    private static final String TAG = "WelcomeAboardDialog";
    private static final String ARG_USER_NAME = "user_name";
    private static final String ARG_USER_NUMBER = "user_number";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String REQUEST_TAG = "WelcomeAboardDialog";
    ListView userList;
    WelcomeAboardAdapter adapterFlat;

    private static final String[] USER_PROJECTION = {
            "_id",
            "business_id",
            "name",
            "quality",
            "category_id",
            "category_name",
    };
    /**
     * groupCount is the number of friends when the view was created, and sendCount counts icon
     * taps; the dialog closes when the two are equal.
     */
    int groupCount;
    int sendCount;

    List<FriendData> groupItems;

    /**
     * Returns a new instance of this fragment.
     */
    public static WelcomeAboardDialog newInstance() {
        return new WelcomeAboardDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog built by super is discarded; the one created below is the one returned and
        // shown.
        super.onCreateDialog(savedInstanceState);

        // This empty root is only initial content; DialogFragment later installs the view from
        // onCreateView as the dialog's content.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

// creating the fullscreen dialog
        Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature must come before setContentView, because window features can't be
        // requested once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.WHITE));
        // Setting the window to MATCH_PARENT on both axes, over the plain white background, makes
        // the dialog fill the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        View fragmentView = inflater.inflate(R.layout.welcome_aboard, container, false);

        LinearLayout backButton = (LinearLayout) fragmentView.findViewById(R.id.backLayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView textTitle = (TextView) fragmentView.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);

        TextView tv = (TextView) fragmentView.findViewById(R.id.textSubTitle);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);


        // Resetting unreadCount to 0 makes every row start with both icons live; onIconClick later
        // sets it to 1 to switch a row to the checkbox.
        groupItems = ApplicationManager.instance().getFriendGroup(true);
        for (FriendData friendData : groupItems) {
            friendData.unreadCount = 0;
        }
        // An empty group gives 0 rows and no icons, so the dialog then closes only through the
        // back button or the system.
        groupCount = groupItems.size();
        sendCount = 0;

        userList = (ListView) fragmentView.findViewById(R.id.userList);
        userList.setDivider(getResources().getDrawable(R.color.list_divider));
        userList.setDividerHeight(2);

        // Row taps do nothing; only a row's icons act.
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        adapterFlat = new WelcomeAboardAdapter(getActivity(), groupItems, this);
        userList.setAdapter(adapterFlat);


        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("User", HeroesPreferenceHelper.instance().getUserData());
        // Sent as text, e.g. a group of 4 is logged as "4".
        data.put("Group count", "" + groupCount);
        LogSender.sendAnalyticsJsonData("Notification", "ThanksAFriendOpen", data, false);

        HeroesApp.appseeSetScreen("Welcome Aboard");
        return fragmentView;
    }

    @Override
    public void onIconClick(FriendData friendData, int iconType) {
        sendThankYouMessage(friendData, iconType);
        sendCount++;
        // Example with 3 friends: the first two taps set those rows' unreadCount to 1 so they show
        // checkboxes, and the third tap dismisses.
        if (sendCount == groupCount){
            dismiss();
        } else {
            // A marked row loses its icon listeners on the next getView, so the same friend can't
            // be thanked or counted again.
            friendData.unreadCount = 1;
            adapterFlat.notifyDataSetChanged();
        }
    }

    private void sendThankYouMessage(FriendData friendData, int iconType){

        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("User", HeroesPreferenceHelper.instance().getUserData());
        data.put("Friend", friendData.friendName + " " + friendData.friendPhone);
        // 14 comes from the adapter's thumbs-up icon; any other value, 18 from the heart, is
        // treated as a heart.
        data.put("Icon choose", iconType == 14 ? "Thank you thumsup" : "Thank you like");
        LogSender.sendAnalyticsJsonData("App", "ThanksAFriend", data, false);

        String url;
        if (iconType == 14) {
            url = String.format(WebServicesHelperBase.SEND_THANK_YOU, friendData.friendId);
        } else {
            url = String.format(WebServicesHelperBase.SEND_THANK_YOU_HEART, friendData.friendId);
        }
        // A GET with an empty JSON body whose callbacks only write an empty debug log line, so the
        // outcome never changes the dialog.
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
        // This tag is the only handle for cancelling these requests; only
        // WelcomeAboardPopup.dismiss, through its matching tag, cancels them.
        jsonRequest.setTag(REQUEST_TAG);
        CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);
    }

}
