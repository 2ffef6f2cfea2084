/*
 * Feeds an ExpandableListView from an ordered list of question titles and a map from each title to
 * its answer texts, looking up each group's children by its title. Every group and child row is
 * inflated afresh and convertView is not reused. Ids are plain positions, so hasStableIds returns
 * false. Each answer keeps its spans because the Spanned value goes straight into setText, and
 * every answer row gets the shared movement method.
 */
package com.selvabex.myheroes.admin;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.TextViewClickMovement;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Groups are the help questions and children their answers. Taps on links in an answer, and long
 * presses on it, go to the listener through TextViewClickMovement.
 */
public class QuickGuideExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> expandableListTitle;
	/**
	 * Every title in expandableListTitle must be a key here, or the lookups in getChild and
	 * getChildrenCount get null and throw.
	 */
	private LinkedHashMap<String, List<Spanned>> expandableListDetail;
	private TextViewClickMovement textViewClickMovement;

	/**
	 * Titles must be the keys of expandableListDetail; title i is group i.
	 */
	public QuickGuideExpandableListAdapter(Context context, List<String> expandableListTitle,
			LinkedHashMap<String, List<Spanned>> expandableListDetail,
			TextViewClickMovement.OnTextViewClickMovementListener listener) {
		this.context = context;
		this.expandableListTitle = expandableListTitle;
		this.expandableListDetail = expandableListDetail;
		// One movement method serves every answer row.
		this.textViewClickMovement = new TextViewClickMovement(listener, context);
	}

	@Override
	public Object getChild(int listPosition, int expandedListPosition) {
		// Goes from group index to title, then title to answer list, then child index into that
		// list; group 0, child 1 gives the second answer under the first title.
		return this.expandableListDetail.get(this.expandableListTitle.get(listPosition)).get(expandedListPosition);
	}

	@Override
	public long getChildId(int listPosition, int expandedListPosition) {
		// Child ids are unique only within a group: child 0 of every group gets id 0.
		return expandedListPosition;
	}

	@Override
	public View getChildView(int listPosition, final int expandedListPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Spanned expandedListText = (Spanned) getChild(listPosition, expandedListPosition);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent with attachToRoot false lets the row keep the layout params from its
		// XML root, while the list still adds the view itself.
		View view = inflater.inflate(R.layout.quick_guide_list_item, parent, false);

		TextView expandedListTextView = (TextView) view.findViewById(R.id.txtAnswer);
		FontUtils.setFontForTextView(expandedListTextView, FontUtils.Font.ROBOTO_REGULAR);
		expandedListTextView.setText(expandedListText);
		// The movement method is what routes touches on the text to TextViewClickMovement; without
		// it the spans would not receive clicks.
		expandedListTextView.setMovementMethod(textViewClickMovement);
		return view;
	}

	@Override
	public int getChildrenCount(int listPosition) {
		return this.expandableListDetail.get(this.expandableListTitle.get(listPosition)).size();
	}

	@Override
	public Object getGroup(int listPosition) {
		return this.expandableListTitle.get(listPosition);
	}

	@Override
	public int getGroupCount() {
		return this.expandableListTitle.size();
	}

	@Override
	public long getGroupId(int listPosition) {
		// Group ids are positions, so they change if the titles are reordered, which matches
		// hasStableIds returning false.
		return listPosition;
	}

	@Override
	public View getGroupView(int listPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String listTitle = (String) getGroup(listPosition);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout_ attributes on the XML root are ignored.
		View view = inflater.inflate(R.layout.businesses_list_group, null);

		TextView listTitleTextView = (TextView) view.findViewById(R.id.listTitle);
		FontUtils.setFontForTextView(listTitleTextView, FontUtils.Font.ROBOTO_MEDIUM);
		listTitleTextView.setText(listTitle);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int listPosition, int expandedListPosition) {
		// Returning true lets the list deliver clicks on answer rows.
		return true;
	}
}
