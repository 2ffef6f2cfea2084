/*
 * Builds and shows a one-button message dialog from the viva_message layout, setting fonts, an
 * optional title, the body text and the button label. Pressing the button either hands the dialog
 * and the caller's action code to a NoticeDialogListener or, with no listener, just dismisses it.
 */
package com.selvabex.myheroes.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.R;

public class AlertDialogManager {

    /**
     * title is a string resource id, or -1 to hide the title area. action is passed back unchanged
     * so one listener can tell several dialogs apart.
     */
    public static void showVivaVoceMessage(Context context, int title, String scontent, String strButton, NoticeDialogListener listener, final int action){
        final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(null);
        LayoutInflater controlInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewControl = controlInflater.inflate(R.layout.viva_message, null);

        // Sets a light font on every child first; the title and body then get their own fonts over
        // it.
        FontUtils.setFontForChilds((ViewGroup)viewControl, FontUtils.Font.ROBOTO_LIGHT);

        dialog.setContentView(viewControl);
        // The layout offers two header forms: seedTitle is hidden when there is no title, and
        // tmpView is hidden when a title is shown.
        if (title == -1) {
            RelativeLayout rl = (RelativeLayout) dialog.findViewById((R.id.seedTitle));
            rl.setVisibility(View.GONE);
        }
        else {

            LinearLayout ll = (LinearLayout) dialog.findViewById((R.id.tmpView));
            ll.setVisibility(View.GONE);

            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            FontUtils.setFontForTextView(txtTitle, FontUtils.Font.GOCHI_HAND_REGULAR);

            txtTitle.setText(title);
        }
        TextView dialogTextbody = (TextView) dialog.findViewById(R.id.seedText);

        FontUtils.setFontForTextView(dialogTextbody, FontUtils.Font.ROBOTO_LIGHT);

        dialogTextbody.setText(scontent);

        Button dialogButtonApprove = (Button) dialog.findViewById(R.id.btnApprove);
        dialogButtonApprove.setText(strButton);
        dialogButtonApprove.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                // With a listener the dialog stays open here; the listener gets the dialog and
                // must dismiss it itself. The bundle argument is always null from this call.
                if (listener != null) {
                    listener.onDialogPositiveClick(null, dialog, action);
                }
                else
                    dialog.dismiss();
            }
        });
        dialog.show();
    }


    public interface NoticeDialogListener {
        public void onDialogPositiveClick(Bundle bundle, DialogInterface dialog, int flag);
        public void onDialogNegativeClick(DialogInterface dialog, int flag);
    }
}
