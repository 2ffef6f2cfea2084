/*
 * Shows a full-screen, title-less white dialog that describes the app. The dialog also holds a
 * back row that closes it, formatted section text, tappable privacy and terms links, and the
 * installed version name. onCreateDialog builds the bare window first, with an empty placeholder
 * root. The view that onCreateView inflates from the about layout then becomes the dialog's
 * content. FontUtils sets the typefaces and CommonUtilities supplies the version string, and
 * nothing here keeps state between calls.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

public class AboutDialogFragment extends DialogFragment {



    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stores sectionNumber in the arguments Bundle, which the framework keeps and restores with
     * the fragment when it is re-created, unlike constructor parameters.
     */
    public static AboutDialogFragment newInstance(int sectionNumber) {
        AboutDialogFragment fragment = new AboutDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment after a
     * configuration change or process restart, so any input must travel through setArguments.
     */
    public AboutDialogFragment() {
    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Placeholder root so the dialog has content when it is created; DialogFragment later sets
        // the view returned by onCreateView as the dialog's content.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Dialog mDialog = new Dialog(getActivity());
        // Window features must be requested before setContentView; Android throws if a feature is
        // requested after content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(root);

        // A white background plus a MATCH_PARENT width and height make the dialog fill the screen
        // like a normal page instead of a floating box.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);




        return mDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // passing true would add it twice.
        View rootView = inflater.inflate(R.layout.about, container, false);


        TextView tv = (TextView) rootView.findViewById(R.id.headerText);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
        // The header label is set in code, so any text the layout gives it is replaced on every
        // creation.
        tv.setText("About");



        LinearLayout goBack =  (LinearLayout) rootView.findViewById(R.id.backLayout);

        // The back row in the header only dismisses the dialog, leaving whatever screen was
        // beneath it.
        goBack.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });


        TextView text = (TextView) rootView.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(text, FontUtils.Font.ROBOTO_MEDIUM);

        TextView aboutTxt = (TextView) rootView.findViewById(R.id.aboutText);
        FontUtils.setFontForTextView(aboutTxt, FontUtils.Font.ROBOTO_REGULAR);

        // Html.fromHtml turns the b and br tags into styled spans and line breaks. A literal
        // ampersand has to be written as "&amp;" to show up.
        Spanned formatText = Html.fromHtml("<b>What is Heroes?</b><br />" +
                "My Heroes is a social app that allows you to find local businesses through \"The wisdom of your Friends\"<br /><br />" +

                "<b>Who are Heroes?</b><br />" +
                "Top rated Professional &amp; Businesses who were recommend by your friends!<br /><br />" +

                "<b>How does it work?</b><br />" +
                "The app has a smart technology that automatically - Finds, Catalogs &amp; Organizes Local Businesses you and your friends already use.<br /><br />" +

                "<b>Search:</b><br />" +
                "Any time you will look for local business or local service provider the app will show you immediately recommended businesses which your friends use and recommend<br /><br />"+

                "<b>Help your friends:</b><br />" +
                "When your friends will need recommendation about local business you will have the chance to help them by sharing your Recommendations.<br /><br />"+

                "<b>How can I get the best results?</b><br />" +
                "My Heroes work better when you have at least 4 friends to share with,<br />" +
                "Start with inviting the people you trust the most.<br/><br/>"+
                "<b>Foursquare:</b><br />" +
                "This [application/service] uses the Foursquare® application programming interface but is not endorsed or certified by Foursquare Labs, Inc. All of the Foursquare® logos (including all badges) and trademarks displayed on this [application/service] are the property of Foursquare Labs, Inc."
        );



        aboutTxt.setText(formatText);


        TextView privacyText = (TextView) rootView.findViewById(R.id.txtPrivacy);
        FontUtils.setFontForTextView(privacyText, FontUtils.Font.ROBOTO_REGULAR);
        // fromHtml turns the anchor into a URLSpan, which shows as a link but does not react to
        // taps by itself.
        privacyText.setText(Html.fromHtml(
                "<a href=\"http://www.sample-app.example/#!privacy/mib1m\">Privacy Policy</a> "));
        // LinkMovementMethod passes taps on the link span to the span, which opens the URL;
        // without it the text stays inert.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tocText = (TextView) rootView.findViewById(R.id.txtToc);
        FontUtils.setFontForTextView(tocText, FontUtils.Font.ROBOTO_REGULAR);
        tocText.setText(Html.fromHtml(
                "<a href=\"http://www.sample-app.example/#!tos-1/o219p\">Terms of Use</a> "));
        tocText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView verText = (TextView) rootView.findViewById(R.id.versionText);
        // When getAppVersionName returns "2.1", for example, the label reads "Ver: 2.1".
        verText.setText("Ver: " + CommonUtilities.getAppVersionName(getActivity()));

        // Passes the screen name "About" to HeroesApp each time the view is built, including on
        // re-creation.
        HeroesApp.appseeSetScreen("About");




        return rootView;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

    }




}
