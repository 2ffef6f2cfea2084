/*
 * Caches the four views of a two-category row, a caption and a circular image for each side, so
 * RecyclerSearchAdapter can fill them on each bind without repeated lookups. No fonts are set
 * here; the adapter applies ROBOTO_MEDIUM to the whole inflated layout before it builds this
 * holder.
 */
package com.selvabex.myheroes.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.util.CircularImageView;

public class RecyclerSearchItemViewHolder extends RecyclerView.ViewHolder {

    public TextView mDescriptionLeft;
    public CircularImageView mImageViewLeft;
    public TextView mDescriptionRight;
    public CircularImageView mImageViewRight;

    public RecyclerSearchItemViewHolder(View view) {
        super(view);
        this.mDescriptionLeft  = (TextView) view.findViewById(R.id.descriptionLeft);
        this.mImageViewLeft    = (CircularImageView) view.findViewById(R.id.imgLeft);
        this.mDescriptionRight = (TextView) view.findViewById(R.id.descriptionRight);
        this.mImageViewRight   = (CircularImageView) view.findViewById(R.id.imgRight);
    }
}
