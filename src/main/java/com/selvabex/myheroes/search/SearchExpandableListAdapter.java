/*
 * Backs an expandable list of search results. Each SearchGroupItem in the supplied list is one
 * group, and its items list holds that group's SearchChildItem rows; list positions index straight
 * into these lists. getChildView picks one of three layouts by the child's type. For business rows
 * it then sets owner text, rank and avatar by ownerType, and wires tap, chat and call handlers
 * that read the row's item back from the view tag. Handlers that open dialogs, chats or business
 * views cast the context to MainActivity, so the adapter must be built with that activity.
 */
package com.selvabex.myheroes.search;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class SearchExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflation and avatar lookup, passed to the phone call helper, and cast to
     * MainActivity by the handlers that open other screens.
     */
    private Context context;
    /**
     * Held by reference from the caller. A null list yields zero groups in getGroupCount, but the
     * other accessors index it directly.
     */
    private List<SearchGroupItem> mItems;
    private String mCategoryId;
    /**
     * Sent as the CategoryName field of each call analytics event.
     */
    private String mCategoryName;
    String userId;

    public SearchExpandableListAdapter(Context context, List<SearchGroupItem> items,  String category_id, String category_name) {
        this.context = context;
        mItems = items;
        mCategoryId = category_id;
        mCategoryName = category_name;
        // Read once at construction, so a later change of user is not seen by this instance.
        userId = HeroesPreferenceHelper.instance().getUserId();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Positions come straight from the list view, so childPosititon must be below the size
        // that getChildrenCount reports for the group.
        return mItems.get(groupPosition).items.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    /**
     * Builds a fresh row on every call, ignoring convertView, and chooses the layout by
     * childItem.type: an empty placeholder header, an ask prompt, or a full business row.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final View returnView;
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final SearchChildItem childItem = (SearchChildItem) getChild(groupPosition, childPosition);

        // type 5: friends header, type 7: ask friends
        if (childItem.type == SearchChildItem.CHILD_TYPE_EMPTY) {

            // Both owner types inflate the same header layout; only the title text set below
            // differs by ownerType.
            if(childItem.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS)
            {
                returnView = infalInflater.inflate(R.layout.friends_headr_view, parent, false);
            }
            else
            {
                returnView = infalInflater.inflate(R.layout.friends_headr_view, parent, false);
            }
            TextView textFriendTitle = (TextView) returnView.findViewById(R.id.textFriendTitle);
            FontUtils.setFontForTextView(textFriendTitle, FontUtils.Font.ROBOTO_REGULAR);
            if(childItem.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS)
            {
                textFriendTitle.setText("Get results from your friends");
            }
            else {
                textFriendTitle.setText("Get results from friends of friends");
            }
            Button buttonAddHero = (Button) returnView.findViewById(R.id.btnAddHero);
            FontUtils.setFontForTextView(buttonAddHero, FontUtils.Font.ROBOTO_MEDIUM);
            // The button opens the add-hero dialog on the hosting MainActivity.
            buttonAddHero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).openAddHeroDialog();
                }
            });
        }
        else
        if (childItem.type == SearchChildItem.CHILD_TYPE_ASK) {

            // The ask row carries only the add-hero button and binds no per-item data.
            returnView = infalInflater.inflate(R.layout.friends_ask_view, parent, false);

            Button buttonAddHero = (Button) returnView.findViewById(R.id.btnAddHero);
            FontUtils.setFontForTextView(buttonAddHero, FontUtils.Font.ROBOTO_MEDIUM);
            buttonAddHero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).openAddHeroDialog();
                }
            });
        }
        else {
            returnView = infalInflater.inflate(R.layout.search_list_child, parent, false);

            RelativeLayout relativeLayoutRanks = (RelativeLayout) returnView.findViewById(R.id.rankLayout);
            // The item rides in the view tag, so the listener reads it back from the clicked view
            // instead of capturing positions.
            relativeLayoutRanks.setTag(childItem);
            relativeLayoutRanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SearchChildItem clickedItem = (SearchChildItem)v.getTag();

                    // owner types 1 (mine) and 2 (friend) are opened by id, others from the search data
                    if(clickedItem.ownerType == SearchGroupItem.GROUP_TYPE_MINE || clickedItem.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS)
                    {
                        ((MainActivity) context).showBusinessView(clickedItem.businessId, clickedItem.ownerId);
                    }
                    else {
                        // Other owner types are opened from data rather than by id, so a
                        // BusinessData is assembled from the row's own fields.
                        BusinessData netItem = new BusinessData();
                        netItem.businessAddress = clickedItem.businessAddress;
                        netItem.businessId = clickedItem.businessId;
                        netItem.businessOwnerName = clickedItem.businessName;
                        netItem.businessTelWork = clickedItem.businessPhone;
                        netItem.businessCategoryName = clickedItem.categoryName;
                        // businessRank is used as an ordinal into ReviewQuality, so a rank of 2
                        // selects the third constant; the rank must lie within the enum's range.
                        netItem.quality = ReviewQuality.values()[clickedItem.businessRank];
                        ((MainActivity) context).showBusinessView(netItem);
                    }
                }
            });

            TextView textBusinessName = (TextView) returnView.findViewById(R.id.businessName);
            FontUtils.setFontForTextView(textBusinessName, FontUtils.Font.ROBOTO_MEDIUM);
            textBusinessName.setText(childItem.businessName);
            TextView textOwnerName = (TextView) returnView.findViewById(R.id.ownerName);
            FontUtils.setFontForTextView(textOwnerName, FontUtils.Font.ROBOTO_LIGHT);

            // The second line depends on ownerType: hidden for mine, "By " plus the friend's name
            // for friends, and the address otherwise. INVISIBLE keeps the space the text would
            // take. For friends of friends it shows two lines, "By " plus ownerName, then "Friend
            // of " plus ownerNameFriend.
            if (childItem.ownerType == SearchGroupItem.GROUP_TYPE_MINE) {
                textOwnerName.setVisibility(View.INVISIBLE);
            }
            else
            if (childItem.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS) {
                String ownerName1 = "By " + childItem.ownerName;
                String ownerNameFriends = "Friend of " + childItem.ownerNameFriend;
                textOwnerName.setText(ownerName1 + "\n" + ownerNameFriends);
            }
            else
            if (childItem.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS) {
                String ownerName1 = "By " + childItem.ownerNameFriend;
                textOwnerName.setText(ownerName1);
            } else {
                textOwnerName.setText(childItem.businessAddress);
            }

            RelativeLayout layoutRanks = (RelativeLayout) returnView.findViewById(R.id.layoutRank);
            // Network rows hide rank and avatar. Every other owner type shows both, with the
            // owner's avatar in its 20x20 size.
            if(childItem.ownerType == SearchGroupItem.GROUP_TYPE_NETWORK)
            {
                layoutRanks.setVisibility(View.GONE);
            }
            else {
                layoutRanks.setVisibility(View.VISIBLE);
                ImageView imageRank = (ImageView) returnView.findViewById(R.id.imageRank);
                ImageView imgAvatar = (ImageView) returnView.findViewById(R.id.imgAvatar);
                imageRank.setVisibility(View.VISIBLE);
                imgAvatar.setVisibility(View.VISIBLE);
                int resId = CommonUtilities.getAvatarResource(context, childItem.ownerAvatarName, "20x20");
                imgAvatar.setImageResource(resId);

                // Rank 3 gives the hero icon and 2 the good icon; 1 and any other value, 0
                // included, fall back to the no-rate icon.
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
            }

            ImageView buttonChat = (ImageView) returnView.findViewById(R.id.chatButton);
            // Only friends' rows get a chat button, because its popup opens a chat with the row's
            // ownerId.
            if (childItem.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS) {
                buttonChat.setVisibility(View.VISIBLE);
                buttonChat.setTag(childItem);
                buttonChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchChildItem searchChildItem = (SearchChildItem)v.getTag();
                        showPopupMenu(v, "", searchChildItem.ownerId);
                    }
                });
            } else {
                buttonChat.setVisibility(View.GONE);
            }

            // Every business row has a call button. It logs where the number came from and then
            // dials businessPhone.
            ImageView buttonCall = (ImageView) returnView.findViewById(R.id.callButton);
            buttonCall.setTag(childItem);
            buttonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SearchChildItem item = (SearchChildItem) v.getTag();
                    // Stays empty for an ownerType outside the four known groups. Friends and
                    // friends of friends both report ownerNameFriend, as "Friend: name" and
                    // "FOF:name".
                    String source = "";
                    if (item.ownerType == SearchGroupItem.GROUP_TYPE_MINE) {
                        source = "Mine";
                    } else if (item.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS) {
                        source = "Friend: " + item.ownerNameFriend;
                    } else if (item.ownerType == SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS) {
                        source = "FOF:" + item.ownerNameFriend;
                    } else if (item.ownerType == SearchGroupItem.GROUP_TYPE_NETWORK) {
                        source = "Web";
                    }
                    // LinkedHashMap keeps the keys in insertion order in the analytics payload.
                    LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
                    data.put("CategoryName", mCategoryName);
                    data.put("Business", item.businessName + ", " + item.businessPhone);
                    data.put("From", source);
                    LogSender.sendAnalyticsJsonData("Search", "CallToBusiness", data, false);
                    CommonUtilities.makeTelCall(context, item.businessPhone);
                }
            });
        }

        return returnView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItems.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // This is the only accessor that tolerates a null list.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        SearchGroupItem groupItem = (SearchGroupItem) getGroup(groupPosition);

        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so nothing is attached here, and a new view is built on each
        // call instead of reusing convertView.
        View returnView = infalInflater.inflate(R.layout.search_list_group, null);

        ImageView imgAvatar = (ImageView)returnView.findViewById(R.id.userImg);
        // Only the user's own group shows an avatar. It comes from the stored avatar name of the
        // current user, not from the group item.
        if(groupItem.type == SearchGroupItem.GROUP_TYPE_MINE) {
            imgAvatar.setVisibility(View.VISIBLE);
            String userAvatar = HeroesPreferenceHelper.instance().getUserAvatarName();
            int resId = CommonUtilities.getAvatarResource(context, userAvatar, "20x20");
            imgAvatar.setImageResource(resId);
        }
        else
        {
            imgAvatar.setVisibility(View.GONE);
        }
        TextView textListTitle = (TextView)returnView.findViewById(R.id.listTitle);
        FontUtils.setFontForTextView(textListTitle, FontUtils.Font.ROBOTO_MEDIUM);
        textListTitle.setText(groupItem.name);
            return returnView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions and shift when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {

        // Every child row accepts selection, placeholder and ask rows included.
        return true;
    }


    /**
     * Plays a pulse on v: a 250 ms shrink to 80% about its centre, then a 250 ms grow back to full
     * size, about 500 ms in all. Only the shrink listener chains the two; the grow listener does
     * nothing.
     */
    private void setShrinkAnimation(final View v) {
        //expand
        final ScaleAnimation growAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnim.setDuration(250);

        //shrink
        final ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim.setDuration(250);



        // The shrink starts first, and its end callback below swaps in growAnim.
        v.setAnimation(shrinkAnim);
        v.startAnimation(shrinkAnim);

        growAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {


            }


        });


        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                // growAnim is set on the view before start so that it runs on v.
                v.setAnimation(growAnim);
                growAnim.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Opens popup menu
     */
    private void showPopupMenu(View view, String chatId, final String friendId) {
        // The menu is anchored to the tapped chat button and filled from popup_businesses.
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.popup_businesses);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                // Only chatFriend is handled: it opens the friend chat with "Search screen" as the
                // source. Any other item returns false.
                switch (item.getItemId()) {
                    case R.id.chatFriend:
                        ((MainActivity) context).openFriendChatView(friendId,"Search screen");
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        popupMenu.show();

        // appcompat 28 keeps a PopupMenu's offsets out of reach of its drag-to-open listener,
        // so the menu opens where PopupMenu places it.
    }
}
