/*
 * List adapter that builds one row per SearchChildItem from the business_common_friend_item
 * layout, with a rank icon taken from businessRank and an owner name with a chat icon. A row whose
 * ownerId matches the user id given to the constructor shows the locally stored user name and
 * hides the chat icon. Any other row shows the owner's name and puts the item in the chat icon's
 * tag.
 */
package com.selvabex.myheroes.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.SearchChildItem;
import com.selvabex.myheroes.util.FontUtils;

import java.util.List;

public class BusinessCommonFriendAdapter extends ArrayAdapter<SearchChildItem> {
	private final Context context;

	/**
	 * Compared with each item's ownerId to decide whether a row belongs to the current user.
	 */
	private String myUserId;

	public BusinessCommonFriendAdapter(Context context,
			List<SearchChildItem> values, String userId) {
		super(context, R.layout.business_common_friend_item, values);
		this.context = context;
		this.myUserId = userId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final SearchChildItem bus = getItem(position);
		
		// convertView is ignored, so every call inflates a fresh row and applies the font to all
		// of its children.
		View itemView = inflater.inflate(R.layout.business_common_friend_item,
				parent, false);
		
		FontUtils.setFontForChilds(
				(ViewGroup) itemView, 
				FontUtils.Font.ROBOTO_MEDIUM);

		ImageView rank = (ImageView) itemView.findViewById(R.id.imgRank);
		// Only rank 3 gets the hero icon; ranks 1 and 2 and any other value all get the good icon.
		switch (bus.businessRank) {
		case 1:
			rank.setImageResource(R.drawable.icons_good_s);
			break;
		case 2:
			rank.setImageResource(R.drawable.icons_good_s);
			break;
		case 3:
			rank.setImageResource(R.drawable.icons_h_ero_s);
			break;

		default:
			rank.setImageResource(R.drawable.icons_good_s);
			break;
		}
		
		TextView userName = (TextView) itemView
				.findViewById(R.id.txtUserName);
		
		ImageView goChat = (ImageView) itemView.findViewById(R.id.imgChat);
		
		// ownerId must be non-null here because equals is called on it.
		if (bus.ownerId.equals(myUserId)){
			// INVISIBLE, unlike GONE, keeps the icon's space, so the user's own row lines up with
			// the other rows.
			goChat.setVisibility(View.INVISIBLE);
			userName.setText(HeroesPreferenceHelper.instance().getUserName());
		} else {
			userName.setText(bus.ownerName);
			goChat.setVisibility(View.VISIBLE);
			goChat.setTag(bus);
			goChat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchChildItem item = (SearchChildItem)v.getTag();
					
				}
			});
		}
		


		

		return itemView;
	}
}
