package com.selvabex.myheroes.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.tasks.ContactAddressTask;

import java.util.UUID;

/**
 * Launcher. Makes the device id once. During onboarding ("first_time") it sends the address book
 * and reopens the onboarding screen that "step_page" names; afterwards it loads the saved phone
 * book and opens MainActivity. Shows nothing and finishes at once.
 */
public class SplashScreen extends Activity {

	private static final String TAG = "SplashScreen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (HeroesPreferenceHelper.instance().getDeviceId() == null) {
			HeroesPreferenceHelper.instance().setPreference("deviceId", UUID.randomUUID().toString());
		}

		Intent intent;
		if (HeroesPreferenceHelper.instance().isFirstTimeUse()) {
			LogSender.sendAnalyticsEvent("First Use", LogSender.SCREEN_SplashScreenFirst, HeroesPreferenceHelper.instance().getUserData(), 0);
			HeroesApp.appseeSetScreen(LogSender.SCREEN_SplashScreenFirst);

			// Without READ_CONTACTS an empty book is sent, so registration can go on.
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
			new ContactAddressTask(getApplicationContext(), false,
					permissionCheck == PackageManager.PERMISSION_GRANTED).execute();

			switch (HeroesPreferenceHelper.instance().getStepPageUse()) {
				case 3:
					intent = new Intent(this, VerifyCode.class);
					break;
				case 4:
					intent = new Intent(this, BeforeOrganize.class);
					intent.putExtra("Count", ApplicationManager.instance().getAllMyBusinessCount());
					break;
				case 5:
					intent = new Intent(this, OrganizeBusinesses.class);
					break;
				default:
					intent = new Intent(this, EnterPhoneNumber.class);
					break;
			}
		} else {
			LogSender.sendAnalyticsEvent("App", LogSender.SCREEN_SplashScreenRegular, HeroesPreferenceHelper.instance().getUserData(), 0);
			HeroesApp.appseeSetScreen(LogSender.SCREEN_SplashScreenRegular);

			ApplicationManager.instance().praeperBookContact(this);
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
