/*
 * Backs an expandable search-results list in which each SearchGroupItem in mItems becomes a header
 * row and its items list supplies the SearchChildItem rows beneath it. getGroupView picks the
 * header icon by group type. getChildView first checks the child's type for the no-results and
 * ask-for-help rows, then hands ordinary results to one of four row builders chosen by the child's
 * ownerType. Each builder inflates a fresh row and stores the child item as a view tag, and click
 * listeners read that tag back to log a call before dialing or to open the business screen, a chat
 * or the invite dialog through the hosting MainActivity.
 */
package com.selvabex.myheroes.search;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.BusinessData;
import com.selvabex.myheroes.database.SearchChildItem;
import com.selvabex.myheroes.database.SearchGroupItem;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.ReviewQuality;

import java.util.LinkedHashMap;
import java.util.List;

public class SearchExpandableListAdapterNew extends BaseExpandableListAdapter {

	/**
	 * Used to inflate layouts and load strings, and cast to MainActivity by the click handlers, so
	 * any other Context type makes those casts fail when a button or row is tapped.
	 */
	private Context context;
	/**
	 * Kept by reference as passed in, not copied. Group and child positions index straight into
	 * this list and each group's items list, so both must stay consistent with what the list view
	 * is showing.
	 */
	private List<SearchGroupItem> mItems;

	private String mCategoryId;
	/**
	 * Feeds the no-results message, the invite dialog and every call event. It must be non-null
	 * because the article check below lowercases it.
	 */
	private String mCategoryName;

	/**
	 * Current user's id, read once from the preference helper when the adapter is built.
	 */
	String userId;

	
	public SearchExpandableListAdapterNew(Context context, List<SearchGroupItem> items, String category_id, String category_name) {
		this.context = context;
		this.mItems = items;
		this.mCategoryId = category_id;
		this.mCategoryName = category_name;
		userId = HeroesPreferenceHelper.instance().getUserId();
	}


