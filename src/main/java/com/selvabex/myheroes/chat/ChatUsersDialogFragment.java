package com.selvabex.myheroes.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.BaseDialogFragment;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

import java.util.List;

/**
 * Dialog that lists the chat partners, the support user and the friends, with each one's last
 * message, newest conversation first. Tapping one opens the chat with that friend.
 */
public class ChatUsersDialogFragment extends BaseDialogFragment {

    ListView listView;
    ChatUsersAdapter chatUsersAdapter;

    public static ChatUsersDialogFragment newInstance(Bundle args) {
        ChatUsersDialogFragment fragment = new ChatUsersDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.chat_users, container, false);

        TextView tv = (TextView) rootView.findViewById(R.id.headerText);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
        tv.setText("Chat");

        LinearLayout goBack = (LinearLayout) rootView.findViewById(R.id.backLayout);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.chatUsersListView);
        List<FriendData> chatList = ApplicationManager.instance().getFriendChatGroup();
        chatUsersAdapter = new ChatUsersAdapter(getActivity(), chatList);
        listView.setAdapter(chatUsersAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendData friendData = (FriendData) parent.getItemAtPosition(position);
                // The chat opens on top of this list; closing it refreshes the list through
                // MainActivity.onFinishDialogFragment.
                ((MainActivity)getActivity()).openFriendChatView(friendData.friendId, "Chat Friends Screen");
            }
        });

        HeroesApp.appseeSetScreen("Chat Friends");

        return rootView;
    }

    /**
     * Reads the chat list again from storage, for a new message or a closed chat. The view must
     * have been created.
     */
    public void updateListDate() {
        List<FriendData> chatList = ApplicationManager.instance().getFriendChatGroup();
        chatUsersAdapter.clear();
        chatUsersAdapter.addAll(chatList);
    }

    /**
     * Rows with unread messages get the unread background; the others get white.
     */
    static class ChatUsersAdapter extends ArrayAdapter<FriendData> {

        private final Context context;

        public ChatUsersAdapter(Context context, List<FriendData> values) {
            super(context, R.layout.notification_list_item, values);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.notification_list_item, parent, false);
            FontUtils.setFontForChilds((ViewGroup) rowView, FontUtils.Font.ROBOTO_MEDIUM);
            FriendData item = getItem(position);
            RelativeLayout ll = (RelativeLayout) rowView.findViewById(R.id.layoutMessage);
            ll.setBackgroundResource((item.unreadCount > 0) ? R.color.unread_not_background : android.R.color.white);
            TextView text = (TextView) rowView.findViewById(R.id.txtLastMessage);
            FontUtils.setFontForTextView(text, FontUtils.Font.ROBOTO_MEDIUM);
            // The name is bold and is followed by the last message, if there is one.
            Spanned formatText = Html.fromHtml("<b>" + item.friendName + " </b> " + Html.escapeHtml(item.lastMessage));
            text.setText(formatText);

            Button iv = (Button) rowView.findViewById(R.id.imgUser);
            // The support user gets its bundled icon, as in the chat itself.
            if (item.friendId.equals(ApplicationManager.SUPPORT_USER_ID)) {
                iv.setBackgroundResource(R.drawable.icn_support_80);
            } else {
                int resId = CommonUtilities.getAvatarResource(context, item.friendAvatarName, "50x50");
                iv.setBackgroundResource(resId);
            }
            return rowView;
        }
    }
}
