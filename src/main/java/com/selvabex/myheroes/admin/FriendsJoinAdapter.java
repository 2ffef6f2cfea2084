/*
 * Renders each FriendRateGroupItem as a row with a rank icon, a category name and a business name;
 * FriendsJoinDialog uses it to list a friend's businesses. Each getView call inflates a fresh
 * list_item_join row and fills it from the item at that position.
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
import com.selvabex.myheroes.database.FriendRateGroupItem;
import com.selvabex.myheroes.util.FontUtils;

import java.util.List;

public class FriendsJoinAdapter extends ArrayAdapter<FriendRateGroupItem> {
    private Context mContext;

    public FriendsJoinAdapter(Context context, List<FriendRateGroupItem> items) {
        super(context, R.layout.list_item_join, items);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so no state carries over from a previous row.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_join, parent, false);

        // Medium is applied to every child first, and the category name is then switched to
        // regular below, so the order of these calls matters.
        FontUtils.setFontForChilds((ViewGroup) view, FontUtils.Font.ROBOTO_MEDIUM);

        FriendRateGroupItem item  = getItem(position);

        ImageView rank = (ImageView) view.findViewById(R.id.rankBox);
        // A rank of 2 shows the good icon and 3 shows the hero icon. A rank of 1, and any other
        // value such as 0 or 5, falls back to the no-rate icon.
        switch (item.rank){
            case 1:
                rank.setImageResource(R.drawable.icons_no_rate_l);
                break;

            case 2:
                rank.setImageResource(R.drawable.icons_good_l);

                break;

            case 3:
                rank.setImageResource(R.drawable.icons_hero_l);
                break;

            default:
                rank.setImageResource(R.drawable.icons_no_rate_l);
                break;

        }



        TextView catName = (TextView) view.findViewById(R.id.categoryName);
        FontUtils.setFontForTextView(catName, FontUtils.Font.ROBOTO_REGULAR);
        catName.setText(item.categoryName);

        TextView busName = (TextView) view.findViewById(R.id.businesssName);
        busName.setText(item.businessName);

        return view;
    }
}
