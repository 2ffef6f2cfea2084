/*
 * Shows a popup with a thank-you message that names a friend, using a heart image and text when
 * the type is PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART and a thumbs-up image and text otherwise.
 * The constructor only stores the context, name and type. goJoe then builds, fills, logs and shows
 * the popup. closePopup depends on goJoe having created popup first.
 */
package com.selvabex.myheroes.admin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.util.FontUtils;

import java.util.LinkedHashMap;

public class ThankYou {
    private static final String TAG = "ThankYou";
    String userName = "";
    Context mContext;
    PopupWindow popup;
    /**
     * Only NOTIFICATION_TYPE_THANK_YOU_HEART picks the heart branch in goJoe; every other value,
     * whatever it is, gets the thumbs-up image and text.
     */
    int thanksType;

    public ThankYou(Context ctx, String userName, int thanksType){
        mContext = ctx;
        this.userName = userName;
        this.thanksType = thanksType;
    }

    public void goJoe(View parent, int w, int h){
        View popUpView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.thank_you, null, false);

        // Passing true for focusable lets the popup take focus, so it receives key events such as
        // back while shown.
        popup = new PopupWindow(popUpView, w, h,true);
        popup.setContentView(popUpView);

        LinearLayout goBack = (LinearLayout) popUpView.findViewById(R.id.backLayout);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        // A tap on the popup's own content view also closes it, so tapping outside the back layout
        // dismisses too; child views with their own click listeners still handle their taps first.
        popUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        TextView textTitle = (TextView) popUpView.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);

        ImageView iv = (ImageView) popUpView.findViewById(R.id.imgThanks);
        if (thanksType == PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART) {
            iv.setImageResource(R.drawable.icons_like);
            String strMeatFormat = mContext.getResources().getString(R.string.thank_you_heart);
            String title = String.format(strMeatFormat, userName);
            textTitle.setText(title);
        } else {
            iv.setImageResource(R.drawable.icons_thumsup);
            String strMeatFormat = mContext.getResources().getString(R.string.thank_you_thumbs);
            String title = String.format(strMeatFormat, userName);
            textTitle.setText(title);
        }

        // LinkedHashMap keeps insertion order, so the analytics payload always lists User before
        // Friend name.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("User", HeroesPreferenceHelper.instance().getUserData());
        data.put("Friend name", userName);
        LogSender.sendAnalyticsJsonData("Notification", "ThanksOpen", data, false);

        HeroesApp.appseeSetScreen("Thank You");
        // parent only supplies the window to attach to; with Gravity.CENTER_HORIZONTAL and zero
        // offsets the popup is centered across that window.
        popup.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * popup is null until goJoe runs, and only the listeners set in goJoe call this.
     */
    private void closePopup(){
        popup.dismiss();
    }
}
