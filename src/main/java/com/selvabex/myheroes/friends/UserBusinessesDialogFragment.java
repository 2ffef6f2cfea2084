/*
 * Shows one user's profile as a dialog: name, avatar and the categories and businesses
 * ApplicationManager returns for that user id, passed in through the fragment arguments. When the
 * user has none, an empty-state panel with an add-hero button is shown instead. When the viewed
 * user is the logged-in one, an avatar picker (AvatarBoard) is offered. The picker calls back
 * onIconClick, which stores the chosen avatar in preferences, redraws the image and sends the new
 * type through HeroesApp.
 */
package com.selvabex.myheroes.friends;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.BaseDialogFragment;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.UserCategoryItem;
import com.selvabex.myheroes.start.AvatarBoard;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

import java.util.List;

public class UserBusinessesDialogFragment extends BaseDialogFragment implements AvatarBoard.AvatarBoardIconListener {

	private final static String TAG = "UserBusinessesDialogFragment";

	ExpandableListView mExpandableListView;
    BusinessesExpandableListAdapter mBusinessesExpandableListAdapter;

	private String viewUserName;
	private String viewUserId;
	private String viewUserAvatarName;
	private ImageView imgUser;

	/**
	 * The bundle should carry "viewUserName", "viewUserId" and "viewUserAvatar", the keys read in
	 * onCreateView.
	 */
	public static UserBusinessesDialogFragment newInstance(Bundle args) {
	    
    	UserBusinessesDialogFragment f = new UserBusinessesDialogFragment();
        f.setArguments(args);
        return f;
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.user_all_businesses, container, false);

		Bundle b = getArguments();
		// Without arguments the fields stay null, and viewUserId.equals below then throws, so the
		// "viewUserId" argument is required.
		if (b != null) {
			viewUserName = b.getString("viewUserName", null);
			viewUserId = b.getString("viewUserId", null);
			viewUserAvatarName = b.getString("viewUserAvatar", null);
		}

		TextView tv = (TextView)rootView.findViewById(R.id.headerText);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
		tv.setText(viewUserName);

        LinearLayout goBack = (LinearLayout)rootView.findViewById(R.id.backLayout);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity)getActivity()).onFinishDialogFragment("FrindsList");
				dismiss();
			}
		});

		ImageView imgChange = (ImageView) rootView.findViewById(R.id.imgChange);
		// only the current user may change the avatar
		if(viewUserId.equals(HeroesPreferenceHelper.instance().getUserId())) {
			imgChange.setVisibility(View.VISIBLE);
			imgChange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Point size = new Point();
					Display display = getActivity().getWindowManager().getDefaultDisplay();
					display.getSize(size);
					int[] location = new int[2];
					// The tapped icon's on-screen position is handed to AvatarBoard as the
					// picker's anchor; the choice comes back through onIconClick.
					v.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];

					new AvatarBoard(getActivity(), UserBusinessesDialogFragment.this).goJoe(v, x, y, true);
				}
			});
		}else{
			imgChange.setVisibility(View.INVISIBLE);
		}

		tv = (TextView)rootView.findViewById(R.id.userName);
		FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_MEDIUM);
		tv.setText(viewUserName);
		imgUser = (ImageView)rootView.findViewById(R.id.imgUser);

		// The same avatar lookup as the list, but at "100x100" for the profile header.
		int resId = CommonUtilities.getAvatarResource(getActivity(), viewUserAvatarName, "100x100");
		imgUser.setImageResource(resId);

		// The returned list must be non-null, since its size decides between the business list and
		// the empty state.
		List<UserCategoryItem> groupItems = ApplicationManager.instance().getSevenCategoryById(viewUserId);

		LinearLayout extraLayoutBusinesses = (LinearLayout)rootView.findViewById(R.id.extraLayoutBusinesses);
		LinearLayout extraLayoutEmpty = (LinearLayout)rootView.findViewById(R.id.extraLayoutEmpty);

		if(groupItems.size() > 0) {
			extraLayoutBusinesses.setVisibility(View.VISIBLE);
			extraLayoutEmpty.setVisibility(View.GONE);
			mExpandableListView = (ExpandableListView)rootView.findViewById(R.id.allBusinessesList);
			mExpandableListView.setChildIndicator(null);
			mExpandableListView.setGroupIndicator(null);
			// Returning true consumes child clicks, so tapping a business does nothing here.
			mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					return true;
				}
			});

			// Returning true consumes group clicks, which stops groups from collapsing once
			// expanded below.
			mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});

			// The adapter is told whether these are the viewer's own businesses.
			boolean my = viewUserId.equals(HeroesPreferenceHelper.instance().getUserId());

			mBusinessesExpandableListAdapter = new BusinessesExpandableListAdapter(getActivity(), groupItems, viewUserName, viewUserId, my);
			mExpandableListView.setAdapter(mBusinessesExpandableListAdapter);

			// Every group is expanded up front because the group click listener blocks the user
			// from doing it.
			int count = mBusinessesExpandableListAdapter.getGroupCount();
			for (int position = 0; position < count; position++)
				mExpandableListView.expandGroup(position);

		}else{

			extraLayoutBusinesses.setVisibility(View.GONE);
			extraLayoutEmpty.setVisibility(View.VISIBLE);

			TextView textView = (TextView)rootView.findViewById(R.id.textLonly);
			FontUtils.setFontForTextView(textView, FontUtils.Font.ROBOTO_REGULAR);

			// The empty state asks the activity to open the add-hero dialog.
			Button button = (Button)rootView.findViewById(R.id.btnAddHero);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					((MainActivity)getActivity()).openAddHeroDialog();
				}
			});
		}
		// The screen name "Friend Businesses" is reported through HeroesApp.
		HeroesApp.getInstance().appseeSetScreen("Friend Businesses");
		return rootView;
	}

	private void getAllUserBusinesses(String friendId) {
	}

	/**
	 * Called by AvatarBoard with the chosen avatar index; imgUser is set in onCreateView, so this
	 * must come after the view is created.
	 */
	@Override
	public void onIconClick(int index) {

		// Both the index and its resource name are saved, and the name is then read back from
		// preferences so the header shows what was stored.
		HeroesPreferenceHelper.instance().setPreference("userAvatarType", index);
		HeroesPreferenceHelper.instance().setPreference("userAvatarName", CommonUtilities.getUserAvatarResourceString(index));

		viewUserAvatarName = HeroesPreferenceHelper.instance().getUserAvatarName();
		int resId = CommonUtilities.getAvatarResource(getActivity(), viewUserAvatarName, "100x100");
		imgUser.setImageResource(resId);
		// The avatar type sent is the one read back from preferences, matching what was just
		// saved.
		HeroesApp.getInstance().sendUserAvatarType(HeroesPreferenceHelper.instance().getUserAvatarType());
	}

}
