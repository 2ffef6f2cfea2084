/*
 * Holds the views of one contact row in the friends list. They are looked up once per holder, so
 * binding does not search the layout again, and fonts are set when the holder is created.
 */
package com.selvabex.myheroes.friends;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.util.CircularImageView;
import com.selvabex.myheroes.util.FontUtils;

public class RecyclerFriendContactViewHolder extends RecyclerView.ViewHolder {
    public CircularImageView mUserIcon;
    public LinearLayout mMeDivider;
    public LinearLayout mMainLayout;
    public ImageView mAddIcon;
    public TextView mTextInvited;
    public TextView mFriendName;

    /**
     * Package-private and unset here; code in the same package fills them.
     */
    FriendData friendData;
    int position;
    
    
    public RecyclerFriendContactViewHolder(View v) {
        super(v);

        mUserIcon = (CircularImageView) v.findViewById(R.id.imgUser);
        mMeDivider = (LinearLayout) v.findViewById(R.id.meDivider);
        mMainLayout = (LinearLayout) v.findViewById(R.id.layoutMessage);
        mAddIcon = (ImageView) v.findViewById(R.id.imgAdd);
        // The add icon carries its holder as a tag, so a click listener can get back to the row's
        // friendData and position.
        mAddIcon.setTag(this);
        mTextInvited = (TextView) v.findViewById(R.id.textInvited);
        FontUtils.setFontForTextView(mTextInvited, FontUtils.Font.ROBOTO_MEDIUM);

        mFriendName = (TextView) v.findViewById(R.id.txtUserName);
        FontUtils.setFontForTextView(mFriendName, FontUtils.Font.ROBOTO_MEDIUM);
    }
}
