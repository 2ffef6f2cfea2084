/*
 * Shows a full-screen, title-less white dialog where the user can send feedback by email or go
 * back. The send button opens an email chooser aimed at a fixed contact address with a preset
 * subject and an empty body. The back row just dismisses the dialog. The window is built in
 * onCreateDialog and then filled with the feedback layout that onCreateView returns, the same way
 * the about dialog works.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.FontUtils;

public class FeedbackDialogFragment extends DialogFragment {





    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Keeps sectionNumber in the arguments Bundle so that it survives fragment re-creation along
     * with the fragment.
     */
    public static FeedbackDialogFragment newInstance(int sectionNumber) {
        FeedbackDialogFragment fragment = new FeedbackDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to re-create the fragment, so any
     * input has to go through setArguments.
     */
    public FeedbackDialogFragment() {
    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Dialog mDialog = new Dialog(getActivity());
        // Must come before setContentView, because window features cannot be requested once
        // content exists.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(root);

        // A white background with MATCH_PARENT dimensions makes the dialog cover the whole screen.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);




        return mDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feedback, container, false);


        TextView tv = (TextView) rootView.findViewById(R.id.headerText);
        // Clears the header label so that this screen's shared header shows no title text.
        tv.setText("");


        LinearLayout goBack =  (LinearLayout) rootView.findViewById(R.id.backLayout);

        goBack.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });


        TextView text = (TextView) rootView.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(text, FontUtils.Font.ROBOTO_MEDIUM);


        TextView verText = (TextView) rootView.findViewById(R.id.versionText);
        verText.setText("Ver: " + CommonUtilities.getAppVersionName(getActivity()));


        Button btn = (Button) rootView.findViewById(R.id.btnSend);
        FontUtils.setFontForTextView(btn, FontUtils.Font.ROBOTO_MEDIUM);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SENDTO with a mailto URI limits the matching apps to email clients; the
                // address is the scheme-specific part.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto","contact@sample-app.example", null));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Heroes feedback");
                // The body starts empty for the user to write the feedback.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // createChooser makes the system ask which mail app to use every time, even when a
                // default is set.
                startActivity(Intent.createChooser(emailIntent, "Send email..."));

            }
        });

        // Passes the screen name "Feedback" to HeroesApp whenever the view is built.
        HeroesApp.appseeSetScreen("Feedback");
        return rootView;
    }






    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

    }




}
