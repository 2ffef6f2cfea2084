package com.selvabex.myheroes.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.BaseDialogFragment;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.database.SmsContactItem;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Dialog that lists phone contacts with a name filter and lets the user tick several, then sends
 * an invite SMS to every phone number of each ticked contact.
 */
public class AddHeroContactsDialog extends BaseDialogFragment
        implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    boolean firstFlow = false;
    /**
     * Ticked contacts keyed by the contact's _ID. Each value holds only the display name until the
     * invite button fills in its phone numbers.
     */
    Map<Long, BaseContactItem> selectedArr;

    private static final String TAG = "AddHeroContactsDialog";

    /**
     * Stays null when the host activity does not implement the listener, so the finish callback is
     * simply not sent.
     */
    BaseDialogFragment.BaseDialogFragmentListener mCallback;

    public interface OnContactsInteractionListener {
        public void onContactSelected(Uri contactUri);

        public void onSelectionCleared();
    }


    private ContactsAdapter mAdapter;
    private OnContactsInteractionListener mOnContactSelectedListener;
    private static final String STATE_PREVIOUSLY_SELECTED_KEY =
            "com.example.android.contactslist.ui.SELECTED_ITEM";


    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The selection starts empty every time the view is built, so ticks do not survive view
        // recreation.
        selectedArr = new HashMap<Long, BaseContactItem>();
        // getArguments() must be non-null here, so build this dialog through newInstance with a
        // bundle.
        firstFlow = getArguments().getBoolean("firstFlow", false);
        View rootView = inflater.inflate(R.layout.add_hero_contacts_dialog, container, false);
        TextView tv = (TextView) rootView.findViewById(R.id.headerText);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
        tv.setText("Invite");
        LinearLayout goBack = (LinearLayout) rootView.findViewById(R.id.backLayout);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSearchView = (SearchView) rootView.findViewById(R.id.searchView1);
        theList = (ListView) rootView.findViewById(R.id.thelist);
        nextButton = (Button) rootView.findViewById(R.id.inviteBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";
                ArrayList<SmsContactItem> arr = new ArrayList<>();
                // Iterates the live selection map, not a copy, so it must not be changed while the
                // invite is built.
                for (Map.Entry<Long, BaseContactItem> entry : selectedArr.entrySet()) {
                    // An exception for one contact skips only that contact; the other selected
                    // contacts are still processed.
                    try {
                        long key = entry.getKey();
                        BaseContactItem contactItem = entry.getValue();
                        // Phone numbers are fetched only now, at send time, using the contact _ID
                        // that was stored as the map key.
                        ArrayList<String> phoneArr = ContactUtilities.getContactPhonesByContactId(getActivity(), String.valueOf(key));
                        contactItem.setPhoneArray(phoneArr);

                        // One SmsContactItem per phone number, so a contact with three numbers
                        // adds three items.
                        for (String number : contactItem.getPhoneArray()) {
                            arr.add(new SmsContactItem(contactItem.name, number, msg, "https://invite.example/app", "1"));
                        }
                    }catch (Exception e){

                    }
                }
                // The SMS step runs only when at least one number was found, but the callback
                // below runs either way.
                if (arr.size() > 0)
                    ApplicationManager.instance().sendInviteSms(getActivity(), arr, firstFlow);
                if (mCallback != null) {
                    Bundle bundle = new Bundle();
                    // Counts selected contacts, not messages. Two contacts with three and one
                    // numbers report 2 while four items are sent.
                    bundle.putInt("AddContactsCount", selectedArr.size());
                    mCallback.onFinishDialogFragment(bundle, 1);
                }
                // Dismissed after the callback, so the host sees the count before the dialog
                // closes.
                dismiss();
            }
        });
        initComponent();

        // Expands the search field so it is ready for typing without first tapping the icon.
        mSearchView.setIconified(false);
        // The search view's inner views are looked up by id. If any step throws, the rest of the
        // styling is skipped and the default look stays.
        try {

            AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);

            FontUtils.setFontForTextView(searchAutoCompleteTextView, FontUtils.Font.ROBOTO_MEDIUM);


            searchAutoCompleteTextView.setHintTextColor(Color.parseColor("#FD3250"));
            searchAutoCompleteTextView.setTextColor(Color.parseColor("#646464"));
            searchAutoCompleteTextView.setTextSize(16f);

            ImageView searchMagIcon = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
            ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);

            // Clears the text but keeps the field expanded. The empty query reaches
            // onQueryTextChange, which reloads the full list.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("", "");
                    mSearchView.setQuery("", false);
                    mSearchView.setIconified(false);
                }
            });
            getResources().getIdentifier("android:id/" + "search_mag_icon", null, null);

            searchMagIcon.setVisibility(View.GONE);

            ImageView mClearBtn = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
            mClearBtn.setImageResource(R.drawable.buttons_close);


        } catch (Exception ex) {
            Log.d(TAG, "setThreshold error");
        }


        // Runs after setIconified(false) so the expanded field does not hold focus when the dialog
        // opens.
        mSearchView.clearFocus();
        return rootView;
    }

    /**
     * Use this factory; onCreateView reads "firstFlow" from the bundle passed here.
     */
    public static AddHeroContactsDialog newInstance(Bundle bundle) {
        AddHeroContactsDialog filterDialog = new AddHeroContactsDialog();
        filterDialog.setArguments(bundle);
        return filterDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses the host activity as the callback if it implements the interface
        try {
            mCallback = (BaseDialogFragment.BaseDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface; no callback is used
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
        // Hides the keyboard before the window goes away. It needs an attached activity and a
        // built view.
        mSearchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        super.dismiss();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Moves the adapter's cursor to the tapped row to read its _ID and name.
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);

        long contactId = cursor.getLong(ContactsQuery.ID);

        String selectedContactName = cursor.getString(ContactsQuery.DISPLAY_NAME);

        // Tapping a row toggles it: a selected contact is removed, an unselected one is added.
        if (selectedArr.get(contactId) != null)
            selectedArr.remove(contactId);
        else
            selectedArr.put(contactId, new BaseContactItem(selectedContactName));
        // Label shows the selection size, e.g. "Add 3", and returns to "Add" when nothing is
        // selected.
        nextButton.setText(selectedArr.size() > 0 ? "Add " + selectedArr.size() : "Add");

        // Rebinds the visible rows so their checkboxes match the map.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The query and checked position are saved only while a search term is set.
        if (!TextUtils.isEmpty(mSearchTerm)) {
            // Saves the current search string
            outState.putString(SearchManager.QUERY, mSearchTerm);

            // Saves the currently selected contact
            outState.putInt(STATE_PREVIOUSLY_SELECTED_KEY, theList.getCheckedItemPosition());
        }
    }



    private boolean mSearchQueryChanged;
    private String mSearchTerm;
    private int mPreviouslySelectedSearchItem = 0;
    private boolean mIsSearchResultView = false;

    public void setSearchQuery(String query) {
        // An empty query clears only the result flag and leaves the previous mSearchTerm
        // unchanged.
        if (TextUtils.isEmpty(query)) {
            mIsSearchResultView = false;
        } else {
            mSearchTerm = query;
            mIsSearchResultView = true;
        }
    }



    SearchView mSearchView;
    ListView theList;
    Button nextButton;
    private void initComponent(){
        mSearchView.setQueryHint("Type your friend name");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // Submit is consumed with no action, because filtering already follows every
                // keystroke.
                return true;
            }

            /**
             * Called when the search text has changed.  Updates
             * the search filter, and restarts the loader to do a new query
             * using the new search string.
             *
             * @param newText Text to search for
             * @return true
             */
            @Override
            public boolean onQueryTextChange(String newText) {

                // Empty text becomes null, so "" and null count as the same "no filter" state in
                // the checks below.
                String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

                // Don't do anything if the filter hasn't actually changed.
                if (mSearchTerm == null && newFilter == null) {
                    return true;
                }
                if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
                    return true;
                }
                // Must be set before restartLoader, because onCreateLoader builds its arguments
                // from mSearchTerm.
                mSearchTerm = newFilter;

                mSearchQueryChanged = true;
                // Restarts the loader. This triggers onCreateLoader(), which builds the
                // query from mSearchTerm.
                getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null, AddHeroContactsDialog.this);
                return true;
            }
        });

        // Gets a CursorAdapter
        mAdapter = new ContactsAdapter(getActivity());
        // Sets the adapter for the ListView

        theList.setAdapter(mAdapter);

        // setDivider takes its height from the drawable, so the 1px height must be set after it.
        theList.setDivider(getResources().getDrawable(R.color.list_divider));
        theList.setDividerHeight(1);
        // Set the item click listener to be the current fragment.
        theList.setOnItemClickListener(this);

        theList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Starts loading the contacts
        getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, this);
    }
    /**
     * This interface defines constants used by contacts retrieval query.
     */
    public interface ContactsQuery {
        // An identifier for the loader
        final static int QUERY_ID = 1;
        /**
         * Has exactly one placeholder, so selectionArgs must hold exactly one value. Only contacts
         * with at least one phone number match.
         */
        @SuppressLint("InlinedApi")
        final static String SELECTION =
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

        /**
         * Every query in onCreateLoader runs against this URI; filtering comes only from the LIKE
         * argument.
         */
        public static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

        // The search/filter query Url
        public static final Uri FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;


        /**
         * Rows are ordered by the primary sort key, which the AlphabetIndexer relies on to find
         * section starts.
         */
        @SuppressLint("InlinedApi")
        final static String SORT_ORDER = ContactsContract.Contacts.SORT_KEY_PRIMARY;

        // The query projection (columns to fetch from the provider)
        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.SORT_KEY_PRIMARY
        };

        // The query column numbers which map to each value in the projection
        final static int ID = 0;
        final static int LOOKUP_KEY = 1;
        final static int DISPLAY_NAME = 2;
        final static int PHOTO_THUMBNAIL_DATA = 4;
        final static int SORT_KEY = 5;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int CONTACT_LOADER_ID, Bundle args) {


        // Stays null and is returned as null for any loader id other than QUERY_ID.
        CursorLoader cursorLoader = null;
        /*
         * Makes search string into pattern and
         * stores it in the selection array
         */

        if (CONTACT_LOADER_ID == ContactsQuery.QUERY_ID) {
            String[] selectionArgs;

            // "%%" matches every display name, so with no filter all contacts with a phone are
            // listed.
            if (mSearchTerm == null)
            {
                selectionArgs = new String[]{"%" + "%"};
                Uri contentUri = ContactsQuery.CONTENT_URI;
            }
            else {
                // The term can match anywhere in the name. For example "an" becomes "%an%" and
                // matches "Daniel".
                selectionArgs = new String[]{"%" + mSearchTerm + "%"};
                Uri contentUri = Uri.withAppendedPath(
                        ContactsQuery.FILTER_URI, Uri.encode(mSearchTerm));
            }
            cursorLoader = new CursorLoader(getActivity(),
                    ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION,
                    ContactsQuery.SELECTION, selectionArgs, ContactsQuery.SORT_ORDER);
        } else {
            Log.e(TAG, "onCreateLoader - incorrect ID provided (" + CONTACT_LOADER_ID + ")");
        }
        return cursorLoader;
    }

    /*
     * Move the Cursor returned by the query into the ListView adapter.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only results from the contacts loader reach the adapter.
        if (loader.getId() == ContactsQuery.QUERY_ID)
            mAdapter.swapCursor(cursor);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Delete the reference to the existing Cursor
        if (loader.getId() == ContactsQuery.QUERY_ID)
            mAdapter.swapCursor(null);
    }

    /*
     * Gets the preferred height for each item in the ListView, in pixels, after accounting
     * for screen density.
     */
    private int getListPreferredItemHeight() {
        // Converts the theme's preferred row height to pixels for this screen. For example 64dp at
        // density 2.0 gives 128.
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Return the pixel size of a list item
        return (int) typedValue.getDimension(metrics);

    }

    /**
     * This is a subclass of CursorAdapter that supports binding Cursor columns to a view layout.
     * If those items are part of search results, the search string is marked by highlighting the
     * query text. An {@link android.widget.AlphabetIndexer}
     * is used to allow quicker navigation up and down the ListView.
     */
    private class ContactsAdapter extends CursorAdapter implements SectionIndexer {
        private AlphabetIndexer mAlphabetIndexer;
        private LayoutInflater mInflater; // Stores the layout inflater
        private TextAppearanceSpan highlightTextSpan; // Stores the highlight text appearance style

        /**
         * Instantiates a new Contacts Adapter.
         *
         * @param context A context that has access to the app's layout.
         */
        public ContactsAdapter(Context context) {
            // Starts with no cursor and flags 0. Cursors arrive only through swapCursor from the
            // loader callbacks.
            super(context, null, 0);

            /*
             * Gets inflater for use in newView()
             */
            mInflater = LayoutInflater.from(context);

            // Defines a text style for text highlighting
            final int highlightTextAppearance = R.style.searchTextHiglight;

            // The alphabet letters used for the index
            final String alphabet =
                    context.getString(R.string.alphabet);
            // Instantiates a new AlphabetIndexer bound to the SORT_KEY column position.
            // The cursor is left null, because it has not yet been retrieved.
            mAlphabetIndexer = new AlphabetIndexer(null, ContactsQuery.SORT_KEY, alphabet);
            /*
             * Defines a span for highlighting the part of a display name that matches the search
             * string
             */
            highlightTextSpan = new TextAppearanceSpan(getActivity(), highlightTextAppearance);
        }

        /**
         * Identifies the start of the search string in the display name column of a Cursor row.
         * Uses mSearchTerm.
         *
         * @param displayName The contact display name.
         * @return The starting position of the search string in the display name, 0-based. The
         *         method returns -1 if the string is not found in the display name, or if the search
         *         string is empty or null.
         */
        private int indexOfSearchQuery(String displayName) {
            // Lower-cases both strings with the default locale. "Maria" with "AR" returns 1.
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return displayName.toLowerCase(Locale.getDefault()).indexOf(
                        mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        /**
         * Overrides newView() to inflate the list item views.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflates the list item layout.
            final View itemLayout =
                    mInflater.inflate(R.layout.hero_add_contact_list_item, viewGroup, false);

            // Creates a new ViewHolder in which to store handles to each view resource. This
            // allows bindView() to retrieve stored references instead of calling findViewById for
            // each instance of the layout.
            final ContactsAdapter.ViewHolder holder = new ContactsAdapter.ViewHolder ();
            holder.text1 = (TextView) itemLayout.findViewById(R.id.text1);

            FontUtils.setFontForTextView(holder.text1, FontUtils.Font.ROBOTO_MEDIUM);

            holder.checkBox = (CheckBox) itemLayout.findViewById(R.id.checkbox);



            holder.icon = (ImageView) itemLayout.findViewById(R.id.contactIcon);
            // Stores the resourceHolder instance in itemLayout. This makes resourceHolder
            // available to bindView and other methods that receive a handle to the item view.
            itemLayout.setTag(holder);

            // Returns the item layout view
            return itemLayout;
        }

        /**
         * Binds data from the Cursor to the provided view.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Gets handles to individual view resources
            final ContactsAdapter.ViewHolder holder = (ContactsAdapter.ViewHolder) view.getTag();

            String photoUri = cursor.getString(3);
            // Column 2 is DISPLAY_NAME and column 0 is _ID in PROJECTION.
            final String displayName = cursor.getString(ContactsQuery.DISPLAY_NAME);
            final long contactId = cursor.getLong(ContactsQuery.ID);
            /*
             * Set the display name in the layout. If a search query was entered, identifies
             * the start of the search string in the display name and uses that to set the
             * formatting of the name. The method will return -1 if the search string is empty
             * or not found.
             */
            final int startIndex = indexOfSearchQuery(displayName);

            if (startIndex == -1) {
                // Sets the TextView for this ViewHolder to have no highlighted text
                holder.text1.setText(displayName);
            } else {
                // Highlights mSearchTerm.length() characters from the match. For "Maria" and "ar"
                // that covers positions 1 to 3.
                final SpannableString spannableName = new SpannableString(displayName);
                // Sets the span to start at the starting point of the match and end at "length"
                // characters beyond the starting point
                spannableName.setSpan(highlightTextSpan, startIndex,
                        startIndex + mSearchTerm.length(), 0);
                // Binds the SpannableString to the display name View object
                holder.text1.setText(spannableName);
            }

            holder.checkBox.setTag("avis");

            // Row views are recycled, so the checkbox state is always reset from the selection
            // map.
            holder.checkBox.setChecked(selectedArr.get(contactId) != null ? true : false);

            // The listener is rebound on every bind so it captures this row's _ID and name, not a
            // recycled row's.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox ckBox = (CheckBox)v;
                    if (ckBox.isChecked())
                        selectedArr.put(contactId, new BaseContactItem(displayName));
                    else
                        selectedArr.remove(contactId);
                    // Keeps the button label in step with checkbox taps, the same way onItemClick
                    // does.
                    nextButton.setText(selectedArr.size() > 0 ? "Add " + selectedArr.size() : "Add");
                    notifyDataSetChanged();
                }
            });


            final Uri uri = ContactsContract.Contacts.getLookupUri(
                    cursor.getLong(ContactsQuery.ID),
                    cursor.getString(ContactsQuery.LOOKUP_KEY));
        }

        /**
         * Defines a class that hold resource IDs of each item layout
         * row to prevent having to look them up each time data is
         * bound to a row.
         */
        private class ViewHolder {
            TextView text1;
            ImageView icon;
            CheckBox checkBox;

        }

        /**
         * Swaps Cursors. Passes the Cursor to the AlphabetIndexer.
         */
        @Override
        public Cursor swapCursor(Cursor cursor) {
            mAlphabetIndexer.setCursor(cursor);
            // The indexer gets the new cursor before super notifies the list, so section lookups
            // during the refresh use the same data.
            return super.swapCursor(cursor);
        }

        /**
         * Overrides getCount() to return 0 while no Cursor is set.
         *
         * @return The Integer number of items in the ListView represented by this Adapter
         */
        @Override
        public int getCount() {
            // Returns 0 while no cursor is set.
            return getCursor() == null ? 0 : super.getCount();
        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Returns section position 0 while no cursor is loaded.
            if (getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getSectionForPosition(position);
        }
    }

    /**
     * Given a string representing a thumbnail URI, creates a Bitmap containing a contact's thumbnail
     * photo of the correct width and height.
     * @param photoData A URI string, representing the contact photo available.
     * @return A Bitmap of the contact photo, or null.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {

        // Ensures the Fragment is still added to an activity.
        if (!isAdded() || getActivity() == null) {
            // Returns null when the fragment is detached, since the content resolver comes from
            // the activity.
            return null;
        }

        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
        // ContentResolver can return an AssetFileDescriptor for the file.
        AssetFileDescriptor afd = null;

        // This "try" block catches an Exception if the file descriptor returned from the Contacts
        // Provider doesn't point to an existing file.
        Bitmap mThumbnail = null;
        // A missing photo file is logged and yields null. The descriptor is always closed in
        // finally.
        try {
            // Converts the Uri passed as a string to a Uri object.
            Uri thumbUri = Uri.parse(photoData);
            /*
             * Retrieves an AssetFileDescriptor object for the thumbnail URI
             * using ContentResolver.openAssetFileDescriptor
             */
            afd = getActivity().getContentResolver().
                    openAssetFileDescriptor(thumbUri, "r");
            // Retrieves a file descriptor from the AssetFileDescriptor object.
            final FileDescriptor fileDescriptor = afd.getFileDescriptor();
            if (fileDescriptor != null) {
                // Decodes a Bitmap from the image pointed to by the descriptor
                mThumbnail = ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            /*
             * Handle file not found errors
             */
            Log.d(TAG, "Contact photo thumbnail not found for contact " + photoData + ": " + e.toString());
        } finally {
            // In all cases, close the asset file descriptor
            if (afd != null) {
                // Close errors are ignored; the already decoded bitmap is still returned.
                try {
                    afd.close();
                } catch (IOException e) {}
            }
        }
        return mThumbnail;
    }


    /**
     * Tells the listener first, then clears the list's checked items.
     */
    private void onSelectionCleared() {
        if (mOnContactSelectedListener != null) {
            mOnContactSelectedListener.onSelectionCleared();
        }
        // Removes any current list item selection
        theList.clearChoices();
    }
}
