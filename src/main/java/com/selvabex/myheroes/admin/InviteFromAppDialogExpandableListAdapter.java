package com.selvabex.myheroes.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.util.FontUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Groups are the contact sources ("Recommended People", "From Address Book") and children their
 * contacts, one phone number each. A selected contact shows a check mark; the selection lives in
 * BaseContactItem.selected.
 */
public class InviteFromAppDialogExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> expandableListTitle;
	private LinkedHashMap<String, List<BaseContactItem>> expandableListDetail;

	/**
	 * Titles must be the keys of expandableListDetail; title i is group i.
	 */
	public InviteFromAppDialogExpandableListAdapter(Context context, List<String> expandableListTitle,
			LinkedHashMap<String, List<BaseContactItem>> expandableListDetail) {
		this.context = context;
		this.expandableListTitle = expandableListTitle;
		this.expandableListDetail = expandableListDetail;
	}

	/**
	 * Every selected contact of every group, in list order.
	 */
	public ArrayList<BaseContactItem> getSelectedContacts() {
		ArrayList<BaseContactItem> arr = new ArrayList<BaseContactItem>();
		for (String title : expandableListTitle) {
			for (BaseContactItem item : expandableListDetail.get(title)) {
				if (item.selected) {
					arr.add(item);
				}
			}
		}
		return arr;
	}

	@Override
	public Object getChild(int listPosition, int expandedListPosition) {
		return this.expandableListDetail.get(this.expandableListTitle.get(listPosition)).get(expandedListPosition);
	}

	@Override
	public long getChildId(int listPosition, int expandedListPosition) {
		return expandedListPosition;
	}

	@Override
	public View getChildView(int listPosition, final int expandedListPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		BaseContactItem item = (BaseContactItem) getChild(listPosition, expandedListPosition);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.invite_from_app_item, parent, false);

		TextView name = (TextView) view.findViewById(R.id.txtContactName);
		FontUtils.setFontForTextView(name, FontUtils.Font.ROBOTO_MEDIUM);
		name.setText(item.name);

		// The flattened items hold exactly one device contact, with its phone number.
		TextView phone = (TextView) view.findViewById(R.id.txtContactPhone);
		FontUtils.setFontForTextView(phone, FontUtils.Font.ROBOTO_REGULAR);
		phone.setText(item.getExtraIdArray().get(0).contactPhoneNumber);

		// INVISIBLE keeps the mark's space, so rows line up whether selected or not.
		ImageView check = (ImageView) view.findViewById(R.id.imgSelected);
		check.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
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
		// Must return true, or child taps never reach the dialog's selection toggle.
		return true;
	}
}
