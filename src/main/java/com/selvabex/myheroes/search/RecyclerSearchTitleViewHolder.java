/*
 * Holds the header row's views: it finds the message text, the title texts and the search box
 * layout, and sets fonts on the texts once at creation. The adapter writes the greeting into
 * mTextImage and attaches the search box click listener on each bind.
 */
package com.selvabex.myheroes.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.FontUtils;

public class RecyclerSearchTitleViewHolder extends RecyclerView.ViewHolder {
	public TextView mTextImage;
	public TextView mTextTitle;
    public RelativeLayout mSearchLayoutBox;

    public RecyclerSearchTitleViewHolder(View view) {
        super(view);
        
        mTextImage = (TextView) view.findViewById(R.id.textMessage);
        FontUtils.setFontForTextView(mTextImage,FontUtils.Font.ROBOTO_LIGHT);
        mTextTitle = (TextView) view.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(mTextTitle,FontUtils.Font.ROBOTO_REGULAR);
        
        // This text view is only styled here and is not kept in a field, so the adapter cannot
        // reach it through the holder.
        TextView textTitleSearch = (TextView) view.findViewById(R.id.textTitleSearch);
        FontUtils.setFontForTextView(textTitleSearch,FontUtils.Font.ROBOTO_REGULAR);
        
        mSearchLayoutBox = (RelativeLayout) view.findViewById(R.id.searchLayoutBox);
    }    
}
