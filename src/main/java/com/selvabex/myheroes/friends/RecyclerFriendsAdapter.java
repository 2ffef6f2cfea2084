/*
 * Binds the friends screen's RecyclerView rows from one shared list, mItemList, choosing the
 * layout from each FriendData's state, with row 0 always treated as the current user. Contact rows
 * show an add icon. Tapping it marks the contact invited, builds invite items from its
 * comma-separated phones and emails, and registers a pending friend entry for its id and each
 * extra id with ApplicationManager. It then sends the invites and, 3 seconds later, removes the
 * row through MyRunnable. reloadData swaps the list, so delayed removals look their contact up
 * again when they run.
 */
package com.selvabex.myheroes.friends;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.database.SmsContactItem;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerFriendsAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private List<FriendData> mItemList;
	
	@Override
	public int getItemViewType(int position) {
        // the first row is always the current user
        if(position==0){
        	return  FriendData.FRIENDS_STATE_ME;
        }
   	        
        // Rows after the first take their layout from the stored state, so a contact row at index
        // 0 would still be built and bound as the "me" row.
        return mItemList.get(position).state;
    }

    public RecyclerFriendsAdapter(List<FriendData> itemList, Context context) {
        this.mItemList = itemList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		RecyclerView.ViewHolder vh;
		Context context = parent.getContext();

		// Only the contact state gets its own layout and holder; "me", active and every other
		// state share friend_list_item and RecyclerFriendItemViewHolder.
		if(viewType ==  FriendData.FRIENDS_STATE_ME){
			v = LayoutInflater.from(context).inflate(R.layout.friend_list_item, parent, false);
			FontUtils.setFontForChilds((ViewGroup) v, FontUtils.Font.ROBOTO_MEDIUM);
			vh = new RecyclerFriendItemViewHolder(v);
		}else if(viewType ==  FriendData.FRIENDS_STATE_CONTACT){
			v = LayoutInflater.from(context).inflate(R.layout.friend_list_item_contact, parent, false);
			FontUtils.setFontForChilds((ViewGroup) v, FontUtils.Font.ROBOTO_MEDIUM);
			vh = new RecyclerFriendContactViewHolder(v);
		}else{
			v = LayoutInflater.from(context).inflate(R.layout.friend_list_item, parent, false);
			FontUtils.setFontForChilds((ViewGroup) v, FontUtils.Font.ROBOTO_MEDIUM);
			vh = new RecyclerFriendItemViewHolder(v);
		}
		return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Only the contact, active and "me" states are bound in this switch.
        switch (getItemViewType(position)){
		case FriendData.FRIENDS_STATE_CONTACT: {
			RecyclerFriendContactViewHolder holder = (RecyclerFriendContactViewHolder)viewHolder;
			// The position is a snapshot from bind time. Rows below a removed one move without a
			// rebind, so the click handler reads the holder's current adapter position instead.
			holder.position = position;
			FriendData friendContact = mItemList.get(position);
			
			
			holder.position = position;
			
			holder.mAddIcon.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
					try{
			    	// Disabling the icon blocks a second tap during the 3 s before the row goes,
			    	// so the same contact is not invited or registered twice.
			    	v.setClickable(false);
			    	final RecyclerFriendContactViewHolder item = (RecyclerFriendContactViewHolder) v.getTag();
			    	// The tapped row's FriendData is read by the holder's current adapter
			    	// position, not by the bind-time position, because rows may have shifted since
			    	// binding.
			    	FriendData friend = mItemList.get(item.getAdapterPosition());

			    	// Setting hero to 1 makes any rebind before the removal show the "invited"
			    	// text instead of the add icon (see the visibility lines below).
			    	friend.hero = 1;

					ArrayList<SmsContactItem> arr = new ArrayList<SmsContactItem>();

					if (!friend.friendPhone.isEmpty()) {
						// Empty pieces are skipped, so "111,,222" splits into ["111", "", "222"]
						// and yields two invite items.
						String[] phoneArr = friend.friendPhone.split(",");
						for (int i = 0; i < phoneArr.length; i++) {
							String phone = phoneArr[i];
							if(!phoneArr[i].isEmpty()) {
								arr.add(new SmsContactItem(friend.friendName, phone, null,
										"https://invite.example/heroes", "1"));
							}
						}
					}
					// Emails go into the same list as phones, each item holding either a phone or
					// an email with the other left null.
					if (!friend.friendEmail.isEmpty()) {
						String[] emailArr = friend.friendEmail.split(",");
						for (int i = 0; i < emailArr.length; i++) {
							if (!emailArr[i].isEmpty()) {
								arr.add(new SmsContactItem(friend.friendName, null, emailArr[i],
										"https://invite.example/heroes", "1"));
							}
						}
					}

					// The removal runnable reads the contact from the holder's position when it is
					// constructed, so this call must come while the holder is still bound to that
					// row.
					removeRowDelay(item);
			        // The registered copy keeps the contact's id, name and phone but is marked
			        // pending, separate from the list item.
			        FriendData _friendData = new FriendData(friend.friendId, friend.friendName, friend.friendPhone, 0);
			        _friendData.state = FriendData.FRIENDS_STATE_PENDING;
			        ApplicationManager.instance().joinFriendDataByPhone(_friendData);

			        // Each extra id gets its own pending entry with the same name and phone.
			        for(String extId : friend.extraFriendId){
			        	FriendData extFriendData = new FriendData(extId, friend.friendName, friend.friendPhone, 0);
			        	extFriendData.state = FriendData.FRIENDS_STATE_PENDING;
			        	ApplicationManager.instance().joinFriendDataByPhone(extFriendData);
					}

						ApplicationManager.instance().sendInviteSms(mContext, arr, false);

					}catch(Exception e){

					}
			    }
			});
			
			// The add icon and the "invited" label swap on hero, so exactly one of the two is
			// visible.
			holder.mAddIcon.setVisibility(friendContact.hero==1? View.INVISIBLE : View.VISIBLE);
			holder.mTextInvited.setVisibility(friendContact.hero==1? View.VISIBLE : View.INVISIBLE);
			
			// load contact icon with drawable 
			if (friendContact.contactUri.isEmpty()) {
				holder.mUserIcon.setImageResource(friendContact.resource);
			}else{
				holder.mUserIcon.setImageURI(Uri.parse(friendContact.contactUri));
			}
			
			holder.mFriendName.setText(friendContact.friendName);
			
			break;
		}
		case FriendData.FRIENDS_STATE_ACTIVE: {
			RecyclerFriendItemViewHolder holder = (RecyclerFriendItemViewHolder)viewHolder;
			// The divider is hidden for friends and shown only on the "me" row.
			holder.mMeDivider.setVisibility(View.INVISIBLE);
			FriendData friend = mItemList.get(position);
			holder.mFriendName.setText(friend.friendName);
			holder.mBtnCount.setText(friend.totalBusinesses+"");
			
			// The FriendData is kept as the view tag so the listener opens the friend bound to
			// that view, not the one at a stale position.
			holder.mChatIcon.setTag(friend);
			holder.mChatIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendData item = (FriendData)v.getTag();
					((MainActivity)mContext).openFriendChatView(item.friendId, "Friends Screen");
				}
			});

			holder.mMainLayout.setTag(friend);
			holder.mMainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendData item = (FriendData)v.getTag();
					((MainActivity)mContext).openUserBusinessesDialog(item.friendName, item.friendId, item.friendAvatarName);
				}
			});

			// The avatar name is resolved to a drawable at the "50x50" size used in the list.
			int resId = CommonUtilities.getAvatarResource(mContext, friend.friendAvatarName, "50x50");
			holder.mImageUser.setImageResource(resId);
				break;
		}
		case FriendData.FRIENDS_STATE_ME: {
			RecyclerFriendItemViewHolder holder = (RecyclerFriendItemViewHolder)viewHolder;
			holder.mMeDivider.setVisibility(View.VISIBLE);
			FriendData self = mItemList.get(position);
			holder.mFriendName.setText(self.friendName);
			// The current user's own row has no chat button.
			holder.mChatIcon.setVisibility(View.INVISIBLE);
			holder.mBtnCount.setText(self.totalBusinesses+"");
			holder.mMainLayout.setTag(self);
			holder.mMainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendData item = (FriendData)v.getTag();
					((MainActivity)mContext).openUserBusinessesDialog(item.friendName, item.friendId, item.friendAvatarName);
				}
			});

			int resource = CommonUtilities.getAvatarResource(mContext, self.friendAvatarName, "50x50");
			holder.mImageUser.setImageResource(resource);
			
			break;
		}
		}
    }

	@Override
	public int getItemCount() {
		// A null list reports zero rows rather than throwing.
		return (null != mItemList ? mItemList.size() : 0);
	}
	
	public void reloadData(List<FriendData> list) {
	    this.mItemList = list;
	    // Every visible row is rebound against the new list.
	    this.notifyDataSetChanged();
	}
	
	/**
	 * Removes the row of the contact the holder shows when the runnable is made.
	 */
	private class MyRunnable implements Runnable
	{
		/**
		 * The holder is kept only for construction; the removal itself works from the captured
		 * item.
		 */
		RecyclerFriendContactViewHolder holder;
		FriendData item;
		public MyRunnable(RecyclerFriendContactViewHolder holder)
		{
			this.holder = holder;
			// If the holder has no adapter position, get(-1) throws from the constructor, and the
			// exception goes to whoever creates the runnable.
			this.item = mItemList.get(holder.getAdapterPosition());
		}

		public void run()
		{
			// The position is looked up when the runnable runs, as rows may have moved, been
			// rebound or reloaded within the 3 s. A reloaded list without the contact keeps
			// every row.
			final int position = mItemList.indexOf(item);
			if (position < 0)
				return;
            Log.d( "MyRunnable" , "remove contact  "+item.friendName + " pos: "+ position );
            // remove(Object) drops the first equal entry, the same one indexOf found, so only that
            // row is animated out by notifyItemRemoved.
            mItemList.remove(item);
            notifyItemRemoved(position);
		}
	}
	
	private void removeRowDelay(final RecyclerFriendContactViewHolder holder){
		 
	    // The Handler binds to the calling thread's looper, here the UI thread of the click, so
	    // the removal runs on the UI thread.
	    Handler handler = new Handler();
	    // The runnable is built before the animations start so it captures the contact while the
	    // holder still points at its row.
	    final Runnable r = new MyRunnable(holder);
	    handler.postDelayed(r, 3000);

	    // The icon fades out and the "invited" label fades in during the 3 s delay before the row
	    // is removed.
	    Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
	    holder.mAddIcon.startAnimation(fadeOut);
	    
	    Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
	    fadeIn.setAnimationListener(new Animation.AnimationListener() {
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
	    holder.mTextInvited.startAnimation(fadeIn);
	}
	
	private void showDeviceMenu(View v, String name, final String friendId){

		// The popup is anchored to the given view and inflated from popup_friends.
		PopupMenu popup = new PopupMenu(mContext, v);
		popup.inflate(R.menu.popup_friends);

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Only the chat item is handled; it opens the chat for friendId, and any other
				// item returns false so it is not consumed here.
				switch (item.getItemId()) {
					case R.id.chatFriend:
						((MainActivity)mContext).openFriendChatView(friendId, "Friends Screen");
						return true;
					default:
						return false;
				}
			}
		});
		popup.show();
	}

    private void showPopupMenu(View v, String name, final String friendId) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);

        popupMenu.inflate(R.menu.popup_friends);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.chatFriend:
						((MainActivity)mContext).openFriendChatView(friendId, "Friends Screen");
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
