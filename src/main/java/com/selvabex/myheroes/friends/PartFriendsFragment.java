/*
 * Shows the friends screen as a RecyclerView fed by RecyclerFriendsAdapter. The item list is
 * rebuilt from ApplicationManager and HeroesPreferenceHelper on every build: the user's own entry,
 * then a placeholder row, then the friend group, then phone-book contacts. onCreateView must run
 * before updateListDate, because the adapter is only created while the view is set up.
 */
package com.selvabex.myheroes.friends;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.FriendData;

import java.util.ArrayList;
import java.util.List;

public class PartFriendsFragment extends Fragment {
    public static final String ITEMS_COUNT_KEY = "PartFriendsFragment$ItemsCount";
    RecyclerFriendsAdapter recyclerAdapter;

    public PartFriendsFragment() {
        
    }

    /**
     * The count goes into the arguments bundle, which Android keeps when the fragment is
     * recreated.
     */
    public static PartFriendsFragment createInstance(int itemsCount) {
        PartFriendsFragment fragment = new PartFriendsFragment();

        Bundle args = new Bundle();
        args.putInt(ITEMS_COUNT_KEY, itemsCount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HeroesApp.appseeSetScreen("Friends View");
        // The layout's root view must itself be a RecyclerView for this cast to hold.
        RecyclerView recyclerView = (RecyclerView)inflater.inflate(R.layout.fragment_part_friends, container, false);
        setupRecyclerView(recyclerView);
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerAdapter = new RecyclerFriendsAdapter(createFriendsItemList(), getActivity());
        recyclerView.setAdapter(recyclerAdapter);
        // Removed rows animate out over 600 ms.
        recyclerView.getItemAnimator().setRemoveDuration(600);
    }

    public void updateListDate() {
        // Throws if called before onCreateView, because recyclerAdapter is still null then.
        recyclerAdapter.reloadData(createFriendsItemList());
    }
   
    // List order: own entry, search item, friends, then phone contacts
    private List<FriendData> createFriendsItemList(){

        ApplicationManager.instance().getAllDefaultCategories();
        List<FriendData> itemList = new ArrayList<FriendData>();

        FriendData myData = this.setMyData();
        itemList.add(myData);
        // An all-empty FriendData marked FRIENDS_STATE_EMPTY sits at index 1, right after the
        // user's own entry at index 0.
        FriendData searchItem = new FriendData("", "", "", 0);
        searchItem.state = FriendData.FRIENDS_STATE_EMPTY;
        itemList.add(searchItem);

        List<FriendData> friendList = ApplicationManager.instance().getFriendGroup(true);
        itemList.addAll(friendList);

        List<FriendData> phoneContacts = addContacts();
        itemList.addAll(phoneContacts);

        return itemList;
    }

    /**
     * Builds the user's own row labelled "Mine" and marked FRIENDS_STATE_ME, carrying the user's
     * business total and avatar name.
     */
    private FriendData setMyData(){
        String myUserId = HeroesPreferenceHelper.instance().getUserId();
        int myTotal = ApplicationManager.instance().getAllMyBusinessCount();
        FriendData myData = new FriendData(myUserId, "Mine", HeroesPreferenceHelper.instance().getUserPhone(),0);
        myData.state = FriendData.FRIENDS_STATE_ME;
        myData.totalBusinesses = myTotal;
        myData.friendAvatarName = HeroesPreferenceHelper.instance().getUserAvatarName();

        return myData;
    }

    public ArrayList<FriendData> addContacts() {
        return ApplicationManager.instance().getBookFriendContact();
    }
}
