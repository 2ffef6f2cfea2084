/*
 * Caches the views of one friend row, found once when the holder is created, so binding skips
 * repeated lookups.
 */
package com.selvabex.myheroes.friends;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.FontUtils;

public class RecyclerFriendItemViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout mMeDivider;
    public LinearLayout mMainLayout;
    public ImageView mChatIcon;
    public TextView mFriendName;
    public Button mBtnCount;
    public ImageView mImageUser;

    public RecyclerFriendItemViewHolder(View v) {
        super(v);

        mMeDivider = (LinearLayout) v.findViewById(R.id.meDivider);
        mMainLayout = (LinearLayout) v.findViewById(R.id.layoutMessage);
        mChatIcon = (ImageView) v.findViewById(R.id.imgChat);

        // Fonts are applied once here, so rebinding the holder to other friends keeps them without
        // setting them again.
        mFriendName = (TextView) v.findViewById(R.id.txtUserName);
        FontUtils.setFontForTextView(mFriendName, FontUtils.Font.ROBOTO_MEDIUM);

        // The count is shown on a Button, which also gets the medium font.
        mBtnCount = (Button) v.findViewById(R.id.btnCount);
        FontUtils.setFontForTextView(mBtnCount, FontUtils.Font.ROBOTO_MEDIUM);

        mImageUser = (ImageView) v.findViewById(R.id.imgUser);
    }
}
