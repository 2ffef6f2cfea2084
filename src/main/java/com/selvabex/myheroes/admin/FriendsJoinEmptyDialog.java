/*
 * Shows a full-screen dialog, opened from a push notification, that lists categories belonging to
 * the friend named in that push and asks the user to pick some. onCreateDialog builds an untitled
 * white dialog, and onCreateView reads the PushItem from the "pushItem" argument. It then loads
 * the friend's categories through ApplicationManager and binds them to a FriendsJoinEmptyAdapter.
 * The Next button reads the selected categories back from that adapter, logs an analytics event
 * and posts a JSON request to SEND_ASK_FOR_INFO on the shared Volley queue, then dismisses. The
 * back button logs a cancel event and dismisses.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.selvabex.myheroes.database.FriendJoinGroupItem;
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

public class FriendsJoinEmptyDialog extends DialogFragment {

    private static final String TAG = "FriendsJoinEmptyDialog";
    private static final String REQUEST_TAG = "FriendsJoinEmptyDialog";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_USER_NAME = "user_name";
    private static final String ARG_USER_NUMBER = "user_number";

    /**
     * Column list passed to getFriendCategoryByUserId; which of these columns the query uses is
     * decided there.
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
     * Assigned in onCreateView; the Next click handler reads the selection from it, so clicks
     * depend on onCreateView having run.
     */
    FriendsJoinEmptyAdapter adapterFlat;
    TextView textTitle;
    ListView userList;
    String userName;
    String userPhone;
    int viewType;
    /**
     * Taken from the push author's id; it is used both for the local category lookup and as
     * "UserId" in the outgoing request body.
     */
    String friendId;

    /**
     * Returns a new instance of this fragment with the given arguments.
     */
    public static FriendsJoinEmptyDialog newInstance(Bundle args) {
        FriendsJoinEmptyDialog fragment = new FriendsJoinEmptyDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public FriendsJoinEmptyDialog() {
    }





    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog built by the superclass is not used; a new Dialog is created below instead.
        super.onCreateDialog(savedInstanceState);
        setHasOptionsMenu(true);

        // Placeholder content only, because the view returned by onCreateView is what ends up
        // inside the dialog.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // requestWindowFeature has to run before setContentView, because window features cannot be
        // requested once content is added.
        Dialog dialog = new Dialog(getActivity());

        //hide dialog title or use your own title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set content
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Stretches the window to full width and height after content is set, so the dialog covers
        // the screen on a white background.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass call is where DialogFragment puts the view from onCreateView into the
        // dialog; without it the dialog would show only the empty root.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.friends_join_empty, container, false);
        LinearLayout backButton = (LinearLayout) fragmentView.findViewById(R.id.backLayout);
        // Logs "FriendJoinedEmptyCanceled" with the user data and the friend's name plus phone
        // before closing, so a cancel is recorded even though nothing is sent.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
                data.put("User", HeroesPreferenceHelper.instance().getUserData());
                data.put("Friend", userName + " " + userPhone);
                LogSender.sendAnalyticsJsonData("Notification", "FriendJoinedEmptyCanceled", data, false);
                dismiss();
            }
        });

        Bundle args = getArguments();
        // Copies the author fields into members so that the click handlers and
        // sendAskForRateMessage can use them later.
        PushItem pushInfo = (PushItem) args.get("pushItem");
        friendId = pushInfo.author_id;
        userName = pushInfo.author_name;
        userPhone = pushInfo.author_phone;

        //TODO arg check for empty or null
        textTitle = (TextView) fragmentView.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);

        viewType = pushInfo.notification_type;

        String strMeatFormat = getActivity().getResources().getString(R.string.join_empty);
        // String.format puts userName into the placeholder of the join_empty resource; a null name
        // would show as "null".
        String title = String.format(strMeatFormat, userName);

        textTitle.setText(title);

        TextView tv = (TextView) fragmentView.findViewById(R.id.textSubTitle);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);

        Button btnNext = (Button) fragmentView.findViewById(R.id.nextBtn);
        FontUtils.setFontForTextView(btnNext, FontUtils.Font.ROBOTO_MEDIUM);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FriendJoinGroupItem> _list = adapterFlat.getSelectedCategories();
                // With nothing selected, Next does nothing and the dialog stays open.
                if (_list.size() > 0) {
                    // The request is built and queued from the member fields before dismiss()
                    // runs, so closing the dialog afterwards does not affect what is sent.
                    sendAskForRateMessage(_list);

                    dismiss();
                }
            }
        });

        // Looks up the friend's categories locally by friendId; the resulting list is the
        // adapter's backing data.
        List<FriendJoinGroupItem> groupItems = ApplicationManager.instance().getFriendCategoryByUserId(friendId, USER_PROJECTION);

        userList = (ListView) fragmentView.findViewById(R.id.userList);
        userList.setDivider(getResources().getDrawable(R.color.list_divider));
        userList.setDividerHeight(2);
        // Row clicks do nothing here; the selection is read only through
        // adapterFlat.getSelectedCategories().
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

        });
        adapterFlat = new FriendsJoinEmptyAdapter(getActivity(), groupItems);
        userList.setAdapter(adapterFlat);

        // An open event is logged each time the view is created, paired with the cancel and choose
        // events.
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
        data.put("User", HeroesPreferenceHelper.instance().getUserData());
        data.put("Friend", userName + " " + userPhone);
        LogSender.sendAnalyticsJsonData("Notification", "FriendJoinedEmptyOpen", data, false);

        HeroesApp.getInstance().appseeSetScreen("Friend Join Empty");

        return fragmentView;
    }

    private void sendAskForRateMessage(ArrayList<FriendJoinGroupItem> items) {
        try  {

            // Collects the ids to send and builds a log string that starts with a separator; for
            // example, items (7, "Food") and (9, "Cars") give ", 7 Food, 9 Cars".
            ArrayList<String> categoryIds = new ArrayList<String>();
            String categoryLogs = "";
            for (FriendJoinGroupItem item : items) {
                categoryIds.add(item.groupId);
                categoryLogs = categoryLogs + ", " + item.groupId + " " + item.name;
            }

            LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
            data.put("User", HeroesPreferenceHelper.instance().getUserData());
            data.put("Friend", userName + " " + userPhone);
            data.put("Categories", categoryLogs);
            LogSender.sendAnalyticsJsonData("App", "FriendJoinedEmptyChose", data, false);

            // The body has the form {"Items": [ids…], "UserId": friendId, "Key": 15}, with ids
            // kept in selection order.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonRankArr = new JSONArray();
            for (String item : categoryIds) {
                jsonRankArr.put(item);
            }

            jsonObject.put("Items", jsonRankArr);
            jsonObject.put("UserId", friendId);
            jsonObject.put("Key", 15);

            String url = WebServicesHelperBase.SEND_ASK_FOR_INFO;
            // An authenticated POST; both listeners only write an empty debug log, so neither the
            // response nor an error changes anything on screen.
            AuthenticationJSONObjectRequest jsonRequest = new AuthenticationJSONObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("", "");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d("","");
                }
            });
            // The tag lets every request from this dialog be cancelled together with the queue's
            // cancelAll(REQUEST_TAG).
            jsonRequest.setTag(REQUEST_TAG);
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);

        } catch (Exception e) {
        }

    }

}
