/*
 * Supplies list rows for push notification items: each row is inflated from the notification item
 * layout, tinted by the item's unread flag, and shows the author name in bold before the message
 * text, with an avatar resolved from the author's avatar name.
 */
package com.selvabex.myheroes.admin;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

import java.util.List;

public class NotificationListAdapter extends ArrayAdapter<PushItem> {

    private final Context context;

    public NotificationListAdapter(Context context, List<PushItem> values) {
        super(context, R.layout.notification_list_item, values);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View rowView = inflater.inflate(R.layout.notification_list_item, parent, false);
        FontUtils.setFontForChilds((ViewGroup) rowView, FontUtils.Font.ROBOTO_MEDIUM);
        PushItem item = getItem(position);
        RelativeLayout ll = (RelativeLayout) rowView.findViewById(R.id.layoutMessage);
        // Only a flag of exactly 1 gets the unread color; 0 or any other value leaves a white
        // background.
        ll.setBackgroundResource((item.messageUnread == 1) ? R.color.unread_not_background : android.R.color.white);
        TextView text = (TextView) rowView.findViewById(R.id.txtLastMessage);
        FontUtils.setFontForTextView(text, FontUtils.Font.ROBOTO_MEDIUM);
        // Both fields go into the markup unescaped, so tags inside them are rendered too, and a
        // null name shows as the text null.
        Spanned formatText = Html.fromHtml("<b>" + item.author_name + " </b> " + item.feedMessage);
        text.setText(formatText);
        // If the avatar lookup or the cast throws, the exception is dropped and the row is still
        // returned without the avatar background.
        try {
            Button iv = (Button) rowView.findViewById(R.id.imgUser);
            int resId = CommonUtilities.getAvatarResource(context, item.author_avatarName, "50x50");
            iv.setBackgroundResource(resId);
        } catch (Exception ex) {

        }
        return rowView;
    }
}
