package com.selvabex.myheroes.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.database.ChatMessageData;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;

/**
 * Rows of one chat. The user's own messages sit on the right, the friend's on the left beside the
 * friend's avatar; headers (type 3) are centred. Business messages (type 2) show the business as
 * a card with its rank.
 */
public class ChatMessagesAdapter extends ArrayAdapter<ChatMessageData> {

    private final Context context;
    private String friendAvatarName;
    private String friendId;

    public ChatMessagesAdapter(Context context, ArrayList<ChatMessageData> values, String friendAvatarName, String friendId) {
        super(context, R.layout.chat_message_item, values);
        this.context = context;
        this.friendAvatarName = friendAvatarName;
        this.friendId = friendId;
    }

    /**
     * Appends the message to the end of the list and redraws it.
     */
    public void addChatItem(ChatMessageData item) {
        add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated for every position, so the side and visibility settings of one
        // message never carry over to another.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_item, parent, false);
        LinearLayout row = (LinearLayout) rowView;
        ChatMessageData item = getItem(position);

        ImageView avatar = (ImageView) rowView.findViewById(R.id.chatAvatar);
        TextView text = (TextView) rowView.findViewById(R.id.chatMessageText);
        FontUtils.setFontForTextView(text, FontUtils.Font.ROBOTO_REGULAR);
        ImageView rank = (ImageView) rowView.findViewById(R.id.chatRank);

        switch (item.chatMessageType) {
            case ChatMessageData.CHAT_MASSAGE_TYPE_HEADERS:
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                avatar.setVisibility(View.GONE);
                text.setText(item.header);
                break;

            case ChatMessageData.CHAT_MASSAGE_TYPE_BUSINESS:
                setSide(row, avatar, item);
                FontUtils.setFontForTextView(text, FontUtils.Font.ROBOTO_MEDIUM);
                String card = item.businessName + "\n" + item.businessCategoryName;
                if (item.businessTel.length() > 0) {
                    card = card + "\n" + item.businessTel;
                }
                text.setText(card);
                rank.setVisibility(View.VISIBLE);
                // Rank 3 shows the hero icon and rank 2 the good icon; any other value the no-rate
                // icon.
                switch (item.businessRank) {
                    case 3:
                        rank.setImageResource(R.drawable.icons_hero_l);
                        break;
                    case 2:
                        rank.setImageResource(R.drawable.icons_good_l);
                        break;
                    default:
                        rank.setImageResource(R.drawable.icons_no_rate_l);
                        break;
                }
                break;

            default:
                setSide(row, avatar, item);
                text.setText(item.message);
                break;
        }

        // A message just sent fades in once; the flag is cleared so a redraw does not repeat it.
        if (item.doAnimation) {
            item.doAnimation = false;
            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            rowView.startAnimation(fadeIn);
        }

        return rowView;
    }

    /**
     * Own messages (MyMessage 1) go right without an avatar; the friend's go left with the
     * friend's avatar, or the bundled icon for the support user.
     */
    private void setSide(LinearLayout row, ImageView avatar, ChatMessageData item) {
        if (item.MyMessage == 1) {
            row.setGravity(Gravity.RIGHT);
            avatar.setVisibility(View.GONE);
        } else {
            row.setGravity(Gravity.LEFT);
            avatar.setVisibility(View.VISIBLE);
            if (friendId.equals(ApplicationManager.SUPPORT_USER_ID)) {
                avatar.setImageResource(R.drawable.icn_support_80);
            } else {
                int resId = CommonUtilities.getAvatarResource(context, friendAvatarName, "50x50");
                avatar.setImageResource(resId);
            }
        }
    }
}
