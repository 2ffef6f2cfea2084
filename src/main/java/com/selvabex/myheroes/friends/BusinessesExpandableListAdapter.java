/*
 * Feeds an expandable list in which each group is a UserCategoryItem and each child is a
 * BusinessData from that group's items list. Group and child rows are inflated fresh on each call.
 * Group rows show the category name; child rows show the business name, a rating icon and action
 * buttons. Clickable views carry their BusinessData as a tag, so listeners read it back from the
 * clicked view. Actions go to the hosting MainActivity, which therefore must be the context passed
 * in, and the isMine flag hides chat when the list shows the user's own businesses.
 */
package com.selvabex.myheroes.friends;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.BusinessData;
import com.selvabex.myheroes.database.UserCategoryItem;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class BusinessesExpandableListAdapter extends BaseExpandableListAdapter {
	
	LayoutInflater _inflater;
	private Context context;
	private List<UserCategoryItem> mItems;
	private String viewUserId, viewUserName;
	private boolean my;
	
	/**
	 * viewUserName and viewUserId identify whose businesses are shown; they feed the analytics
	 * label and the chat target.
	 */
	public BusinessesExpandableListAdapter(Context context, List<UserCategoryItem> objects, String viewUserName, String viewUserId, boolean isMine) 
	{
		this.context = context;
		this.mItems = objects;
		this.viewUserName = viewUserName;
		this.viewUserId = viewUserId;
		this.my = isMine;
		_inflater = LayoutInflater.from(this.context);

	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Both indexes must be in range for mItems and for that group's items, otherwise get
		// throws.
		return this.mItems.get(groupPosition).items.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final BusinessData childItem = (BusinessData) getChild(groupPosition, childPosition);
		
		View view = _inflater.inflate(R.layout.businesses_list_child, parent, false);
		
		RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.top);
		// Tapping anywhere on the row opens the business view for the tagged item.
		topLayout.setTag(childItem);
		topLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessData _childItem = (BusinessData) v.getTag();
				((MainActivity)context).showBusinessView(_childItem);
			}
		});
		TextView businessName = (TextView) view.findViewById(R.id.businessName);
		FontUtils.setFontForTextView(businessName, FontUtils.Font.ROBOTO_MEDIUM);
		businessName.setText(childItem.businessName);
		
		ImageView imageRank = (ImageView) view.findViewById(R.id.imageRank);
		// Only HERO and GOOD get their own icons; REMOVE, NON and any other value all show the
		// no-rate icon.
		switch (childItem.quality)
        {
            case HERO:
                imageRank.setImageResource(R.drawable.icons_hero_l);
                break;
            case GOOD:
                imageRank.setImageResource(R.drawable.icons_good_l);
                break;
            case REMOVE:
                imageRank.setImageResource(R.drawable.icons_no_rate_l);
                break;
			case NON:
				imageRank.setImageResource(R.drawable.icons_no_rate_l);
				break;
			default:
				imageRank.setImageResource(R.drawable.icons_no_rate_l);
				break;
        }

		
		ImageView chatButton = (ImageView) view.findViewById(R.id.chatButton);
		if (my){
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			chatButton.setVisibility(View.INVISIBLE);
		} else {
			chatButton.setVisibility(View.VISIBLE);
			chatButton.setTag(childItem);
			chatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chat target is the viewed user, not the business, so every row's menu
					// opens a chat with the same friend.
					showPopupMenu(v,"",viewUserId);
				}
			});
		}
		
		ImageView callBtn = (ImageView) view.findViewById(R.id.callButton);
		callBtn.setTag(childItem);
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessData childItem = (BusinessData)v.getTag();
				// Combine mobile and work numbers, comma separated
				String numbers = childItem.businessTelMobile;
				// Mobile "050" and work "03" give "050,03"; an empty mobile number gives "03"; an
				// empty work number leaves the mobile number as it is, which may itself be empty.
				// Both fields must be non-null.
				if (!childItem.businessTelWork.isEmpty()) {
					if (numbers.isEmpty())
						numbers = childItem.businessTelWork;
					else
						numbers = numbers+","+childItem.businessTelWork;
				}

                // The analytics event is sent before dialing starts, and LinkedHashMap keeps the
                // three keys in insertion order.
                LinkedHashMap<String, String> _data = new LinkedHashMap<String, String>();
                _data.put("CategoryName", childItem.businessCategoryName);
                _data.put("Business", childItem.businessName + ", " + numbers);
                _data.put("From", (my) ? "From Mine" : "From friend: " + viewUserName);
                LogSender.sendAnalyticsJsonData("App", "CallToBusiness", _data, false);


				CommonUtilities.makeTelCall(context, numbers);
			}
		});
		
		
		return view;
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.mItems.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.mItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.mItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are likewise plain positions.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		UserCategoryItem item = (UserCategoryItem) getGroup(groupPosition);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.businesses_list_group, null);

		TextView tvName = (TextView) view.findViewById(R.id.listTitle);
		FontUtils.setFontForTextView(tvName, FontUtils.Font.ROBOTO_REGULAR);
		tvName.setText(item.categoryName);

		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int listPosition,
			int expandedListPosition) {
		return true;
	}
	
	/**
	 * Scales the view down to 80% around its centre over 250 ms. The shrink listener then swaps in
	 * the grow animation, which returns it to full size in another 250 ms, giving a 500 ms pulse
	 * in all.
	 */
	private void setShrinkAnimation(final View v) {
		ScaleAnimation growAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		growAnim.setDuration(250);

		ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		shrinkAnim.setDuration(250);
		v.setAnimation(shrinkAnim);
		v.startAnimation(shrinkAnim);

		growAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {}
		});
		shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setAnimation(growAnim);
				growAnim.start();
			}
		});
	}
	
	/**
	 * Shows the chat menu anchored at the tapped button. Only the chatFriend item is handled and
	 * returns true; any other item returns false, so the click is not consumed.
	 */
	private void showPopupMenu(View v, String name, final String friendId) {
		PopupMenu popupMenu = new PopupMenu(context, v);
		popupMenu.inflate(R.menu.popup_businesses);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				boolean res = true;
                switch (item.getItemId()){
                    case R.id.chatFriend:
                        ((MainActivity)context).openFriendChatView(friendId, "User businesses Screen");
                        break;
                    default:
                        res = false;
                }
                return res;
			}
		});
		popupMenu.show();
		// appcompat 28 keeps a PopupMenu's offsets out of reach of its drag-to-open listener,
		// so the menu opens where PopupMenu places it.
	}
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
}
