/*
 * Opens from a push notification when a friend joins or shares businesses. It lists those
 * businesses and lets the user send a thumbs-up or heart thank-you. onCreateView reads a PushItem
 * from the arguments, chooses the texts and data source by notification type, fills a
 * FriendsJoinAdapter, and logs an open event; the back row logs a cancel event instead.
 * onCreateView fills friendId, userName, userPhone and viewType, which the click handlers and
 * sendThankYouMessage read later. The thank-you is a GET request queued on the shared Volley
 * queue.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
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
import com.selvabex.myheroes.database.FriendRateGroupItem;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.network.AuthenticationJSONObjectRequest;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsJoinDialog extends DialogFragment {



    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_USER_NAME  ="user_name";
    private static final String ARG_USER_NUMBER = "user_number";


    /**
     * Set on each thank-you request so that Volley can cancel all of them as a group with
     * cancelAll(TAG).
     */
    private static final String TAG = "FriendsJoinDialog";

    /**
     * Column names passed to ApplicationManager for both business lookups.
     */
    private static final String[] USER_PROJECTION = {
            "_id",
            "business_id",
            "name",
            "quality",
            "category_id",
            "category_name"
    };

    /**
     * The push author's id, used both for the business lookup and as the value formatted into the
     * thank-you URL.
     */
    String friendId;
    String userName;
    String userPhone;

    TextView textTitle;
    /**
     * The push's notification type. NOTIFICATION_TYPE_FRIEND_JOIN_FULL selects the join title,
     * data source and event names, and every other value selects the shared variants.
     */
    int viewType;

    private static final String REQUEST_TAG = "FriendsJoinDialog";

    FriendsJoinAdapter adapterFlat;

    ListView userList;


    /**
     * The bundle must contain a PushItem under the key "pushItem", because onCreateView reads its
     * fields without further checks.
     */
    public static FriendsJoinDialog newInstance(Bundle bundleArg) {
        FriendsJoinDialog fragment = new FriendsJoinDialog();
        fragment.setArguments(bundleArg);

        return fragment;
    }

    public FriendsJoinDialog() {
    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        setHasOptionsMenu(true);
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        mDialog.setContentView(root);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);




        return mDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.friends_join, container, false);


        LinearLayout backButton = (LinearLayout) fragmentView.findViewById(R.id.backLayout);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LinkedHashMap keeps insertion order, so the analytics payload always lists User
                // before Friend.
                LinkedHashMap<String,String> data = new LinkedHashMap<String,String>();
                data.put("User",HeroesPreferenceHelper.instance().getUserData());
                data.put("Friend",userName + " " + userPhone);

                // Defaults to the shared-variant event and switches only for the full-join type,
                // matching the open event logged at the end of onCreateView.
                String message = "FriendSharedCanceled";
                if(viewType == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL){
                    message = "FriendJoinedFullCanceled";
                }
                LogSender.sendAnalyticsJsonData("Notification", message, data, false);

                dismiss();
            }
        });



        Bundle bundle = getArguments();

        // A missing "pushItem" entry makes the field reads below throw, so newInstance callers
        // must always supply one.
        PushItem pushInfo = (PushItem) bundle.get("pushItem");

        friendId = pushInfo.author_id;
        userName = pushInfo.author_name;
        userPhone = pushInfo.author_phone;
        viewType = pushInfo.notification_type;

        TextView textTitle = (TextView) fragmentView.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);

        String strMeatFormat;
        if(viewType == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL){
             strMeatFormat = this.getActivity().getResources().getString(R.string.join_full);
        }
        else{
            strMeatFormat = this.getActivity().getResources().getString(R.string.rate_full);
        }

        // String.format puts the author's name into the format specifier of the chosen string
        // resource.
        String title = String.format(strMeatFormat, userName);

        textTitle.setText(title);

        TextView tv = (TextView) fragmentView.findViewById(R.id.textSubTitle);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);

        strMeatFormat = this.getActivity().getResources().getString(R.string.choose_how_thanks);
        title = String.format(strMeatFormat, userName);

        tv.setText(title);


        ImageView imgT = (ImageView) fragmentView.findViewById(R.id.imgThums);
        imgT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value 14 selects the thumbs-up endpoint and analytics label in
                // sendThankYouMessage, and any other value, such as the 18 below, selects the
                // heart variants.
                sendThankYouMessage(14);
                dismiss();
            }
        });

        ImageView imgL = (ImageView) fragmentView.findViewById(R.id.imgLove);
        imgL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendThankYouMessage(18);

                dismiss();
            }
        });


        List<FriendRateGroupItem> groupItems;



        // A full join loads every business of the friend, while a share loads only the business
        // ids carried in the push.
        if(viewType == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL){
            groupItems = ApplicationManager.instance().getFriendBusinessByUserId(friendId, USER_PROJECTION);

        }
        else{
            ArrayList<String> list = new ArrayList<String>();
            try {
                // businessIds must be a JSON array string; for example ["12","40"] yields the list
                // 12, 40. If parsing fails partway, the exception is swallowed and the list keeps
                // only the ids added before the failure.
                JSONArray arr = new JSONArray(pushInfo.businessIds);
                for(int i=0;i<arr.length();i++){
                    list.add(arr.getString(i));
                }

            }
            catch (Exception ex){

            }
            groupItems = ApplicationManager.instance().getListBusinessByBusinessesListId(friendId, list,
                    USER_PROJECTION);

        }



        userList = (ListView) fragmentView.findViewById(R.id.userList);
        // setDivider resets the divider height to the drawable's intrinsic height, so
        // setDividerHeight has to come after it.
        userList.setDivider(getResources().getDrawable(R.color.list_divider));
        userList.setDividerHeight(2);
        adapterFlat = new FriendsJoinAdapter(this.getActivity(), groupItems);
        userList.setAdapter(adapterFlat);

        LinkedHashMap<String,String> data = new LinkedHashMap<String,String>();
        data.put("User",HeroesPreferenceHelper.instance().getUserData());
        data.put("Friend",userName + " " + userPhone);
        String message = "FriendSharedOpen";
        if(pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL){
            message = "FriendJoinedFullOpen";
        }
        LogSender.sendAnalyticsJsonData("Notification", message, data, false);
        HeroesApp.appseeSetScreen("Friend Join Finish");

            return fragmentView;
    }


    /**
     * Logs the chosen icon under an event that depends on viewType, then queues a GET request to
     * the thank-you endpoint for friendId. The request runs asynchronously, so callers can dismiss
     * the dialog right after calling this.
     */
    private void sendThankYouMessage(int iconType){


        LinkedHashMap<String,String> data = new LinkedHashMap<String,String>();
        data.put("User",HeroesPreferenceHelper.instance().getUserData());
        data.put("Friend",userName + " " + userPhone);
        data.put("Icon choose",iconType == 14?"Thank you thumsup":"Thank you like");



        if(viewType == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL){
            LogSender.sendAnalyticsJsonData("App", "FriendJoinedFullThanks", data, false);
        }
        else{
            LogSender.sendAnalyticsJsonData("App", "FriendSharedThanks", data, false);
        }

        String url;
        if(iconType == 14){
            // The endpoint constant is a format pattern whose specifier receives friendId; any
            // other iconType uses the heart endpoint.
            url = String.format(WebServicesHelperBase.SEND_THANK_YOU, friendId);
        }
        else{
            url = String.format(WebServicesHelperBase.SEND_THANK_YOU_HEART, friendId);
        }



        // Volley delivers the response or error on the main thread, possibly after the dialog has
        // been dismissed; neither listener touches any view.
        AuthenticationJSONObjectRequest jsonRequest = new AuthenticationJSONObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("", "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("", "");
            }
        });

        jsonRequest.setTag(TAG);
        CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);

    }


}
