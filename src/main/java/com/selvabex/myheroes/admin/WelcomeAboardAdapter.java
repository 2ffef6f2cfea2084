/*
 * Turns each FriendData in a list into a row with the friend's name, a shared-business count and
 * two icons. Taps on the icons go to a BaseThankYouIconListener. A row with unreadCount 0 gets
 * live thumbs-up and heart icons that report 14 and 18. Any other unreadCount hides the thumbs-up
 * and shows a selected checkbox with no click handling. Callers therefore use unreadCount as a
 * sent flag and reset it to 0 before binding.
 */
package com.selvabex.myheroes.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.util.FontUtils;

import java.util.List;

public class WelcomeAboardAdapter extends ArrayAdapter<FriendData> {
    private BaseThankYouIconListener baseThankYouIconListener;

    public WelcomeAboardAdapter(Context context, List<FriendData> items, BaseThankYouIconListener baseThankYouIconListener) {
        // The layout id given to super is unused for drawing, because getView inflates the row
        // itself.
        super(context, R.layout.list_item_welcome, items);
        this.baseThankYouIconListener = baseThankYouIconListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call instead of reusing convertView, so each row's icons,
        // images and listeners are set fresh for its current item.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_welcome, parent, false);
        FontUtils.setFontForChilds((ViewGroup)rowView, FontUtils.Font.ROBOTO_REGULAR);
        final FriendData item = getItem(position);

        TextView tv = (TextView) rowView.findViewById(R.id.mainText);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_MEDIUM);
        tv.setText(item.friendName);

        tv = (TextView) rowView.findViewById(R.id.subText);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
        // Example: totalBusinesses 5 shows "Shared 5 Businesses".
        tv.setText("Shared " + item.totalBusinesses + " Businesses");

        ImageView imgT = (ImageView) rowView.findViewById(R.id.thumsupImg);
        ImageView imgL = (ImageView) rowView.findViewById(R.id.loveImg);

        if (item.unreadCount == 0) {
            imgT.setVisibility(View.VISIBLE);
            imgL.setImageResource(R.drawable.buttons_like_m);

            // The item is stored as the view's tag and read back in onClick, so the listener gets
            // the FriendData this row was bound to.
            imgT.setTag(item);
            imgT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendData item = (FriendData) v.getTag();
                    baseThankYouIconListener.onIconClick(item, 14);
                }
            });

            imgL.setTag(item);
            imgL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendData item = (FriendData) v.getTag();
                    baseThankYouIconListener.onIconClick(item, 18);
                }
            });

        } else {
            // INVISIBLE keeps the thumbs-up's space in the layout, so the checkbox in the heart's
            // place doesn't shift.
            imgT.setVisibility(View.INVISIBLE);
            imgL.setImageResource(R.drawable.checkbox_selected);
        }

        return  rowView;
    }

    /**
     * Implemented by the welcome screens; iconType is 14 from the thumbs-up icon and 18 from the
     * heart.
     */
    public interface BaseThankYouIconListener {
        void onIconClick(FriendData friendData,int iconType);
    }
}
