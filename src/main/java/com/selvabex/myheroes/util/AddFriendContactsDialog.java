/*
 * Shows a dialog listing the user's contacts, with a search box that filters the list as the user
 * types and highlights the matched text. Each query change goes to ValueFilter, which builds
 * copies of the matching contacts on a worker thread and then swaps them in as the adapter's list
 * on the UI thread. Tapping a row's add icon marks the contact selected in both the shown list and
 * the full list. It then records a pending friend and queues an invite for each of the contact's
 * extra ids, sends the invites, and animates the row into its invited state.
 */
package com.selvabex.myheroes.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.BaseDialogFragment;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.database.DeviceContact;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.database.SmsContactItem;
import com.selvabex.myheroes.util.FontUtils.Font;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Map;

public class AddFriendContactsDialog extends BaseDialogFragment{

    private static final String STATE_PREVIOUSLY_SELECTED_KEY =
            "com.example.android.contactslist.ui.SELECTED_ITEM";
    private static final String TAG = "AddHeroContactsDialog";
    
    /**
     * Created in initComponent. onCreateView calls initComponent before it triggers any query
     * change, so onQueryTextChange always finds the adapter set.
     */
    private ContactsAdapter mAdapter; 
	ListView theList;
	/**
	 * Set only when the host activity implements the listener; otherwise it stays null.
	 */
	BaseDialogFragmentListener mCallback;
	SearchView mSearchView;

    ImageView mSearchCloseButton;
    private String mSearchTerm;
    
	Map<Long, BaseContactItem> selectedArr;
	/**
	 * Read from the "firstFlow" argument, false when absent.
	 */
	boolean firstFlow = false;
	
