/*
 * Builds the rows of a rating list, where each row shows a business and its category plus a rank
 * icon. Tapping the icon opens a three-choice panel. A choice writes the new rank to the item and
 * to ApplicationManager for the current user, then closes the panel. All row state (rank, open)
 * lives on the FriendRateGroupItem objects, so every redraw after notifyDataSetChanged rebuilds
 * rows from the items. getSelectedBusinesses returns the items ranked GOOD or HERO.
 */
package com.selvabex.myheroes.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.FriendRateGroupItem;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.ReviewQuality;

import java.util.ArrayList;
import java.util.List;

public class FriendsRateAdapter extends ArrayAdapter<FriendRateGroupItem> {
	private Context mContext;

	public FriendsRateAdapter(Context context, List<FriendRateGroupItem> business) {
	       super(context, R.layout.list_item_rate, business);
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each redraw reflects
		// only the item's current state.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_rate, parent, false);

		// Applies the medium font to every child first, so the regular font set on catName just
		// below overrides it.
		FontUtils.setFontForChilds((ViewGroup) view, FontUtils.Font.ROBOTO_MEDIUM);

		final FriendRateGroupItem item = getItem(position);

		TextView catName = (TextView) view.findViewById(R.id.categoryName);
		FontUtils.setFontForTextView(catName, FontUtils.Font.ROBOTO_REGULAR);
		catName.setText(item.categoryName);

		TextView busName = (TextView) view.findViewById(R.id.businesssName);
		busName.setText(item.businessName);

		final LinearLayout close = (LinearLayout) view.findViewById(R.id.closeLayout);
		// item.open chooses between the icon layout and the choice layout, and only one of them is
		// visible at a time.
		close.setVisibility(item.open ? View.INVISIBLE : View.VISIBLE);
		final LinearLayout open = (LinearLayout) view.findViewById(R.id.openLayout);
		open.setVisibility(item.open ? View.VISIBLE : View.INVISIBLE);

		final ImageView currentRank = (ImageView) view.findViewById(R.id.currentRank);
		// Rank 2 shows the good icon and rank 3 the hero icon; any other value, such as 0 or 1,
		// shows the no-rate icon.
		switch (item.rank) {
			case 2:
				currentRank.setImageResource(R.drawable.icons_good_l);
				break;
			case 3:
				currentRank.setImageResource(R.drawable.icons_hero_l);
				break;
			default:
				currentRank.setImageResource(R.drawable.buttons_no_rate);
				break;
		}

		// Opening is stored on the item and not only on the view, so the redraw keeps the panel
		// open; several rows can be open at once.
		currentRank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open.setVisibility(View.VISIBLE);
				close.setVisibility(View.INVISIBLE);
				item.open = true;

				notifyDataSetChanged();
			}
		});

		ImageView imgNotRelevent = (ImageView) view.findViewById(R.id.imgNotRelevent);
		imgNotRelevent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.rank = 1;
				// The rank is used as an ordinal index into ReviewQuality.values(), so rank 1
				// selects the second constant.
				ApplicationManager.instance().setBusinessQualityById(item.businessId, ReviewQuality.values()[item.rank],HeroesPreferenceHelper.instance().getUserId());

				open.setVisibility(View.INVISIBLE);
				close.setVisibility(View.VISIBLE);
				item.open = false;

				notifyDataSetChanged();
			}
		});

		ImageView imgGood = (ImageView) view.findViewById(R.id.imgGood);
		imgGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.rank = 2;
				ApplicationManager.instance().setBusinessQualityById(item.businessId, ReviewQuality.values()[item.rank],HeroesPreferenceHelper.instance().getUserId());

				open.setVisibility(View.INVISIBLE);
				close.setVisibility(View.VISIBLE);
				item.open = false;

				notifyDataSetChanged();
			}
		});

		ImageView imgHero = (ImageView) view.findViewById(R.id.imgHero);
		imgHero.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.rank = 3;
				ApplicationManager.instance().setBusinessQualityById(item.businessId, ReviewQuality.values()[item.rank],HeroesPreferenceHelper.instance().getUserId());

				open.setVisibility(View.INVISIBLE);
				close.setVisibility(View.VISIBLE);
				item.open = false;

				notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Scans every item and keeps those whose rank equals the GOOD or HERO value; the result is
	 * empty when none qualify.
	 */
	public ArrayList<FriendRateGroupItem> getSelectedBusinesses() {
		ArrayList<FriendRateGroupItem> list = new ArrayList<FriendRateGroupItem>();

		int size = this.getCount();
		for (int i=0; i<size; i++) {
			FriendRateGroupItem item = this.getItem(i);
			if (item.rank == ReviewQuality.HERO.getValue() || item.rank == ReviewQuality.GOOD.getValue()) {
				list.add(item);
			}
		}

		return list;
	}
}
