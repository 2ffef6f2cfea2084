/*
 * Shows a full-screen, untitled, white popup in one of two forms chosen by the int passed to
 * newInstance: an exit confirmation with stay and leave buttons, or a code message with a single
 * OK button. newInstance stores the choice in the arguments, onCreateDialog builds the bare
 * window, and onCreateView inflates the matching layout and wires its buttons. Every button
 * dismisses the popup; leave also asks MainActivity to exit the app first.
 */
package com.selvabex.myheroes.admin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.FontUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class PopupDialogFragment extends DialogFragment {
    /* The fragment argument representing the section number for a
    * fragment.*/
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Selects the exit confirmation; this is also the default when the argument is missing.
     */
    public static final int ARG_EXIT_APP = 1;
    /**
     * Selects the code message layout; onCreateView treats any value other than ARG_EXIT_APP the
     * same way, so 2, 0 or 7 all show it.
     */
    public static final int ARG_WRONG_CODE = 2;

    ExpandableListView expandableListView;
    QuickGuideExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    LinkedHashMap<String, List<Spanned>> expandableListDetail;

    public static PopupDialogFragment newInstance(int sectionNumber) {
        PopupDialogFragment fragment = new PopupDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PopupDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog built by the superclass is discarded; the one created below is returned
        // instead.
        super.onCreateDialog(savedInstanceState);

        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This placeholder content is replaced by the view returned from onCreateView, which the
        // support DialogFragment installs into the dialog later.
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // MATCH_PARENT in both directions makes the popup cover the whole screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;
        // Example: newInstance(2) stores 2, so this reads 2 and the else branch inflates the code
        // popup; a missing key yields 1 and the exit popup.
        final int viewType = getArguments().getInt(ARG_SECTION_NUMBER, 1);
        if (viewType == ARG_EXIT_APP) {
            rootView = inflater.inflate(
                    R.layout.exit_popup, container, false);

            TextView txtTitle = (TextView) rootView.findViewById(R.id.txtMessage1);
            FontUtils.setFontForTextView(txtTitle, FontUtils.Font.ROBOTO_MEDIUM);
            Button btnStay = (Button) rootView.findViewById(R.id.btnStay);
            FontUtils.setFontForTextView(btnStay, FontUtils.Font.ROBOTO_MEDIUM);
            btnStay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button btnLeave = (Button) rootView.findViewById(R.id.btnLeave);
            FontUtils.setFontForTextView(btnLeave, FontUtils.Font.ROBOTO_REGULAR);
            // Leave calls MainActivity.exitFromApp before dismissing, so the host must be
            // MainActivity or the cast throws.
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).exitFromApp();
                    dismiss();
                }
            });
        } else {
            rootView = inflater.inflate(
                    R.layout.code_popup, container, false);

            TextView txtTitle = (TextView) rootView.findViewById(R.id.txtMessage1);
            FontUtils.setFontForTextView(txtTitle, FontUtils.Font.ROBOTO_MEDIUM);
            TextView txtMsg = (TextView) rootView.findViewById(R.id.txtMessage2);
            FontUtils.setFontForTextView(txtMsg, FontUtils.Font.ROBOTO_REGULAR);

            Button btnStay = (Button) rootView.findViewById(R.id.btnOk);
            FontUtils.setFontForTextView(btnStay, FontUtils.Font.ROBOTO_MEDIUM);
            btnStay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return rootView;
    }
}