    /**
     * args should be non-null, since onCreateView reads "firstFlow" from getArguments().
     */
    public static AddFriendContactsDialog newInstance(Bundle args) {
    	AddFriendContactsDialog fragment = new AddFriendContactsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public AddFriendContactsDialog() {
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the dialog opens.
		this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		firstFlow = this.getArguments().getBoolean("firstFlow", false);

		View rootView = inflater.inflate(R.layout.add_friend_contacts_dialog, container, false);

		TextView tv = (TextView)	rootView.findViewById(R.id.headerText);
		FontUtils.setFontForTextView(tv, Font.ROBOTO_REGULAR);
		tv.setText("Invite");
		
		LinearLayout goBack = (LinearLayout)rootView.findViewById(R.id.backLayout);
		goBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AddFriendContactsDialog.this.dismiss();
			}
			
		});
		
		mSearchView = (SearchView) rootView.findViewById(R.id.searchView1);
		mSearchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		theList	= (ListView)rootView.findViewById(R.id.thelist);
		
	    // Must come after mSearchView and theList are looked up, because it attaches the query
	    // listener and the adapter to them.
	    initComponent();
		((SearchView) rootView.findViewById(R.id.searchView1)).setIconified(false);
		
		// All lookups here use the appcompat SearchView ids. If any step throws, the rest of the
		// styling is skipped and only a log line is written.
		try 
		//Changing close button icon and text/hint style
		{
		    AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		    FontUtils.setFontForTextView(searchAutoCompleteTextView, Font.ROBOTO_MEDIUM);
		    searchAutoCompleteTextView.setHintTextColor(Color.parseColor("#FD3250"));
		    searchAutoCompleteTextView.setTextColor(Color.parseColor("#646464"));
		    searchAutoCompleteTextView.setTextSize(16.0f);
		    searchAutoCompleteTextView.setGravity(Gravity.CENTER_VERTICAL);
            
		    View searchPlateView = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
            if (searchPlateView != null) {
                searchPlateView.setBackgroundColor(Color.TRANSPARENT);
            }
            
            ImageView searchImage = (ImageView)mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
		    mSearchCloseButton = (ImageView)mSearchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
            // Clears the query without submitting it and keeps the view expanded. The cleared
            // query reaches onQueryTextChange with empty text, which restores the full list and
            // hides this button again.
            mSearchCloseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("", "");
					mSearchView.setQuery("", false);
					mSearchView.setIconified(false);
					mSearchCloseButton.setVisibility(View.INVISIBLE);
				}
            	
            });
            // Starts hidden and is shown by onQueryTextChange only while the query is non-empty.
            mSearchCloseButton.setVisibility(View.INVISIBLE);
            int id = this.getResources().getIdentifier("android:id/search_mag_icon", null, null);
            searchImage.setVisibility(View.GONE);
            
		    // This is the same view as mSearchCloseButton; only its icon is replaced.
		    ImageView img = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
		    img.setImageResource(R.drawable.buttons_close);
		    
		}catch(Exception e){
            Log.d(TAG, "setThreshold error");    	
		}
		
        mSearchView.clearFocus();
        // The button is null when the styling block failed before assigning it. Otherwise this
        // click clears the query and starts the first filter pass, which sets the full list.
        if(mSearchCloseButton != null)
        {
        	mSearchCloseButton.performClick();	
        }
        
		//Hide the soft keyboard after a short delay
    	final Handler handler = new Handler();
    	// The 50 ms delay lets the keyboard hiding run after the view is laid out and the expanded
    	// search view has been set up. getActivity() must still be non-null when it runs.
    	handler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    		}
    	}, 50);
		
		HeroesApp.appseeSetScreen("Add Friends");
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener leaves mCallback null instead of failing
			// the attach.
			mCallback = (BaseDialogFragmentListener) activity;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void dismiss() {
		// Hides the keyboard using the search view's window token before the dialog's window goes
		// away.
		mSearchView.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		super.dismiss();
	}
	
    /**
     * Used after each filter publish and after an invite's fade-in ends, so the rows redraw from
     * the current list and selection flags.
     */
    private void contentDataChange()
    {
    	mAdapter.notifyDataSetChanged();
    }
    
    private void initComponent()
   	{

		mSearchView.setQueryHint("Type your friend name");

   		mSearchView.setOnQueryTextListener(
   			new android.support.v7.widget.SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting is consumed with no action; filtering already happens on each
					// text change.
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) 
				{
					if(mSearchCloseButton != null){
						mSearchCloseButton.setVisibility(!newText.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					}

					// Filtering is asynchronous, and the list updates when publishResults runs.
					// Returning false leaves the SearchView's default handling in place.
					mAdapter.getFilter().filter(newText);
					return false;
				}
			}
		);
				
		//ListView initialize
   		mAdapter = new ContactsAdapter(getActivity(), addContacts());
		theList.setAdapter(mAdapter);
		
		theList.setDivider(this.getResources().getDrawable(R.color.list_divider));
		theList.setDividerHeight(1);
		
		theList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		theList.setOnScrollListener(new AbsListView.OnScrollListener() 
		{

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});//End of scroll listener
		
   	}
	
    public ArrayList<BaseContactItem> addContacts()
    {
    	return ApplicationManager.instance().getBookMixContact();
    }


	/**
	 * A new holder is made for each row view. It stores the row position and is set as the add
	 * icon's tag, so the click handler can find which contact was tapped.
	 */
	private class ViewHolder
	{
		TextView name, mTextInvited;
		CircularImageView mUserAvatar;
		ImageView mAddIcon;
		int position;
		
		public ViewHolder(View view,int position)
		{
			this.position = position;
			mTextInvited = (TextView) view.findViewById(R.id.textInvited);
			FontUtils.setFontForTextView(mTextInvited, Font.ROBOTO_MEDIUM);
			name = (TextView) view.findViewById(R.id.txtUserName);
			FontUtils.setFontForTextView(name, Font.ROBOTO_MEDIUM);
	        mUserAvatar = (CircularImageView) view.findViewById(R.id.imgUser);
	        mAddIcon = (ImageView) view.findViewById(R.id.imgAdd);
			mAddIcon.setTag(this);
		}
	}
    
	/**
	 * contactList is what the rows show, and it may hold filter copies. mStringFilterList always
	 * keeps the full source list, which every filter pass reads from.
	 */
	private class ContactsAdapter extends BaseAdapter implements Filterable
    {
        Context context;
        ArrayList<BaseContactItem> contactList;
        ArrayList<BaseContactItem> mStringFilterList;
        ValueFilter valueFilter;
        
        /**
         * Both fields start as the same list. contactList is later replaced by filter results,
         * while mStringFilterList keeps the full source list.
         */
        ContactsAdapter(Context context,ArrayList<BaseContactItem> contactList)
        {
            this.context = context;
            this.contactList = contactList;
            this.mStringFilterList = contactList;
        }


        public int getCount() {

            return contactList.size();

        }

        public Object getItem(int position) {
            return contactList.get(position);
        }

        public long getItemId(int position) {
           // Returns the index of the first element equal to the item at this position. That index
           // equals the position unless an earlier element compares equal.
           return contactList.indexOf(getItem(position));
        }

        /**
         * Inflates a new row on every call and does not reuse the recycled view. Each row
         * therefore gets its own holder and click listener.
         */
        public View getView(int position, View view, ViewGroup parent) {

        	BaseContactItem contact = contactList.get(position);
        	String name = contact.name;
        	  
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.friend_list_item_contact, null);
	          
		    ViewHolder viewholder = new ViewHolder(view, position);
		    viewholder.name.setText(contact.charSequenceName);
		    // contactUri must be non-null. An empty value falls back to the avatar resource id;
		    // any other value is loaded as an image URI.
		    if(contact.contactUri.isEmpty())
		    	viewholder.mUserAvatar.setImageResource(contact.avatarId); 	
		    else
		    {
		    	viewholder.mUserAvatar.setImageURI(Uri.parse(contact.contactUri));
		    }
		    viewholder.position = position;
		    viewholder.mAddIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ViewHolder _viewholder = (ViewHolder) v.getTag();
					// Disables this icon at once so a second tap cannot send the same invite again
					// before the row redraws.
					v.setClickable(false);

					// The shown item may be a filter copy, so the selection is also marked on its
					// source in the full list.
					final BaseContactItem baseContactItem = contactList.get(_viewholder.position);
					updateFilterArray(baseContactItem);
					baseContactItem.selected = true;
					
					ArrayList<SmsContactItem> arr  = new ArrayList<SmsContactItem>();
					// Each extra id yields one SMS invite item and one pending friend record. For
					// example, a contact with two extra ids queues two invites and joins two
					// pending friends.
					for(DeviceContact extraId: baseContactItem.getExtraIdArray())
					{
						arr.add(new SmsContactItem(baseContactItem.name, extraId.contactPhoneNumber, extraId.contactEmail, "https://app.example/invite", "1"));
						
						FriendData extFriendData = new FriendData(extraId.contactId, baseContactItem.name, extraId.contactPhoneNumber, 0);
						extFriendData.state = FriendData.FRIENDS_STATE_PENDING;
						ApplicationManager.instance().joinFriendDataByPhone(extFriendData);
					}
					// The animation only changes visibility effects. The row's hidden icon and
					// visible "invited" text come from the redraw after the fade-in, which reads
					// the selected flag set above.
					removeRowDelay(_viewholder);
					ApplicationManager.instance().sendInviteSms(context,arr,false);
				}
		    });
		    // The icon and the invited label are shown in opposite states, driven only by the
		    // contact's selected flag.
		    viewholder.mAddIcon.setVisibility(contact.selected ? View.INVISIBLE : View.VISIBLE);
		    viewholder.mTextInvited.setVisibility(contact.selected ? View.VISIBLE : View.INVISIBLE);
            
	        return view;
    	}

        /**
         * Compares the list references, not their contents, and marks only the first match. With
         * no filter active the shown list is the full list, so the item finds itself.
         */
        private void updateFilterArray(BaseContactItem item)
		{
        	// A filter copy shares its extra id list with its source, so the source is found even
        	// among several contacts with the same name.
        	for(int i=0; i<mStringFilterList.size(); i++)
        	{
        		if((mStringFilterList.get(i)).getExtraIdArray() == item.getExtraIdArray())
        		{
        			(mStringFilterList.get(i)).selected = true;
        			break;
        		}
        	}
        	
		}
        
       /**
        * Fades the add icon out and the invited label in at the same time. Only the end of the
        * fade-in triggers the list refresh.
        */
       private void removeRowDelay(final ViewHolder holder)
       {
    	   final Animation animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);  

            holder.mAddIcon.startAnimation(animFadeOut);
            
            final Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            animFadeIn.setAnimationListener(new Animation.AnimationListener() {
                 @Override
                 public void onAnimationStart(Animation animation) { }
                 @Override
                 public void onAnimationRepeat(Animation animation) { }
                 @Override
                 public void onAnimationEnd(Animation animation) 
                 {
                	 contentDataChange();
                 }
            });
            
  		  holder.mTextInvited.startAnimation(animFadeIn);
  		  
    	   
       }
       
	    /**
	     * Matches prefix, lower-cased, against the name after NFD decomposition, removal of
	     * combining marks, and lower-casing. For example, prefix "An" on "Anna Andrews" searches
	     * "anna andrews" for "an" and colors 0–2 and 5–7.
	     */
	    public CharSequence highlightText(final String prefix, final String suffix) {
	    	CharSequence charSequenceName = suffix;
	        String text = null;
	        final Spannable spannable;
	        final String searchPrefix = prefix == null ? null : prefix.toLowerCase();

	        // A null or empty prefix returns the name unchanged, as a plain string without spans.
	        if ((searchPrefix != null) && !searchPrefix.equalsIgnoreCase("")) {
	        	text = Normalizer.normalize(suffix, Normalizer.Form.NFD);
	        	text = text.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	        	text = text.toLowerCase();

	            int index = text.indexOf(searchPrefix);
	            if (index >= 0) {
	                spannable = new SpannableString(suffix);
	                while (index >= 0) {
	                    // Match indices come from the normalized text, but spans are set on the
	                    // original name, so both ends are clamped to the name's length.
	                    final int searchPrefixStartIndex = Math.min(index, suffix.length());
	                    final int searchPrefixEndIndex = Math.min(index + searchPrefix.length(), suffix.length());
	                    spannable.setSpan(new ForegroundColorSpan(Color.BLUE), searchPrefixStartIndex, searchPrefixEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    // The next search starts at the end of the last match, so matches never
	                    // overlap. For example, "aa" in "aaa" colors only 0–2.
	                    index = text.indexOf(searchPrefix, searchPrefixEndIndex);
	                }
	                charSequenceName = spannable;
	            }
	        }
	        return charSequenceName;
	    }
       

        private class ValueFilter extends Filter 
        {
            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();
                // A null or empty constraint returns the full list itself, not a copy, so the
                // shown list becomes the same object as mStringFilterList.
                if(constraint != null && constraint.length() > 0)
                {
                    ArrayList<BaseContactItem> filterList=new ArrayList<BaseContactItem>();
                    for (int i = 0; i < mStringFilterList.size(); i++)
                    {
                        // Inclusion is a case-insensitive substring test on the raw name.
                        // Highlighting separately searches the name with its diacritics removed.
                        if ((mStringFilterList.get(i).name.toUpperCase()).contains(constraint.toString().toUpperCase()))
                        {
                        		CharSequence _name = highlightText(constraint.toString(), mStringFilterList.get(i).name);
                            // Matches are new items that carry the highlighted name plus the
                            // phone, email, extra id, avatar data and selection copied from the
                            // source.
                            BaseContactItem contact = new BaseContactItem(_name);
                            contact.setPhoneArray(mStringFilterList.get(i).getPhoneArray());
                            contact.setEmailArray(mStringFilterList.get(i).getEmailArray());
                            contact.setExtraIdArray(mStringFilterList.get(i).getExtraIdArray());
                            contact.avatarId = mStringFilterList.get(i).avatarId;
                            contact.contactUri = mStringFilterList.get(i).contactUri;
                            contact.selected = mStringFilterList.get(i).selected;
                            filterList.add(contact);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }


            //Invoked in the UI thread to publish the filtering results in the user interface.
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Runs on the UI thread. It replaces the shown list, and getCount, getItem and the
                // click handlers read this new list from then on.
                contactList = (ArrayList<BaseContactItem>) results.values;
                contentDataChange();
            }
        }

	    @Override
	    public Filter getFilter()
	    {
            // Created once per adapter and reused for every query.
            if(valueFilter==null) {
            	
                valueFilter=new ValueFilter();
            }
            return valueFilter;
	    }
    }//end of contacts Adapter class

}
