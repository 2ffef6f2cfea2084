/*
 * Shows the same help questions and answers as an embedded fragment rather than a dialog, without
 * the blank intro group and without arrow indicators. getData builds an ordered map from question
 * to one HTML answer, and onCreateView turns its keys into group titles and hands both, with this
 * fragment as the link listener, to QuickGuideExpandableListAdapter. All groups start collapsed
 * and each tap toggles one group.
 */
package com.selvabex.myheroes.admin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.TextViewClickMovement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements the click-movement listener only so it can be handed to its adapter; both callbacks
 * are empty.
 */
public class QuickGuideFragment extends Fragment
        implements TextViewClickMovement.OnTextViewClickMovementListener {

    /* The fragment argument representing the section number for a
     * fragment.*/
    private static final String ARG_SECTION_NUMBER = "section_number";

    ExpandableListView expandableListView;
    QuickGuideExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    LinkedHashMap<String, List<Spanned>> expandableListDetail;

    /**
     * Stores the section number under the same argument key the dialog versions use.
     */
    public static QuickGuideFragment createInstance(int sectionNumber) {
        QuickGuideFragment fragment = new QuickGuideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public QuickGuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.quick_guide_fragment, container, false);
        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        FontUtils.setFontForTextView(txtTitle, FontUtils.Font.ROBOTO_LIGHT);

        // Build the map that associates headers with child items.
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        // A null indicator removes the expand and collapse arrows from the group headers.
        expandableListView.setGroupIndicator(null);
        expandableListDetail = getData();
        // LinkedHashMap keys come out in put order, so group i is the i-th put in getData; here
        // index 0 is How does it work?
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new QuickGuideExpandableListAdapter(getActivity(),
                expandableListTitle, expandableListDetail, QuickGuideFragment.this);
        expandableListView.setAdapter(expandableListAdapter);
        HeroesApp.appseeSetScreen("Help");

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the tap unhandled, so the list's default expand or
                // collapse runs for every group, including the first.
                return false;
            }
        });

        // The count is read once before the loop, and each index below it is collapsed so no group
        // starts open.
        for (int i = 0, count = expandableListAdapter.getGroupCount(); i < count; i++)
            expandableListView.collapseGroup(i);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Link clicks reported with their text and type are ignored.
     */
    @Override
    public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
    }

    /**
     * Long presses are ignored as well.
     */
    @Override
    public void onLongClick(String text) {
    }

    /**
     * Returns seven groups in display order, each mapped to a one-element list; a repeated key
     * would replace the earlier rows but keep its first position.
     */
    private LinkedHashMap<String, List<Spanned>> getData() {
        LinkedHashMap<String, List<Spanned>> expandableListDetail = new LinkedHashMap<>();

        List<Spanned> row1 = new ArrayList<>();
        // Only the br tags create line breaks once parsed, giving a blank line between the
        // numbered points.
        row1.add(Html.fromHtml("My Heroes:<br/><br/>" +
                "1. Maps and finds your own professionals.<br/><br/>" +
                "2. Brings you professionals your friends Used and Recommended by people you know<br/><br/>" +
                "3. Enriches the information you have on businesses and allows you to provide a review.<br/><br/>" +
                "My Heroes works best with a group of 3-6 people you trust.<br/><br/>" +
                "Checkout the list of people we recommend to start with"));

        List<Spanned> row2 = new ArrayList<>();
        row2.add(Html.fromHtml("1. There are a tons of online sites to find businesses . None are trusted and recommended by people you know.<br/><br/>" +
                "2. My heroes is the first app that brings results from the source you trust the most - Your own friends!<br/><br/>" +
                "3. Get the perfect search experience: results from friends, friends of friends and your local area."));

        List<Spanned> row3 = new ArrayList<>();
        row3.add(Html.fromHtml("In 'Friends' tab you can see friends who are in your group. You can also add more friends"));

        List<Spanned> row4 = new ArrayList<>();
        // The two sentences are joined by a plain space, so they render on one line unless the
        // view wraps them.
        row4.add(Html.fromHtml("Users usually invite friends to increase their group. " +
                "You will be able to see your friends in 'Friends' tab."));

        List<Spanned> row5 = new ArrayList<>();
        row5.add(Html.fromHtml("There are several reasons why users might not find someone who invited them:<br/><br/>" +
                "1. A user from an old version of the app (when we were still in Beta version) invites a user of the new version. In that case there might " +
                "be a situation the new user does not see the user from the older version. We are aware of this situation and are working on fixing it<br/><br/>" +
                "2. The person who invited you is no longer active in our app.<br/><br/>" +
                "3. You logged in  with different phone number from the one you received the invite to"));

        List<Spanned> row6 = new ArrayList<>();
        row6.add(Html.fromHtml("Search for a professional you need > see who was recommended friends > contact the professional directly or ask for personal recommendation from your friend in our chat.<br/><br/>" +
                "The best way to start is to create a group of 5-7 people - that will ensure you have all the recommendations you need."));

        List<Spanned> row7 = new ArrayList<>();
        row7.add(Html.fromHtml("Use our cool Chat feature to chat directly with us!"));

        // Put order sets the group order on screen; unlike the dialog version there is no
        // blank-titled intro entry.
        expandableListDetail.put("How does it work?", row1);
        expandableListDetail.put("Why is it better?", row2);
        expandableListDetail.put("How can I see my friends?", row3);
        expandableListDetail.put("Someone invited me?", row4);
        expandableListDetail.put("Why don't I see who invited me?", row5);
        expandableListDetail.put("What is the best way to use My Heroes?", row6);
        expandableListDetail.put("More Questions?", row7);

        return expandableListDetail;
    }
}
