/*
 * Shows a full-screen search dialog in which typing pulls keyword suggestions from a local cursor
 * source, and picking a suggestion, or opening with a category in the arguments, posts the
 * category name and stored location to a web service through Volley. The JSON response, or null on
 * error, becomes a web group and a friends-of-friend group. These are merged with locally stored
 * business groups for the category, logged as analytics and shown fully expanded in an
 * ExpandableListView. categoryId, categoryName and _displatGroupItems hold the current search, so
 * a rebuilt view can show the last results again without a new request. Dismissing hides the
 * keyboard and cancels pending requests by tag.
 */
package com.selvabex.myheroes.search;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.BusinessData;
import com.selvabex.myheroes.database.SearchChildItem;
import com.selvabex.myheroes.database.SearchGroupItem;
import com.selvabex.myheroes.network.AuthenticationJSONObjectRequest;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.ReviewQuality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDialogFragment extends DialogFragment {

    private static final String TAG = "SearchDialogFragment";
    /**
     * Every search request is tagged with this value so that dismiss can cancel all of them with
     * one cancelAll call.
     */
    private static final String REQUEST_TAG = "SearchDialogFragment";
    private static final int net_results_ok = 1;
    private static final int net_results_err = 2;

    private SearchView mSearchView;
    private SearchResultsAdaptor mSearchViewAdapter;

    private ProgressBar mProgressBar;
    ExpandableListView mExpandableListView;
    SearchExpandableListAdapterNew mSearchExpandableListAdapter;

    /**
     * The current category. It is set from the arguments, from saved state or by loadListView.
     * onCreateDialog treats both fields being non-null as a sign that this instance already ran a
     * search.
     */
    String categoryId;
    String categoryName;
    /**
     * The last group list built, either by prepareSearchResults or as an empty list by
     * loadListView. onViewCreated shows it again when the instance is reused.
     */
    List<SearchGroupItem> _displatGroupItems;
    /**
     * Read from preferences each time the dialog is created. They are sent as strings in the
     * request body and in the analytics log.
     */
    double longitude,latitude;
    /**
     * True when the category came from the arguments rather than from fields kept by an earlier
     * search. It decides whether onCreateView starts a search or onViewCreated redisplays old
     * results.
     */
    boolean firstTime;
    /**
     * openTrigger is compared with "popular" to choose the analytics event name. address is added
     * to the logged search text.
     */
    String address, openTrigger, city;

    /**
     * Used both as the projection for the suggestion query and as the adapter's from-columns.
     * onSuggestionClick reads its cursor by position in this order.
     */
    public static String[] columns_keyword = new String[] {
            "_id",
            "defaultcategories_keyword",
            "defaultcategories_id",
            "defaultcategories_name"
    };

    public static String[] columns = new String[] {
            "_id",
            "category_id",
            "category_nams",
    };

    /**
     * Column list handed to getBusinessByCategoryIdForSearch to build the locally stored result
     * groups.
     */
    public static final String[] BUSINESS_PROJECTION = new String[] {
            "_id",
            "business_id",
            "owner_namse",
            "tel_mobile",
            "tel_work",
            "busines_source_names",
            "category_id",
            "category_name",
            "name",
            "user_id",
            "user_name",
            "quality",
            "bus_hidden",
    };




    final private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    /**
     * The bundle is read in onCreateDialog under the keys categoryId, categoryName and
     * openTrigger.
     */
    public static SearchDialogFragment newInstance(Bundle args) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView, so the location fields and firstTime are ready before the view
     * decides whether to start a search.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        longitude = HeroesPreferenceHelper.instance().getLocationLongitude();
        latitude = HeroesPreferenceHelper.instance().getLocationLatitude();
        address = HeroesPreferenceHelper.instance().getLocationAddress();
        city = HeroesPreferenceHelper.instance().getLocationCity();
        // Fields that are already filled mean this fragment instance survived with an earlier
        // search, so the arguments are not read again.
        if (categoryId != null && categoryName != null) {
            firstTime = false;
        } else {
            firstTime = true;
            Bundle intentExtras = getArguments();
            if (intentExtras != null) {
                categoryId = intentExtras.getString("categoryId", null);
                categoryName = intentExtras.getString("categoryName", null);
                categoryName = intentExtras.getString("categoryName", null);
                openTrigger = intentExtras.getString("openTrigger", null);
            } else {
                // openTrigger falls back to an empty string only when there are no arguments at
                // all.
                openTrigger = "";
            }
        }

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A bare dialog with no title, a white background and full-screen size. DialogFragment
        // later replaces the placeholder RelativeLayout with the view returned by onCreateView.
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layout);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        return d;
    }

    /**
     * Saves the current category so that onActivityCreated can restore it after the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
    }

    /**
     * This runs after onCreateView and onViewCreated, so restored values are not seen by their
     * checks. They only become the current category from here on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getString("categoryId");
            categoryName = savedInstanceState.getString("categoryName");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_view, container, false);

        LinearLayout goBack = (LinearLayout) rootView.findViewById(R.id.backLayout);
        // Goes through the overridden dismiss, so the keyboard is hidden and in-flight requests
        // are cancelled as well.
        goBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressSearch);
        // Kept hidden until getSearchFreeTextResults starts a request. prepareSearchResults hides
        // it again.
        mProgressBar.setVisibility(View.INVISIBLE);

        mExpandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        mExpandableListView.setChildIndicator(null);
        mExpandableListView.setGroupIndicator(null);
        // Returning true consumes child taps, so no action runs on a result row here.
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });
        // Returning true consumes group taps, so a header cannot collapse the groups that
        // displaySearchResults expands.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) rootView.findViewById(R.id.searchView);

        mSearchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        Html.fromHtml("<font color=\"#646464\">Search by Categories...</font>");
        mSearchView.setQueryHint("Search...");

        // The inner SearchView parts are looked up by support-library ids. Any exception, such as
        // a missing view, is logged and the rest of the styling is skipped, while search itself
        // keeps working.
        try {
            final AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
            // A threshold of 1 lets suggestions appear after the first typed character.
            searchAutoCompleteTextView.setThreshold(1);
            FontUtils.setFontForTextView(searchAutoCompleteTextView, FontUtils.Font.ROBOTO_REGULAR);
            searchAutoCompleteTextView.setTextColor(Color.parseColor("#646464"));
            searchAutoCompleteTextView.setTextSize(16);
            searchAutoCompleteTextView.setGravity(Gravity.CENTER_VERTICAL);
            View root = mSearchView.findViewById(R.id.search_plate);
            if (root != null) {
                root.setBackgroundColor(Color.TRANSPARENT);
            }

            ImageView searchImage = (ImageView)mSearchView.findViewById(R.id.search_mag_icon);
            getResources().getIdentifier("android:id/search_mag_icon", null, null);
            searchImage.setVisibility(View.GONE);

            ImageView closeImage = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
            closeImage.setImageResource(R.drawable.buttons_close);

        } catch (Exception e) {
            Log.d(TAG, "setThreshold error");
        }

        // The searchable configuration comes from the manifest entry of SearchResultsActivity.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getActivity(),SearchResultsActivity.class)));

        // Both callbacks return true to mark the suggestion as handled, so SearchView does not
        // perform its own default action for it.
        mSearchView.setOnSuggestionListener(new android.support.v7.widget.SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return true;
            }
            @Override
            public boolean onSuggestionClick(int position) {
                Cursor cursor = (Cursor) mSearchViewAdapter.getItem(position);
                // Indexes 1 and 3 are defaultcategories_keyword (the column holding the category
                // id) and defaultcategories_name in columns_keyword, so reordering that array
                // breaks this lookup.
                String _categoryId = cursor.getString(1);
                String _categoryName = cursor.getString(3);
                // Makes the picked category the current one and starts the web request for its
                // name.
                loadListView(_categoryId, _categoryName);
                // hide keyboard
                CommonUtilities.hideKeyboard(getActivity(), mSearchView);
                return true;
            }
        });

        // The adapter starts with no cursor. loadData swaps cursors in as the text changes, and
        // the flag makes the adapter watch the current cursor for content changes.
        mSearchViewAdapter = new SearchResultsAdaptor(getActivity(), R.layout.list_item_search, null, columns_keyword, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mSearchView.setSuggestionsAdapter(mSearchViewAdapter);
        // Not iconified, so the text field is open straight away rather than shown as an icon.
        mSearchView.setIconified(false);

        // When the category came from the arguments, the query is prefilled with the name plus a
        // space, the keyboard is hidden and the search starts at once. Otherwise only a screen
        // name is reported through HeroesApp.
        if (categoryId != null && categoryName != null && firstTime) {
            mSearchView.setQuery(categoryName + " ", false);
            mSearchView.clearFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            loadListView(categoryId,categoryName);
        } else {
            HeroesApp.getInstance().appseeSetScreen("Search View");
        }

        // The listener is attached after the prefill above, so that setQuery does not trigger
        // loadData. Later setQuery calls, such as the one in getSearchFreeTextResults, do reach it
        // and reload suggestions for the new text.
        mSearchView.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // Submitting is consumed and does nothing. Results come only from picking a
                // suggestion.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {
                // Non-empty text refreshes the suggestions. Cleared text drops both the
                // suggestions and the result list, through loadListView with empty strings.
                // Returning false leaves SearchView's default handling in place.
                if (queryText.length() > 0) {
                    loadData(queryText);
                } else {
                    mSearchViewAdapter.changeCursor(null);
                    clearSearchViewResults();
                }
                return false;
            }
        });


        LinearLayout top = (LinearLayout) rootView.findViewById(R.id.topLayout);
        // Animates the top bar's width open when the view is built.
        expand(top);

        return rootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        if (firstTime == false) {
            mSearchView.clearFocus();
            mSearchView.setQuery(categoryName,false);
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            displaySearchResults(_displatGroupItems);
        }
    }

    /**
     * Hides the keyboard and cancels every request tagged REQUEST_TAG before closing, so no late
     * response runs prepareSearchResults after the dialog is gone.
     */
    @Override
    public void dismiss() {
        mSearchView.requestFocus();
        InputMethodManager inputMethodManager= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        final RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance().getRequestQueue();
        requestQueue.cancelAll(REQUEST_TAG);
        super.dismiss();
    }


    /**
     * Empty strings send loadListView down its branch that displays an empty list, with no
     * request.
     */
    private void clearSearchViewResults() {
        loadListView("", "");
    }


    /**
     * Suggestions come from ApplicationManager for the typed text, using the columns_keyword
     * projection.
     */
    private void loadData(String queryText) {
        try {
            MergeCursor suggestions = ApplicationManager.instance().getSuggestionsKeyword(queryText, SearchDialogFragment.columns_keyword);
            // A null or closed cursor is never handed to the adapter, which closes the one it
            // replaces. Any failure also clears the suggestions.
            if (suggestions != null && !suggestions.isClosed()) {
                mSearchViewAdapter.changeCursor(suggestions);
            } else {
                mSearchViewAdapter.changeCursor(null);
            }

        } catch (Exception e) {
            mSearchViewAdapter.changeCursor(null);
        }
    }

    /**
     * Makes the given pair the current category. A non-empty name starts a web request. An empty
     * name shows an empty list at once. The id itself is not checked here.
     */
    private void loadListView(String category_id, String category_name) {
        categoryId = category_id;
        categoryName = category_name;
        if (categoryName.length() > 0) {
            getSearchFreeTextResults(categoryName);
        } else {
            _displatGroupItems = new ArrayList<SearchGroupItem>();
            displaySearchResults(_displatGroupItems);
        }
    }


    /**
     * A new adapter is built on each call, carrying the current categoryId and categoryName. Every
     * group is then expanded, and group taps are consumed, so the groups stay open.
     */
    private void displaySearchResults(List<SearchGroupItem> items) {
        mSearchExpandableListAdapter = new SearchExpandableListAdapterNew(getActivity(), items, categoryId, categoryName);
        mExpandableListView.setAdapter(mSearchExpandableListAdapter);
        // expand all groups
        int groupCount = mSearchExpandableListAdapter.getGroupCount();
        for (int position = 0; position < groupCount; position++)
            mExpandableListView.expandGroup(position);
    }


    /**
     * Shows the progress bar, puts the trimmed name in the box and posts {categoryName, longitude,
     * latitude} as JSON. Both the success and error callbacks end in prepareSearchResults, which
     * hides the progress bar and draws the list.
     */
    private void getSearchFreeTextResults(String categoryName) {
        String categoryNameValEnc = categoryName.trim();
        mProgressBar.setVisibility(View.VISIBLE);
        mSearchView.setQuery(categoryNameValEnc, false);

        try {
            Log.d(TAG, "getSearchFreeTextResults");
            // The results of these calls are not used; the trimmed name is sent as is
            categoryNameValEnc.replace(" ", "%20").replace("/", "//");

            String SEARCH_TEXT_URL_BY_JSON = String.format(WebServicesHelperBase.SEARCH_GET_CATEGORY_BY_JSON);

            Map<String, String> params = new HashMap<String, String>();
            // For example, " Plumber " is sent as "Plumber", and a latitude of 32.5 is sent as the
            // string "32.5".
            params.put("categoryName", categoryNameValEnc);
            params.put("longitude", String.valueOf(longitude));
            params.put("latitude", String.valueOf(latitude));

            JSONObject j_object = new JSONObject(params);
            // Logs an analytics line holding the coordinates and the trimmed category name before
            // the request is queued.
            LogSender.sendAnalyticsData("Info", "Search: " + latitude + "_" + longitude + ", category: " + categoryNameValEnc);

            AuthenticationJSONObjectRequest jsObjRequest = new AuthenticationJSONObjectRequest(Request.Method.POST,
                    SEARCH_TEXT_URL_BY_JSON, j_object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Log.d(TAG, "jsonObject : " + jsonObject.toString());
                            prepareSearchResults(jsonObject);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.d(TAG, "VolleyError: " + volleyError.getMessage());
                            prepareSearchResults(null);
                        }
                    }) ;

            // The tag is what dismiss cancels by.
            jsObjRequest.setTag(REQUEST_TAG);
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsObjRequest);

        } catch (Exception e) {
        }
    }


    /**
     * Builds the display list in a fixed order: local groups from ApplicationManager first, then
     * the friends-of-friend group or its placeholder, then the web group only if it has entries. A
     * null jsonObject makes getJSONArray throw, which the catch absorbs, so both arrays stay null
     * and only the local groups and the placeholder are shown. If "Result" is read but
     * "FriendOfFriendResult" is missing, the web results are still kept.
     */
    private void prepareSearchResults (JSONObject jsonObject) {

        JSONArray results_array = null;
        JSONArray results_fof_array = null;
        try {
            results_array = jsonObject.getJSONArray("Result");
            results_fof_array = jsonObject.getJSONArray("FriendOfFriendResult");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // *** From Network
        boolean isFoursquare = false;
        SearchGroupItem groupWebSearch = new SearchGroupItem(SearchGroupItem.GROUP_TYPE_NETWORK, "FROM THE WEB");

        if (results_array != null) {
            // Each entry has its own try, so a missing field drops only that entry and leaves the
            // rest.
            for(int index = 0; index < results_array.length(); index++) {
                try {
                    JSONObject jo_bus = results_array.getJSONObject(index);

                    SearchChildItem searchChildItem = new SearchChildItem (SearchChildItem.CHILD_TYPE_DATA, SearchGroupItem.GROUP_TYPE_NETWORK);

                    searchChildItem.businessName = jo_bus.getString("business_name");
                    searchChildItem.businessId = jo_bus.getString("business_id");
                    searchChildItem.businessAddress = jo_bus.getString("address");

                    // CanonizedNumber is an object keyed "0", "1" and so on. Each number is
                    // appended with a trailing comma, and the last comma is then cut. Starting
                    // from an empty businessPhone, {"0":"111","1":"222"} becomes "111,222," and
                    // then "111,222".
                    JSONObject jo_tel = jo_bus.getJSONObject("CanonizedNumber");
                    String phone;

                    if (jo_tel != null && jo_tel.length() > 0) {
                        for( int i = 0; i < jo_tel.length(); i++ ) {
                            phone = (String)jo_tel.get("" + i);
                            searchChildItem.businessPhone = searchChildItem.businessPhone + phone + ",";
                        }
                    }
                    if (searchChildItem.businessPhone.length() > 0) {
                        searchChildItem.businessPhone = searchChildItem.businessPhone.substring(0, searchChildItem.businessPhone.length() - 1);
                    }
                    searchChildItem.categoryName = categoryName;
                    searchChildItem.businessRank = ReviewQuality.NON.getValue();
                    // The group flag becomes true if any business id in this array contains "ref".
                    if (searchChildItem.businessId.contains("ref")) isFoursquare = true;
                    groupWebSearch.items.add(searchChildItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        groupWebSearch.setIsFoursquare(isFoursquare);
        // Both groups are sorted by SearchChildItem's own ordering before they are shown.
        Collections.sort(groupWebSearch.items);

        //*** Friend of Friend
        SearchGroupItem groupFriendOfFriend = new SearchGroupItem(SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS, "FRIENDS OF FRIEND");
        if (results_fof_array != null) {
            for(int index = 0; index < results_fof_array.length(); index++) {
                try {
                    JSONObject jo_bus = results_fof_array.getJSONObject(index);

                    SearchChildItem searchChildItem = new SearchChildItem (SearchChildItem.CHILD_TYPE_DATA, SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS);

                    // Friend information
                    JSONObject jo_intermediateFriend = jo_bus.getJSONObject("IntermediateIntermediateFriend");
                    searchChildItem.ownerNameFriend = jo_intermediateFriend.getString("UserName");

                    // Business
                    JSONObject jo_business = jo_bus.getJSONObject("Business");

                    // Business Basic Info
                    JSONObject jo_basicInfo = jo_business.getJSONObject("basic_info");
                    searchChildItem.ownerName = jo_basicInfo.getString("username");
                    searchChildItem.businessName = jo_basicInfo.getString("business_name");
                    searchChildItem.businessId = jo_basicInfo.getString("business_ID");
                    searchChildItem.businessRank = jo_basicInfo.getInt("rank");

                    // Business Details
                    JSONObject jo_details = jo_business.getJSONObject("details");
                    searchChildItem.businessAddress = jo_details.getString("address_city_country");

                    // Mobile and work numbers are joined with a comma, and an empty part is
                    // skipped. For example, "111" and "222" give "111,222", "" and "222" give
                    // "222", and "111" and "" give "111".
                    String numbers = jo_details.getString("tel_mobile");
                    String telW = jo_details.getString("tel_work");
                    if (!telW.isEmpty()) {
                        if(numbers.isEmpty()) {
                            numbers = telW;
                        } else {
                            numbers += "," + telW;
                        }
                    }

                    searchChildItem.businessPhone = numbers;
                    searchChildItem.categoryName = categoryName;

                    groupFriendOfFriend.items.add(searchChildItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(groupFriendOfFriend.items);

        //*** Local Business Results
        _displatGroupItems = new ArrayList<SearchGroupItem>();

        // The local groups for categoryId replace the empty list created just above. Every later
        // group is appended after them.
        _displatGroupItems = ApplicationManager.instance().getBusinessByCategoryIdForSearch(categoryId, BUSINESS_PROJECTION);

        // Without friends-of-friend results, a group holding one EMPTY child is added as a
        // placeholder. It is skipped when a friends group already holds only an EMPTY child, so
        // the screen shows at most one such placeholder between the two.
        if (groupFriendOfFriend.items.size() > 0) {
            _displatGroupItems.add(groupFriendOfFriend);
        } else {
            boolean hasChildRec = false;
            for (SearchGroupItem groupItem : _displatGroupItems) {
                if (groupItem.type == SearchGroupItem.GROUP_TYPE_FRIENDS && groupItem.items.size() == 1
                        && groupItem.items.get(0).type == SearchChildItem.CHILD_TYPE_EMPTY)
                    hasChildRec = true;
            }
            if (!hasChildRec) {
                SearchChildItem searchChildItem = new SearchChildItem(SearchChildItem.CHILD_TYPE_EMPTY, SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS);
                groupFriendOfFriend.items.add(searchChildItem);
                _displatGroupItems.add(groupFriendOfFriend);
            }
        }


        // The web group gets no placeholder and is added only when it has at least one entry.
        if (groupWebSearch.items.size() > 0) {
            _displatGroupItems.add(groupWebSearch);
        }

        // LogSender
        String category = "Category Name: " + categoryName;
        String mine = " Mine: 0";
        String myFriend = " Friends: 0";
        String fof = " FOF: 0";
        String web = " Web: 0" ;

        // Each count starts at 0. A friends or friends-of-friend group holding only the EMPTY
        // placeholder leaves its count at 0, and if a type appears twice the later group's count
        // wins.
        for (SearchGroupItem groupItem : _displatGroupItems) {
            if (groupItem.type == SearchGroupItem.GROUP_TYPE_MINE) {
                mine = " Mine: " + groupItem.items.size();
            } else if (groupItem.type == SearchGroupItem.GROUP_TYPE_FRIENDS) {
                boolean hasChildRec = false;
                if (groupItem.items.size() == 1 && groupItem.items.get(0).type == SearchChildItem.CHILD_TYPE_EMPTY) {
                    hasChildRec = true;
                }
                if (!hasChildRec) {
                    myFriend = " Friends: " + groupItem.items.size();
                }
            } else if (groupItem.type == SearchGroupItem.GROUP_TYPE_FRIENDS_OF_FRIENDS) {
                boolean hasChildRec = false;
                if (groupItem.items.size() == 1 && groupItem.items.get(0).type == SearchChildItem.CHILD_TYPE_EMPTY) {
                    hasChildRec = true;
                }
                if (!hasChildRec) {
                    fof = " FOF: " + groupItem.items.size();
                }
            } else if (groupItem.type == SearchGroupItem.GROUP_TYPE_NETWORK) {
                web = " Web: " + groupItem.items.size();
            }
        }

        // For example, 3 mine, a friends placeholder, 2 friends-of-friend and no web results give
        // " Mine: 3, Friends: 0, FOF: 2, Web: 0".
        String searchResults = "";
        if (mine != null) searchResults += mine + ",";
        if (myFriend != null) searchResults += myFriend + ",";
        if (fof != null) searchResults += fof + ",";
        if (web != null) searchResults += web;

        // A LinkedHashMap keeps the keys in insertion order for the analytics payload.
        LinkedHashMap<String,String> _data = new LinkedHashMap<String,String>();
        _data.put("Open From", openTrigger);
        _data.put("Search", category + ", " + address);
        _data.put("Results", searchResults );
        // The event name depends on whether openTrigger is "popular" and on the boolean returned
        // by addReturnUser. A true result picks the "2" variant and a false result picks the "1"
        // variant.
        if (openTrigger.equals("popular")) { // Popular searches
            if(HeroesPreferenceHelper.instance().addReturnUser()) {
                LogSender.sendAnalyticsJsonData("Search", "SearchPopular2", _data, false);
            } else {
                LogSender.sendAnalyticsJsonData("Search", "SearchPopular1", _data, false);
            }
        } else { //Manually
            if(HeroesPreferenceHelper.instance().addReturnUser()) {
                LogSender.sendAnalyticsJsonData("Search", "SearchManually2", _data, false);
            } else {
                LogSender.sendAnalyticsJsonData("Search", "SearchManually1", _data, false);
            }
        }

        // The progress bar is hidden before drawing, on both the success and error paths.
        mProgressBar.setVisibility(View.INVISIBLE);
        displaySearchResults(_displatGroupItems);
    }

    /**
     * nextInt(4) yields 0 to 3, so the result lies in the range 1 to 4 inclusive.
     */
    private int getRankValue () {
         Random rnd = new Random();
         int higher = 5;
         int lower = 1;

        return rnd.nextInt(higher - lower) + lower;
    }

    private void showSearchBusinessView(String businessId, boolean isFriend) {
    }


    private void showSearchBusinessView(BusinessData business, String categoryId) {
    }


    /**
     * Measures the view, sets its width to 1 and makes it visible, then grows the width to the
     * measured width over 500 ms. The last frame switches to WRAP_CONTENT. For example, with a
     * target of 400 px, a frame at 0.5 sets the width to 200.
     */
    public static void expand(final View v) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetWidth = v.getMeasuredWidth();

        v.getLayoutParams().width = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().width = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // animation duration in milliseconds
        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Shrinks the height from its last measured value to zero over 2000 ms, and hides the view
     * with GONE on the final frame. For example, with 300 px, a frame at 0.25 gives 300 - 75 =
     * 225.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        // animation duration in milliseconds
        a.setDuration(2000);
        v.startAnimation(a);
    }
}
