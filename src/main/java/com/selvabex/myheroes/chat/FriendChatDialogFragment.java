/*
 * Shows a one-to-one chat dialog with a single friend, whose id comes from the fragment arguments
 * and whose name, phone, avatar and conversation id are read from ApplicationManager. onCreateView
 * fills the message list from locally stored messages. If the friend has no conversation id yet,
 * it generates one and posts a create-conversation request. Sending stores the message locally,
 * adds it to the adapter, then posts it to the server, and both server callbacks record the
 * conversation id on the friend. Incoming messages reach the dialog through updateChatMessageList
 * or the broadcast receiver, which both reload the whole list from storage; every request carries
 * one tag so dismiss can cancel them together.
 */
package com.selvabex.myheroes.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.BaseDialogFragment;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.ChatMessageData;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.network.AuthenticationJSONObjectRequest;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendChatDialogFragment extends BaseDialogFragment {

    private static final String TAG = "FriendChatDlgFragment";

    /**
     * Tag set on every Volley request made here, so cancelAll in dismiss removes only this
     * dialog's pending requests.
     */
    private static final String REQUEST_TAG = "FriendChatDialogFragment";

    /**
     * The arguments must hold "friendId", because onCreateView reads it without a null check;
     * "openTrigger" is optional and only feeds analytics.
     */
    public static FriendChatDialogFragment newInstance(Bundle args) {
        FriendChatDialogFragment frag = new FriendChatDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Flipped after each sent message.
     */
    private boolean side = false;

    ListView mChatMessagelistView;
    ChatMessagesAdapter mChatMessagesAdapter;
    private EditText chatText;
    private ImageView buttonSend;
    ImageView friendAvatar;
    ImageView myAvatar;

    RelativeLayout emptyLayout;
    RelativeLayout layoutChat;

    /**
     * Copied from the friend's FriendData in onCreateView; friendConversationId may then be
     * replaced by a freshly generated UUID.
     */
    private String friendId;
    String friendConversationId;
    String friendAvatarName;
    String friendName;
    String friendPhone;
    private String openTrigger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resizing the dialog window keeps the input row visible above the soft keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Bundle args = getArguments();
        friendId = args.getString("friendId");
        // The friend must already exist in ApplicationManager, since its fields are read straight
        // from the returned object.
        FriendData friendData = ApplicationManager.instance().getFriendById(friendId);
        friendName = friendData.friendName;
        friendPhone = friendData.friendPhone;
        friendAvatarName = friendData.friendAvatarName;
        friendConversationId = friendData.conversationId;
        openTrigger = args.getString("openTrigger");
        View rootView = inflater.inflate(R.layout.friend_chat, container, false);
        TextView tv = (TextView) rootView.findViewById(R.id.headerText);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
        tv.setText(friendName);

        LinearLayout goBack = (LinearLayout) rootView.findViewById(R.id.backLayout);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buttonSend = (ImageView) rootView.findViewById(R.id.buttonSend);
        FontUtils.setFontForTextView(buttonSend, FontUtils.Font.ROBOTO_REGULAR);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty field is ignored; whitespace-only text has length at least 1 and
                // is sent.
                if (chatText.getText().toString().length() < 1) {
                    return;
                }

                // sendChatMessage returns true on every path, so the keyboard is hidden after each
                // non-empty send.
                if (sendChatMessage()) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        mChatMessagelistView = (ListView) rootView.findViewById(R.id.listView1);
        // Only business-type messages react to a tap, opening that business through MainActivity;
        // the cast requires the host activity to be MainActivity.
        mChatMessagelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ChatMessageData cmd = (ChatMessageData) adapterView.getItemAtPosition(i);
                if (cmd.chatMessageType == ChatMessageData.CHAT_MASSAGE_TYPE_BUSINESS) {
                    ((MainActivity) getActivity()).showBusinessView(cmd.businessId, cmd.ownerId);
                }
            }
        });

        ArrayList<ChatMessageData> data =
                ApplicationManager.instance().getAllChatMessageByFriendId(friendId);
        mChatMessagesAdapter = new ChatMessagesAdapter(getActivity(), data, friendAvatarName, friendId);
        mChatMessagelistView.setAdapter(mChatMessagesAdapter);

        chatText = (EditText) rootView.findViewById(R.id.chatText);
        FontUtils.setFontForTextView(chatText, FontUtils.Font.ROBOTO_REGULAR);
        chatText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        // A null or empty id means no conversation exists yet, so one is created on the client
        // with the current user first and the friend second as participants.
        if ((friendConversationId == null) ||
                (friendConversationId.length() == 0)){

            friendConversationId = UUID.randomUUID().toString();

            ArrayList<String> participants = new ArrayList<String>();
            participants.add(HeroesPreferenceHelper.instance().getUserId());
            participants.add(friendId);

            try {
                JSONObject jsonChatObject = new JSONObject();
                jsonChatObject.put("ConversationId", friendConversationId);
                JSONArray jsArray = new JSONArray(participants);
                jsonChatObject.put("Participants",jsArray);

                // The new id is stored on the friend only in this request's callbacks, not at this
                // point.
                chatCreateConversation(jsonChatObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // If building the JSON fails, no request is sent, so the generated id is stored
                // right away instead.
                ApplicationManager.instance().updateFriendConversationId(friendId, friendConversationId);
            }
            // This analytics event is sent only when a conversation was created during this
            // opening.
            LinkedHashMap<String, String> _data = new LinkedHashMap<String, String>();
            _data.put("User", friendName + " " + friendPhone);
            _data.put("OpenTrigger", openTrigger);
            LogSender.sendAnalyticsJsonData("App", "ChatMessageOpen", _data, false);
        }

        TextView titleChat = (TextView) rootView.findViewById(R.id.textChatTitle);
        FontUtils.setFontForTextView(titleChat, FontUtils.Font.ROBOTO_REGULAR);
        // The friend's name is formatted into the empty-chat string resource, which the empty
        // layout shows.
        String strMeatFormat = getActivity().getResources().getString(R.string.empty_chat_text);
        String text = String.format(strMeatFormat, friendName);
        titleChat.setText(text);

        friendAvatar = (ImageView) rootView.findViewById(R.id.friendAvatar);
        // The support account gets a fixed icon instead of an avatar looked up by name.
        if (friendId.equals(ApplicationManager.SUPPORT_USER_ID)) {
            friendAvatar.setImageResource(R.drawable.icn_support_80);
        } else {
            int resId = CommonUtilities.getAvatarResource(getActivity(), friendAvatarName, "80x80");
            friendAvatar.setImageResource(resId);
        }

        myAvatar = (ImageView) rootView.findViewById(R.id.myAvatar);
        int resId = CommonUtilities.getAvatarResource(getActivity(),
                HeroesPreferenceHelper.instance().getUserAvatarName(),
                "80x80");
        myAvatar.setImageResource(resId);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.layoutEmpty);
        layoutChat = (RelativeLayout) rootView.findViewById(R.id.layoutChat);

        // Must run after the adapter and both layouts are assigned, since setVisibleLayout reads
        // all three.
        setVisibleLayout();

        HeroesApp.appseeSetScreen("Chat with Friend");

        chatText.clearFocus();

        return rootView;
    }

    /**
     * Chooses which layout to show from the adapter count; INVISIBLE keeps the hidden layout's
     * space in the layout.
     */
    private void setVisibleLayout() {
        if (mChatMessagesAdapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            layoutChat.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            layoutChat.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies to the host activity's window, not the dialog's, and asks for the keyboard to be
        // shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // Order matters: pending requests are cancelled first, so a create request still in flight
        // delivers no callback and its conversation id is not recorded by it.
        chatText.clearFocus();

        CustomVolleyRequestQueue.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
        // Closing the chat marks all of this friend's messages as read before MainActivity is told
        // the dialog finished.
        ApplicationManager.instance().setFriendUnreadNum(friendId, 0);
        ((MainActivity) getActivity()).onFinishDialogFragment("ChatFrindsList");
        super.dismiss();
    }

    /**
     * Posts the new conversation; both callbacks store the same locally generated id, so the
     * friend keeps that id whether the server accepts or rejects it.
     */
    private void chatCreateConversation(JSONObject object) {
        String url = WebServicesHelperBase.CHAT_CONVERSATION_CREATE;
        AuthenticationJSONObjectRequest jsonRequest = new AuthenticationJSONObjectRequest(Request.Method.POST, url,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("", "");
                        ApplicationManager.instance().updateFriendConversationId(friendId, friendConversationId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("", "");
                        ApplicationManager.instance().updateFriendConversationId(friendId, friendConversationId);
                    }
                });


        jsonRequest.setTag(REQUEST_TAG);
        CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Posts one message; as with conversation creation, success and failure both re-record the
     * conversation id on the friend.
     */
    private void chatSendMessage(JSONObject object) {
        String url = WebServicesHelperBase.CHAT_SEND_MESSAGE;
        AuthenticationJSONObjectRequest jsonRequest = new AuthenticationJSONObjectRequest(Request.Method.POST, url,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d(TAG, "message sent ok");
                        ApplicationManager.instance().updateFriendConversationId(friendId, friendConversationId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "message sent error");
                        ApplicationManager.instance().updateFriendConversationId(friendId, friendConversationId);
                    }
                });


        jsonRequest.setTag(REQUEST_TAG);
        CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Builds the outgoing message, saves it locally and shows it before any network call, so a
     * failed request still leaves it in the list. For example, typing "hi" saves a message with a
     * new UUID as MessageId, the friend's conversation id and unread 0, then posts Content "hi".
     */
    private boolean sendChatMessage() {

        // The second argument marks the message as one the current user wrote.
        ChatMessageData message = new ChatMessageData(ChatMessageData.CHAT_MASSAGE_TYPE_MESSAGE, true);

        message.ownerId = friendId;
        message.participantsName = friendName;
        message.message = chatText.getText().toString();
        message.messageDate = (new Date()).getTime();

        message.conversationId = friendConversationId;
        message.messageId = UUID.randomUUID().toString();

        message.unread = 0;
        message.doAnimation = true;

        // Persisting before adding to the adapter keeps storage and the list in step for later
        // reloads.
        ApplicationManager.instance().createChatMessage(message);
        mChatMessagesAdapter.addChatItem(message);

        playSound(R.raw.send_chat);

        // Needed so the first message sent in an empty chat switches from the empty layout to the
        // chat layout.
        setVisibleLayout();

        chatText.setText("");
        side = !side;

        JSONObject jsonChatObject = new JSONObject();

        try {
            // Re-reads the default-charset bytes as UTF-8; on Android, where the default charset
            // is UTF-8, the text comes out unchanged.
            String serverMessage = new String(message.message.getBytes(), "UTF-8");
            message.message.replace(" ","%20");

            jsonChatObject.put("ConversationId", message.conversationId);
            jsonChatObject.put("MessageId", message.messageId);
            jsonChatObject.put("Content", serverMessage);

            chatSendMessage(jsonChatObject);
        } catch (Exception e) {
            Log.d(TAG, "message sent err");
            e.printStackTrace();
        }

        LinkedHashMap<String, String> _data = new LinkedHashMap<String, String>();
        _data.put("User ", friendName + " " + friendPhone);
        _data.put("OpenTrigger", openTrigger);
        _data.put("Content", message.message);
        LogSender.sendAnalyticsJsonData("Chat", "Chat1", _data, false);

        return true;
    }

    /**
     * Returns the id set in onCreateView; it is null before the view is created.
     */
    public String getCurrentChatFriendId() {
        return friendId;
    }

    /**
     * Reloads every message for this friend from storage and swaps in a new adapter instead of
     * changing the current one, then updates the layouts and plays the received sound on each
     * call.
     */
    public void updateChatMessageList() {
        ArrayList<ChatMessageData> data =
                ApplicationManager.instance().getAllChatMessageByFriendId(friendId);
        mChatMessagesAdapter = new ChatMessagesAdapter(getActivity(), data, friendAvatarName, friendId);
        mChatMessagelistView.setAdapter(mChatMessagesAdapter);
        setVisibleLayout();
        playSound(R.raw.recived_chat);
    }

    /**
     * MediaPlayer.create returns null when it cannot prepare the resource, and the resulting
     * exception is caught and ignored, so sound problems never interrupt the chat. Each player
     * releases itself when playback completes.
     */
    private void playSound(int resID) {
        try {
            final MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), resID);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reacts only when the intent's "friendId" extra matches this chat; a missing extra compares
     * as not equal and is ignored. A match runs the same full reload as updateChatMessageList.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "Got message");
            String sendId = intent.getStringExtra("friendId");

            if (friendId.equals(sendId)) {

                ArrayList<ChatMessageData> data =
                        ApplicationManager.instance().getAllChatMessageByFriendId(friendId);
                mChatMessagesAdapter = new ChatMessagesAdapter(getActivity(), data, friendAvatarName, friendId);
                mChatMessagelistView.setAdapter(mChatMessagesAdapter);
                setVisibleLayout();

                playSound(R.raw.recived_chat);
            }
        }
    };

}
