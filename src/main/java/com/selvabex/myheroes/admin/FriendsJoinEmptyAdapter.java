/*
 * Backs a checkbox list of FriendJoinGroupItem rows. Tapping either a row or its checkbox flips
 * the item's selected flag and redraws the list, and getSelectedCategories collects the items that
 * are currently selected. The selection is stored on the item objects themselves, so it survives
 * rows being rebuilt and is visible to anyone holding the list given to the constructor.
 */
package com.selvabex.myheroes.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.database.FriendJoinGroupItem;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsJoinEmptyAdapter extends ArrayAdapter<FriendJoinGroupItem> {
    private Context mContext;

    public FriendsJoinEmptyAdapter(Context context, List<FriendJoinGroupItem> items) {
        super(context, R.layout.list_item_join_empty, items);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_join_empty, parent, false);

        FontUtils.setFontForChilds((ViewGroup) view, FontUtils.Font.ROBOTO_REGULAR);


        FriendJoinGroupItem item  = getItem(position);

        CheckBox chackBox = (CheckBox) view.findViewById(R.id.selectedBox);
        // The checked state is read from the item rather than from a view, because every getView
        // call builds a new row.
        chackBox.setChecked(item.selected);


        // The item is stored as the tag so the click listener can recover it from the clicked view
        // alone.
        chackBox.setTag(item);

        chackBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendJoinGroupItem _item = (FriendJoinGroupItem) v.getTag();
                // The CheckBox has already toggled itself by the time this runs; flipping the flag
                // and calling notifyDataSetChanged rebuilds the row so the box matches the flag.
                _item.selected = !_item.selected;
                FriendsJoinEmptyAdapter.this.notifyDataSetChanged();
            }
        });
        // Tapping anywhere on the row flips the selection the same way the checkbox does.
        view.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendJoinGroupItem _item = (FriendJoinGroupItem) v.getTag();
                _item.selected = !_item.selected;
                FriendsJoinEmptyAdapter.this.notifyDataSetChanged();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        title.setText(item.name);


        return view;
    }

    /**
     * Walks every position in adapter order, so the result keeps the list's order and is empty
     * when nothing is selected.
     */
    public ArrayList<FriendJoinGroupItem> getSelectedCategories(){

        ArrayList<FriendJoinGroupItem> list = new ArrayList<FriendJoinGroupItem>();

        for (int position = 0; position < this.getCount(); position++) {
            final FriendJoinGroupItem item = getItem(position);
            if(item.selected){
                list.add(item);
            }

        }
        return list;
    }
}
