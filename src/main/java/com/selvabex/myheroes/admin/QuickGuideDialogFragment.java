/*
 * Shows the help guide as a full-screen, untitled, white dialog holding an expandable list of
 * questions and answers. getData builds an ordered map from question title to a one-item list of
 * HTML-formatted answers; onCreateView turns its keys into the group titles and passes both, with
 * this fragment as the link listener, to QuickGuideExpandableListAdapter. The first group is a
 * blank-titled intro line that is expanded on open and does not close when tapped, while the other
 * groups toggle on tap. The link and long-click callbacks take no action.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.TextViewClickMovement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serves as the link listener for its own adapter, which is why it implements the click-movement
 * callbacks.
 */
public class QuickGuideDialogFragment extends DialogFragment
        implements TextViewClickMovement.OnTextViewClickMovementListener {

	/* The fragment argument representing the section number for a
	* fragment.*/
	private static final String ARG_SECTION_NUMBER = "section_number";

    ExpandableListView expandableListView;
    QuickGuideExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * Maps each group title to its child rows; each list built in getData holds one entry.
     */
    LinkedHashMap<String, List<Spanned>> expandableListDetail;

    public static QuickGuideDialogFragment newInstance(int sectionNumber) {
        QuickGuideDialogFragment fragment = new QuickGuideDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

    public QuickGuideDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog made by the superclass is dropped; a bare one is built and returned.
        super.onCreateDialog(savedInstanceState);

        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Placeholder content; the support DialogFragment later sets the view from onCreateView as
        // the dialog's content.
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // MATCH_PARENT in both directions makes the guide fill the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
                R.layout.quick_guide, container, false);
        ImageView closeImg = (ImageView) rootView.findViewById(R.id.imgClose);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        FontUtils.setFontForTextView(txtTitle, FontUtils.Font.ROBOTO_MEDIUM);

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        expandableListDetail = getData();
        // Copying keySet into a list fixes the group order to insertion order, since LinkedHashMap
        // iterates keys in put order; index 0 is the blank intro key.
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        expandableListAdapter = new QuickGuideExpandableListAdapter(getActivity(),
                expandableListTitle, expandableListDetail, QuickGuideDialogFragment.this);
        expandableListView.setAdapter(expandableListAdapter);
        HeroesApp.appseeSetScreen("Help");

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // The first group stays expanded; the others toggle normally.
                return groupPosition == 0;
            }
        });
        // Runs after setAdapter so that group 0 exists; the handler above then stops taps from
        // closing it.
        expandableListView.expandGroup(0);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Listener callback for a clicked link, given its text and type; the guide ignores it.
	 */
	@Override
	public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
	}

	/**
	 * Listener callback for a long press with the pressed text; also ignored.
	 */
	@Override
	public void onLongClick(String text) {
	}

	/**
	 * Returns eight groups in display order; the first key is a single space, so the intro row
	 * shows under an apparently empty header. Reusing a key in put would replace that group's rows
	 * while keeping its original position.
	 */
	private LinkedHashMap<String, List<Spanned>> getData() {
        LinkedHashMap<String, List<Spanned>> expandableListDetail = new LinkedHashMap<>();

        List<Spanned> row0 = new ArrayList<>();
        // Newline characters count as plain whitespace in HTML, so line breaks in these rows come
        // from br tags instead.
        row0.add(Html.fromHtml("\nProfessionals recommended by Friends\n"));

        List<Spanned> row1 = new ArrayList<>();
        // Each answer string is parsed as HTML, so the br tags make the blank lines between
        // numbered points.
        row1.add(Html.fromHtml("My Heroes:<br/><br/>" +
                "1. Maps and finds your own professionals.<br/><br/>" +
                "2. Brings you professionals your friends Used and Recommended by people you know<br/><br/>" +
                "3. Enriches the information you have on businesses and allows you to provide a review.<br/><br/>" +
                "My Heroes works best with a group of 3-6 people you trust.<br/><br/>" +
                "Checkout the list of people we recommend to start with"));

        List<Spanned> row2 = new ArrayList<>();
        row2.add(Html.fromHtml("There are a tons of online sites to find businesses . None are trusted and recommended by people you know.<br/><br/>" +
                "My heroes is the first app that brings results from the source you trust the most - Your own friends!<br/><br/>" +
                "Get the perfect search experience: results from friends, friends of friends and your local area."));

        List<Spanned> row3 = new ArrayList<>();
        row3.add(Html.fromHtml("In 'Friends' tab you can see friends who are in your group. You can also add more friends<br/>"));

        List<Spanned> row4 = new ArrayList<>();
        row4.add(Html.fromHtml("Users usually invite friends to increase their group.<br/>" +
                "You will be able to see your friends in 'Friends' tab.<br/>"));

        List<Spanned> row5 = new ArrayList<>();
        row5.add(Html.fromHtml("There are several reasons why users might not find someone who invited them:<br/>" +
                "1. A user from an old version of the app (when we were still in Beta version) invites a user of the new version. In that case there might " +
                "be a situation the new user does not see the user from the older version. We are aware of this situation and are working on fixing it<br/><br/>" +
                "2. The person who invited you is no longer active in our app.<br/><br/>" +
                "3. You logged in  with different phone number from the one you received the invite to<br/>"));

        List<Spanned> row6 = new ArrayList<>();
        row6.add(Html.fromHtml("Search for a professional you need > see who was recommended friends > contact the professional directly or ask for personal recommendation from your friend in our chat.<br/><br/>" +
                "The best way to start is to create a group of 5-7 people - that will ensure you have all the recommendations you need.<br/>"));

        List<Spanned> row7 = new ArrayList<>();
        row7.add(Html.fromHtml("Use our cool Chat feature to chat directly with us!<br/>"));

        // Insertion order here is the on-screen group order.
        expandableListDetail.put(" ", row0);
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
