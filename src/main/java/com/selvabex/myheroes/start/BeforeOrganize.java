/*
 * Onboarding screen that records step 4, shows a title built from the Count extra and moves on to
 * OrganizeBusinesses when the Done image or any part of the root layout is tapped. It also starts
 * loading all categories through the application object while it is shown.
 */
package com.selvabex.myheroes.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.FontUtils.Font;

public class BeforeOrganize extends Activity {

	private static final String TAG = "BeforeOrganize";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set the preference
		HeroesPreferenceHelper.instance().setPreference("step_page", 4);
		setContentView(R.layout.befor_organixe);

		Intent intent = getIntent();
		int count = intent.getIntExtra("Count", 0);
		TextView tv = (TextView)findViewById(R.id.textTitle);
		FontUtils.setFontForTextView(tv, Font.ROBOTO_REGULAR);
		
		String strMeatFormat = getResources().getString(R.string.befor_organize_page);
		// The count is turned into a string first, so the resource must use a string placeholder;
		// e.g. Count 12 fills it with "12", and a missing extra gives "0".
		String title = String.format(strMeatFormat, ""+ count);
		tv.setText(title);
		
		TextView tv1 = (TextView)findViewById(R.id.textTap);
		FontUtils.setFontForTextView(tv1, Font.ROBOTO_REGULAR);
	
		ImageView btnDone = (ImageView)findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToNextPage();
			}
		});

		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToNextPage();			
			}
		});
		
		HeroesApp.appseeSetScreen("Before Organize");
		HeroesApp.getInstance().getAllCategories();
	}
	
	
	private void goToNextPage(){
		Intent i = new Intent(BeforeOrganize.this, OrganizeBusinesses.class);
		// Clearing the task leaves OrganizeBusinesses alone on the back stack, so Back cannot
		// return here; finish() also ends this screen.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		finish();
	}
}
