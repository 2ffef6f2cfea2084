/*
 * Holds the invite row's views. It looks up the description text and the invite button once, sets
 * the description's font, and exposes both so that RecyclerSearchAdapter can attach the button's
 * click listener on each bind.
 */
package com.selvabex.myheroes.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.FontUtils;

public class RecyclerSearchInviteViewHolder extends RecyclerView.ViewHolder {
    public TextView mDescription;
    public Button   mInviteBtn;

    public RecyclerSearchInviteViewHolder(View view) {
        super(view);
        
        mDescription = (TextView) view.findViewById(R.id.textInvite);
        FontUtils.setFontForTextView(mDescription,FontUtils.Font.ROBOTO_REGULAR);
        mInviteBtn   = (Button) view.findViewById(R.id.btnInvite);
    }
}
