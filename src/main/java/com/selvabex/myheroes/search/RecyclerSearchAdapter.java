/*
 * Feeds a RecyclerView with a search screen built from one list of BasicSearchItem: position 0 is
 * a greeting header with a search box, position 4 is an invite row, and every other position shows
 * two category images with captions. onCreateViewHolder picks the layout and holder class from
 * getItemViewType, and onBindViewHolder fills it in and wires clicks back to MainActivity. Images
 * load through Picasso. A failed load sets an error flag on the list item and reports the category
 * to ApplicationManager, so later binds of that row load the bundled default image instead of the
 * URL.
 */
package com.selvabex.myheroes.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.util.FontUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and used by both onCreateViewHolder and
     * onBindViewHolder; they depend only on position, never on an item's contents.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_INVITE = 2;
    /**
     * Indexed directly by adapter position, so it must hold an entry for every row, including 0
     * and 4, which are never read as items; its size is the row count. DownloadCallback.onError
     * writes error flags into these entries.
     */
    private List<BasicSearchItem> mItemList;
    private Context mContext;
    /**
     * Created once in the constructor and shared as placeholder and error image by every network
     * Picasso request.
     */
    private Drawable drawablePlaceholde = null;
    private Drawable drawableError = null;

    public RecyclerSearchAdapter(List<BasicSearchItem> itemList, Context context) {
        this.mItemList = itemList;
        this.mContext  = context;
        drawablePlaceholde = ContextCompat.getDrawable(mContext, R.drawable.category_default_image_befor);
        drawableError = ContextCompat.getDrawable(mContext, R.drawable.default_catetory);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder  viewHolder;
        View view;
        
        // The title layout gets no ROBOTO_MEDIUM pass here; RecyclerSearchTitleViewHolder sets
        // fonts on its own text views.
        if (viewType == TYPE_TITLE) {
            view = LayoutInflater.from(context).inflate(R.layout.basic_search_title, parent, false);
            viewHolder = new RecyclerSearchTitleViewHolder(view);

        } else if (viewType == TYPE_INVITE) {
            view = LayoutInflater.from(context).inflate(R.layout.basic_search_invite, parent, false);
            // The cast assumes the root of the inflated layout is a ViewGroup, so that its
            // children can be given the font.
            FontUtils.setFontForChilds((ViewGroup) view, FontUtils.Font.ROBOTO_MEDIUM);
            viewHolder = new RecyclerSearchInviteViewHolder(view);

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.basic_search_item, parent, false);
            FontUtils.setFontForChilds((ViewGroup) view, FontUtils.Font.ROBOTO_MEDIUM);
            viewHolder = new RecyclerSearchItemViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String text;
        
        switch (getItemViewType(position)) {
        case TYPE_TITLE:
            RecyclerSearchTitleViewHolder searchTitleViewHolder = (RecyclerSearchTitleViewHolder) viewHolder;
            
            String strMeatFormat = mContext.getResources().getString(R.string.search_title_msg);
            // Greets the user by first name: "Ana Maria" splits to ["Ana", "Maria"] and gives
            // "Ana". A name made only of spaces splits to an empty array, so the else branch falls
            // back to the whole stored name.
            String[] nameArr = HeroesPreferenceHelper.instance().getUserName().split(" ");
			String fName;
			if(nameArr.length > 0){
				fName = nameArr[0];	
			}
			else{
				fName = HeroesPreferenceHelper.instance().getUserName();
			}
			
            text = String.format(strMeatFormat,fName);
            searchTitleViewHolder.mTextImage.setText(text);
            
            // Tapping the search box opens search with no category and the "manually" source. Like
            // every listener here it casts mContext, so the adapter must be built with a
            // MainActivity.
            searchTitleViewHolder.mSearchLayoutBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mContext).openSearchView("", "", "manually");
                }
            });
            
            break;
            
            case TYPE_INVITE:
                RecyclerSearchInviteViewHolder searchInviteViewHolder = (RecyclerSearchInviteViewHolder) viewHolder;
            
                searchInviteViewHolder.mInviteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) mContext).openAddHeroDialog();
                    }
                });
            
            break;

        case TYPE_ITEM:
            final RecyclerSearchItemViewHolder searchItemViewHolder = (RecyclerSearchItemViewHolder) viewHolder;
            // Reads the item at the raw adapter position, with no offset for the title row.
            final BasicSearchItem item = mItemList.get(position);
            CustomVolleyRequestQueue.getInstance().getImageLoader();
            
            //Left section
            searchItemViewHolder.mDescriptionLeft.setText(item.categoryNameLeft);
            searchItemViewHolder.mDescriptionRight.setText(item.categoryNameRight);
                        
            // The item is stored in the view's tag and read back at click time, so a recycled view
            // opens the category of the row it is currently bound to.
            searchItemViewHolder.mImageViewLeft.setTag(item);
            searchItemViewHolder.mImageViewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BasicSearchItem item = (BasicSearchItem) v.getTag();
                    ((MainActivity) mContext).openSearchView(item.categoryIdLeft, item.categoryNameLeft, "popular");
                }
            });
            
            // A URL equal to "A" hides the image with INVISIBLE, which keeps its space in the
            // layout.
            if(item.categoryImageUrlLeft.equals("A")){                
            	searchItemViewHolder.mImageViewLeft.setVisibility(View.INVISIBLE);                
            } else{ 	
            	searchItemViewHolder.mImageViewLeft.setVisibility(View.VISIBLE);
            	// Set by DownloadCallback after a failed load; such rows skip the network and load
            	// the bundled default directly.
            	if(item.imageUrlLeftError == 1){
            		Picasso.with(mContext)
            		.load(R.drawable.default_catetory)
            		.into(searchItemViewHolder.mImageViewLeft);
            	}
            	else{
            		// The callback records a failure against the left side of this position.
            		Picasso.with(mContext)
            		.load(item.categoryImageUrlLeft)
            		.placeholder(drawablePlaceholde)
            		.error(drawableError)
            		.into(searchItemViewHolder.mImageViewLeft,new DownloadCallback(position, true));
            	}            	
            }
            
            
            //Right section
            searchItemViewHolder.mImageViewRight.setTag(item);
            searchItemViewHolder.mImageViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BasicSearchItem item = (BasicSearchItem) v.getTag();
                    ((MainActivity) mContext).openSearchView(item.categoryIdRight,item.categoryNameRight, "popular");
                }
            });
            
            // Mirrors the left section, using the right URL, flag and ids and a callback built
            // with left set to false.
            if(item.categoryImageUrlRight.equals("A")){                
            	searchItemViewHolder.mImageViewRight.setVisibility(View.INVISIBLE);
            } else{  
            	searchItemViewHolder.mImageViewRight.setVisibility(View.VISIBLE);
            	if(item.imageUrlRightError == 1){
            		Picasso.with(mContext)
            		.load(R.drawable.default_catetory)
            		.into(searchItemViewHolder.mImageViewRight);
            	}
            	else{
	            	Picasso.with(mContext)
	            		.load(item.categoryImageUrlRight)		
	            		.placeholder(drawablePlaceholde)
	            		.error(drawableError)
	            		.into(searchItemViewHolder.mImageViewRight,new DownloadCallback(position, false));
            	}
            }
            
            break;

        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return (null != mItemList ? mItemList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Types are fixed by position: with six items, 0 is the title, 1 to 3 and 5 are item rows,
        // and 4 is the invite row. With fewer than five items no invite row appears.
        if (position == 0) {
            viewType = TYPE_TITLE;
        } else if (position == 4) {
            viewType = TYPE_INVITE;
        } else {
            viewType = TYPE_ITEM;
        }

        return viewType;
    }
    
    /**
     * Picasso callback for one image of one row; position and left say which item and which side
     * to mark when the load fails.
     */
    class DownloadCallback implements Callback {
    	int position;
    	boolean left;
    	
    	public DownloadCallback(int position, boolean left){
    		this.position = position;
    		this.left = left;
    	}
    	
        /**
         * A successful load needs no bookkeeping.
         */
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            // Flags the failed side so the next bind loads the default drawable, then reports that
            // side's category id to ApplicationManager with status 1. The current view keeps
            // showing the error drawable until it is bound again.
            BasicSearchItem item = mItemList.get(position);
            String categoryId;
            if(left){
            	mItemList.get(position).imageUrlLeftError = 1;
            	categoryId = item.categoryIdLeft;
            }
            else{
            	mItemList.get(position).imageUrlRightError = 1;
            	categoryId = item.categoryIdRight;
            }
            ApplicationManager.instance().setDefaultCategoriesImageDownloadStatus(categoryId, 1);
        }
    }
}