	/**
	 * Two-level lookup: the group by groupPosition, then the child inside that group's items list;
	 * positions out of range throw from List.get.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return mItems.get(groupPosition).items.get(childPosititon);
	}

	/**
	 * Child ids are just their positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Every branch below inflates a new layout instead of reusing convertView, so each row gets
	 * the layout that matches its own child item.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater _inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final SearchChildItem childItem = (SearchChildItem) getChild(groupPosition, childPosition);

		// type 5: no results found, type 7: ask for help
		if (childItem.type == SearchChildItem.CHILD_TYPE_EMPTY) {
			// Both owner types inflate the same layout here; only the title text set below depends
			// on ownerType.
			if (childItem.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS) {
				convertView = _inflater.inflate(R.layout.friends_headr_view_new, parent, false);
			} else {
				convertView = _inflater.inflate(R.layout.friends_headr_view_new, parent, false);
			}
			TextView textFriendTitle = (TextView) convertView.findViewById(R.id.textFriendTitle);
			FontUtils.setFontForTextView(textFriendTitle, FontUtils.Font.ROBOTO_REGULAR);
			if (childItem.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS) {//only friend
				textFriendTitle.setText("No results from friends");
			} else {
				textFriendTitle.setText("No results from friends of friends");
			}
			TextView textFriendMsg = (TextView) convertView.findViewById(R.id.textFriendMsg);
			FontUtils.setFontForTextView(textFriendMsg, FontUtils.Font.ROBOTO_BOLD);
			String strMeatFormat= context.getResources().getString(R.string.search_friend_no_found_msg);
			String categoryPrefix;
			// Chooses the indefinite article from the category's first letter: "Electrician"
			// becomes "an Electrician" and "Plumber" becomes "a Plumber".
			if(mCategoryName.toLowerCase().startsWith("a")||mCategoryName.toLowerCase().startsWith("i")||
					mCategoryName.toLowerCase().startsWith("u")||mCategoryName.toLowerCase().startsWith("e")||mCategoryName.toLowerCase().startsWith("o"))
				categoryPrefix="an "+mCategoryName;
			else
				categoryPrefix="a "+mCategoryName;

			// The resource string is used as a format pattern, with the article-prefixed category
			// as its single argument.
			String content = String.format(strMeatFormat, categoryPrefix);
			textFriendMsg.setText(content);
			Button buttonAddHero = (Button) convertView.findViewById(R.id.btnAddHero);
			FontUtils.setFontForTextView(buttonAddHero, FontUtils.Font.ROBOTO_MEDIUM);
			// Both the no-results row and the ask-for-help row open the invite dialog for the
			// current category name.
			buttonAddHero.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) context).openInviteFromSearchDialog(mCategoryName);
				}
			});
		} else 	if (childItem.type == SearchChildItem.CHILD_TYPE_ASK) {
			convertView = _inflater.inflate(R.layout.friends_ask_help, parent, false);
			Button buttonAddHero = (Button) convertView.findViewById(R.id.btnAddHero);
			FontUtils.setFontForTextView(buttonAddHero, FontUtils.Font.ROBOTO_MEDIUM);
			buttonAddHero.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) context).openInviteFromSearchDialog(mCategoryName);
				}
			});
		} else {
			// For ordinary result rows, ownerType chooses the builder. Any value other than mine,
			// friends or friends-of-friends, including the network type, falls through to the web
			// row.
			switch (childItem.ownerType) {
				case SearchGroupItem.GROUP_TYPE_MINE:
					convertView = setChildMineView(_inflater, parent, childItem);
					break;
				case SearchGroupItem.GROUP_TYPE_FRIENDS:
					convertView = setChildFriendView(_inflater, parent, childItem);
					break;
				case SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS:
					convertView = setChildFriendOfFriendView(_inflater, parent, childItem);
					break;
				default:
					convertView = setChildWebView(_inflater, parent, childItem);
					break;
			}
		}
		return convertView;
	}

	/**
	 * Row for the user's own result: business name, rank icon, a call button, and a row tap that
	 * opens the business screen by business id and owner id.
	 */
	private View setChildMineView(LayoutInflater _inflater, ViewGroup parent, SearchChildItem childItem) {
		View convertView;
		convertView = _inflater.inflate(R.layout.search_list_child_mine, parent,false);
		TextView businessName = (TextView) convertView.findViewById(R.id.businessName);
		FontUtils.setFontForTextView(businessName, FontUtils.Font.ROBOTO_MEDIUM);
		businessName.setText(childItem.businessName);
		ImageView imageRank = (ImageView) convertView.findViewById(R.id.imageRank);
		// Ranks 2 and 3 get their own icons; rank 1 and any other value share the no-rate icon.
		switch (childItem.businessRank) {
			case 1:
				imageRank.setImageResource(R.drawable.icons_no_rate_l);
				break;
			case 2:
				imageRank.setImageResource(R.drawable.icons_good_l);
				break;
			case 3:
				imageRank.setImageResource(R.drawable.icons_hero_l);
				break;
			default:
				imageRank.setImageResource(R.drawable.icons_no_rate_l);
				break;
		}
		Button btnCall = (Button) convertView.findViewById(R.id.btnCall);
		// The child item travels on the button as its tag, so the listener reads the row's item
		// back from the clicked view.
		btnCall.setTag(childItem);
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchChildItem item = (SearchChildItem) v.getTag();
				String source = "";
				// This builder runs only for GROUP_TYPE_MINE children, so the label resolves to
				// "Mine" here. The same label chain is repeated in the friend and friend-of-friend
				// builders.
				if (item.ownerType == SearchGroupItem.GROUP_TYPE_MINE) {
					source = "Mine";
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS) {
					source = "Friend: " + item.ownerNameFriend;
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS) {
					source = "FOF:" + item.ownerNameFriend;
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_NETWORK) {
					source = "Web";
				}
				// LinkedHashMap keeps insertion order, so the event lists CategoryName, Business
				// (name, comma, phone) and From in that order. The event is sent before the dialer
				// is started.
				LinkedHashMap <String, String> _data = new LinkedHashMap<>();
				_data.put("CategoryName", mCategoryName);
				_data.put("Business", item.businessName + ", " + item.businessPhone);
				_data.put("From", source);
				LogSender.sendAnalyticsJsonData("Search", "CallToBusiness", _data, false);

				CommonUtilities.makeTelCall(context, item.businessPhone);
			}
		});

		// A tap anywhere else on the row opens the business screen by ids; the tag again carries
		// the item.
		convertView.setTag(childItem);
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SearchChildItem __childItem = (SearchChildItem) v.getTag();
				((MainActivity) context).showBusinessView(__childItem.businessId, __childItem.ownerId);
			}
		});
		return convertView;

	}

	/**
	 * Friend result row: adds the friend's 20x20 avatar and name, plus an ask button that opens a
	 * chat with the item's ownerId.
	 */
	private View setChildFriendView(LayoutInflater _inflater, ViewGroup parent, SearchChildItem childItem) {
		View convertView;
		convertView = _inflater.inflate(R.layout.search_list_child_friend, parent,false);
		ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
		int resId =  CommonUtilities.getAvatarResource(context,childItem.ownerAvatarName,"20x20");
		imgAvatar.setImageResource(resId);

		TextView txtRecommends = (TextView) convertView.findViewById(R.id.txtRecommends);
		FontUtils.setFontForTextView(txtRecommends, FontUtils.Font.ROBOTO_REGULAR);

		TextView ownerName = (TextView) convertView.findViewById(R.id.ownerName);
		FontUtils.setFontForTextView(ownerName, FontUtils.Font.ROBOTO_BOLD);
		ownerName.setText(childItem.ownerNameFriend);

		TextView businessName = (TextView) convertView.findViewById(R.id.businessName);
		FontUtils.setFontForTextView(businessName, FontUtils.Font.ROBOTO_MEDIUM);
		businessName.setText(childItem.businessName);

		ImageView imageRank = (ImageView) convertView.findViewById(R.id.imageRank);
		switch (childItem.businessRank) {
			case 1:
				imageRank.setImageResource(R.drawable.icons_no_rate_l);
				break;
			case 2:
				imageRank.setImageResource(R.drawable.icons_good_l);
				break;
			case 3:
				imageRank.setImageResource(R.drawable.icons_hero_l);
				break;
			default:
				imageRank.setImageResource(R.drawable.icons_no_rate_l);
				break;
		}

		Button btnAsk = (Button) convertView.findViewById(R.id.btnAsk);
		// The ask label uses the first space-separated word of the friend's name. An empty name
		// gives [""] and so an empty word. Only a name made entirely of spaces splits to a
		// zero-length array, which falls back to the current user's name.
		String[] nameArr = childItem.ownerNameFriend.split(" ");
		String fName ;
		if (nameArr.length > 0) {
			fName = nameArr[0];
		} else {
			fName = HeroesPreferenceHelper.instance().getUserName();
		}
		String strMeatFormat= context.getResources().getString(R.string.ask_friend);
		String content = String.format(strMeatFormat, fName);
		btnAsk.setText(content);
		btnAsk.setTag(childItem);
		btnAsk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SearchChildItem searchChildItem = (SearchChildItem) v.getTag();
				((MainActivity) context).openFriendChatView(searchChildItem.ownerId, "Search screen");
			}
		});

		Button btnCall = (Button) convertView.findViewById(R.id.btnCall);
		btnCall.setTag(childItem);
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchChildItem item = (SearchChildItem) v.getTag();
				String source = "";
				// Reached only for GROUP_TYPE_FRIENDS children, so From becomes "Friend: "
				// followed by the friend's name.
				if (item.ownerType == SearchGroupItem.GROUP_TYPE_MINE) {
					source = "Mine";
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS) {
					source = "Friend: " + item.ownerNameFriend;
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS) {
					source = "FOF:" + item.ownerNameFriend;
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_NETWORK) {
					source = "Web";
				}
				LinkedHashMap <String, String> _data = new LinkedHashMap<>();
				_data.put("CategoryName", mCategoryName);
				_data.put("Business", item.businessName + ", " + item.businessPhone);
				_data.put("From", source);
				LogSender.sendAnalyticsJsonData("Search", "CallToBusiness", _data, false);

				CommonUtilities.makeTelCall(context, item.businessPhone);
			}
		});
		convertView.setTag(childItem);
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SearchChildItem __childItem = (SearchChildItem) v.getTag();
				((MainActivity) context).showBusinessView(__childItem.businessId, __childItem.ownerId);
			}
		});
		return convertView;
	}

	/**
	 * Friend-of-friend row showing two names, ownerName and ownerNameFriend, with the business
	 * name and rank. The regular font is applied to every child of the txtFrom layout.
	 */
	private View setChildFriendOfFriendView(LayoutInflater _inflater, ViewGroup parent, SearchChildItem childItem) {
		View convertView;
		convertView = _inflater.inflate(R.layout.search_list_child_fof, parent,false);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.txtFrom);
		FontUtils.setFontForChilds(ll, FontUtils.Font.ROBOTO_REGULAR);

		TextView ownerName = (TextView) convertView.findViewById(R.id.ownerName);
		FontUtils.setFontForTextView(ownerName, FontUtils.Font.ROBOTO_BOLD);
		ownerName.setText(childItem.ownerName);

		TextView friendName = (TextView) convertView.findViewById(R.id.friendName);
		FontUtils.setFontForTextView(friendName, FontUtils.Font.ROBOTO_BOLD);
		friendName.setText(childItem.ownerNameFriend);

		TextView businessName = (TextView) convertView.findViewById(R.id.businessName);
		FontUtils.setFontForTextView(businessName, FontUtils.Font.ROBOTO_MEDIUM);
		businessName.setText(childItem.businessName);

		ImageView imageRank = (ImageView) convertView.findViewById(R.id.imageRank);
		switch (childItem.businessRank) {
			case 1:
				imageRank.setImageResource(R.drawable.icons_no_rate_l);
				break;
			case 2:
				imageRank.setImageResource(R.drawable.icons_good_l);
				break;
			case 3:
				imageRank.setImageResource(R.drawable.icons_hero_l);
				break;
			default:
				imageRank.setImageResource(R.drawable.icons_no_rate_l);
				break;
		}

		Button btnCall = (Button) convertView.findViewById(R.id.btnCall);
		btnCall.setTag(childItem);
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchChildItem item = (SearchChildItem) v.getTag();
				String source = "";
				if (item.ownerType == SearchGroupItem.GROUP_TYPE_MINE) {
					source = "Mine";
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS) {
					source = "Friend: " + item.ownerNameFriend;
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS) {
					// For these children From is "FOF:" followed by the friend's name, with no
					// space after the colon.
					source = "FOF:" + item.ownerNameFriend;
				} else if (item.ownerType == SearchGroupItem.GROUP_TYPE_NETWORK) {
					source = "Web";
				}
				LinkedHashMap <String, String> _data = new LinkedHashMap<>();
				_data.put("CategoryName", mCategoryName);
				_data.put("Business", item.businessName + ", " + item.businessPhone);
				_data.put("From", source);
				LogSender.sendAnalyticsJsonData("Search", "CallToBusiness", _data, false);

				CommonUtilities.makeTelCall(context, item.businessPhone);
			}
		});

		convertView.setTag(childItem);
		// Unlike the mine and friend rows, a tap here builds a BusinessData from the child's own
		// fields and passes that object instead of ids.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessData netItem ;
				final SearchChildItem __childItem = (SearchChildItem) v.getTag();
				netItem = new BusinessData();
				netItem.businessAddress = __childItem.businessAddress;
				netItem.businessId = __childItem.businessId;
				netItem.businessOwnerName = __childItem.businessName;
				netItem.businessTelWork = __childItem.businessPhone;
				netItem.businessCategoryName = __childItem.categoryName;
				// businessRank is used directly as an index into ReviewQuality's constants, so it
				// must lie between 0 and the constant count minus one, or the array access throws.
				netItem.quality = ReviewQuality.values()[__childItem.businessRank];
				((MainActivity) context).showBusinessView(netItem);
			}
		});

		return convertView;
	}


	/**
	 * Web row: name and address plus a call button. The tap target is the inner cellLayout rather
	 * than the whole row.
	 */
	private View setChildWebView(LayoutInflater _inflater, ViewGroup parent, SearchChildItem childItem) {
		View convertView;
		convertView = _inflater.inflate(R.layout.search_list_child_web, parent,false);
		TextView businessName = (TextView) convertView.findViewById(R.id.businessName);
		FontUtils.setFontForTextView(businessName, FontUtils.Font.ROBOTO_MEDIUM);
		businessName.setText(childItem.businessName);

		TextView txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
		FontUtils.setFontForTextView(txtLocation, FontUtils.Font.ROBOTO_LIGHT);
		txtLocation.setText(childItem.businessAddress);

		Button btnCall = (Button) convertView.findViewById(R.id.btnCall);
		btnCall.setTag(childItem);
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchChildItem item = (SearchChildItem) v.getTag();
				// Fixed to "Web" because this builder serves every owner type the other three
				// builders don't handle.
				String source = "Web";
				LinkedHashMap <String, String> _data = new LinkedHashMap<>();
				_data.put("CategoryName", mCategoryName);
				_data.put("Business", item.businessName + ", " + item.businessPhone);
				_data.put("From", source);
				LogSender.sendAnalyticsJsonData("Search", "CallToBusiness", _data, false);

				CommonUtilities.makeTelCall(context, item.businessPhone);
			}
		});

		RelativeLayout cellLayout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
		cellLayout.setTag(childItem);
		cellLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessData netItem ;
				final SearchChildItem __childItem = (SearchChildItem) v.getTag();

				netItem = new BusinessData();
				netItem.businessAddress = __childItem.businessAddress;
				netItem.businessId = __childItem.businessId;
				netItem.businessOwnerName = __childItem.businessName;
				netItem.businessTelWork = __childItem.businessPhone;
				netItem.businessCategoryName = __childItem.categoryName;
				// Same ordinal lookup as the friend-of-friend row, with the same range requirement
				// on businessRank.
				netItem.quality = ReviewQuality.values()[__childItem.businessRank];
				((MainActivity) context).showBusinessView(netItem);

			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the group's own items list, so that list must be non-null for every group.
		return mItems.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mItems.get(groupPosition);

	}

	@Override
	public int getGroupCount() {

		// A null list reports zero groups, so the list view asks for no group or child at all.
		return (mItems == null ? 0 : mItems.size());
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		SearchGroupItem item = (SearchGroupItem) getGroup(groupPosition);

		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// As with the child rows, the header is inflated fresh and convertView is not reused.
		convertView = infalInflater.inflate(R.layout.search_list_group_new, parent, false);

		ImageView powerIv = (ImageView) convertView.findViewById(R.id.imgPower);
		// The power icon shows only for network groups whose isFoursquare() is true. INVISIBLE
		// rather than GONE keeps the icon's space in the layout.
		if ((item.type == SearchGroupItem.GROUP_TYPE_NETWORK) && item.isFoursquare()) {
			powerIv.setVisibility(ImageView.VISIBLE);
		} else {
			powerIv.setVisibility(ImageView.INVISIBLE);
		}

		ImageView iv = (ImageView) convertView.findViewById(R.id.userImg);

		// The own-results header shows the current user's avatar from preferences. Friends and
		// friends-of-friends get fixed icons, and every other type, network included, gets the
		// domain icon.
		if (item.type == SearchGroupItem.GROUP_TYPE_MINE) {
			int resId =  CommonUtilities.getAvatarResource(context,HeroesPreferenceHelper.instance().getUserAvatarName(),"20x20");
			iv.setImageResource(resId);
		} else if (item.type == SearchGroupItem.GROUP_TYPE_FRIENDS){
			iv.setImageResource(R.drawable.friends);
		} else if(item.type ==SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS ){
			iv.setImageResource(R.drawable.friends_of_friends);
		} else {
			iv.setImageResource(R.drawable.domain);
		}

		TextView tvName = (TextView) convertView.findViewById(R.id.listTitle);
		FontUtils.setFontForTextView(tvName, FontUtils.Font.ROBOTO_MEDIUM);
		tvName.setText(item.name);

		return convertView;
	}


	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int listPosition, int expandedListPosition) {

		return true;
	}


	/**
	 * Pulses the view around its centre. anim2 shrinks it from full size to 80% over 250 ms, then
	 * its end callback swaps in anim1, which grows it back over another 250 ms, about 500 ms in
	 * total.
	 */
	private void setShrinkAnimation(final View v) {
		ScaleAnimation anim1 = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		anim1.setDuration(250);

		ScaleAnimation anim2 = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		anim2.setDuration(250);

		v.setAnimation(anim2);
		v.startAnimation(anim2);
		// anim1's callbacks do nothing, so the sequence ends once it finishes.
		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		anim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setAnimation(anim1);
				anim1.start();
			}
		});
	}

	/**
	 * Shows the popup_businesses menu anchored to v. Choosing chatFriend opens a chat with
	 * friendId and reports the click handled; any other item returns false and is left unhandled.
	 */
	private void showPopupMenu(View v, String name, final String friendId) {
		PopupMenu popupMenu = new PopupMenu(context, v);
		popupMenu.inflate(R.menu.popup_businesses);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.chatFriend:
						((MainActivity) context).openFriendChatView(friendId, "Search screen");
						return true;
					default:
						return false;
				}
			}
		});
		popupMenu.show();
		// appcompat 28 keeps a PopupMenu's offsets out of reach of its drag-to-open listener,
		// so the menu opens where PopupMenu places it.
	}


}
