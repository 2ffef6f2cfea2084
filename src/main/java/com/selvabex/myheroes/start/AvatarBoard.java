/*
 * Shows a focusable popup of ten avatar images and reports which one was tapped. goJoe inflates
 * the board, sizes and styles it for full-screen or inline use, routes the ten image taps to this
 * object's onClick and background taps to a plain dismiss, then shows it at the given screen
 * offset. onClick turns the tapped view's id into a number from 1 to 10, and closePopup hands that
 * number to the listener before dismissing. The popup field is shared by these methods, so
 * closePopup only works after goJoe has run, and each goJoe call replaces the previous popup
 * reference.
 */
package com.selvabex.myheroes.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;

public class AvatarBoard implements OnClickListener {
	
	private static final String TAG = "WelcomeAboard";
	private static final String REQUEST_TAG = "WelcomeAboard";
	Context mContext;
	PopupWindow popup;
	/**
	 * May be null; closePopup then only dismisses the board.
	 */
	private AvatarBoardIconListener mAvatarBoardIconListener;

	public interface AvatarBoardIconListener {
		public void onIconClick(int iconType);
	}
	
	public AvatarBoard(Context ctx, AvatarBoardIconListener avatarBoardIconListener) {
		mContext = ctx;
		mAvatarBoardIconListener = avatarBoardIconListener;
	}
	
	@SuppressLint("InflateParams")
	public void goJoe(View parent, int x, int y, boolean fullScreen) {

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		RelativeLayout viewGroup = null;
		// No parent is given, so the root's layout attributes are not resolved against one; the
		// popup sets its own size just below.
		View popUpView = layoutInflater.inflate(R.layout.avatar_board, viewGroup, false);

		// The 1x1 size is replaced by the width and height set next, and the last argument makes
		// the popup focusable so it takes key and touch focus while shown.
		popup = new PopupWindow(popUpView, 1, 1, true);
		
		popup.setWidth(LayoutParams.MATCH_PARENT);
		// Full-screen fills the parent's height; otherwise the board is only as tall as its
		// content.
		if(fullScreen)
			popup.setHeight(LayoutParams.MATCH_PARENT);
		else
			popup.setHeight(LayoutParams.WRAP_CONTENT);

		LinearLayout linearLayout = (LinearLayout) popUpView.findViewById(R.id.mainLayout);
		
		if(fullScreen)
			linearLayout.setBackgroundResource(R.color.avatar_border_background);
		else
			linearLayout.setBackgroundResource(android.R.color.transparent);
	
		// Inline mode drops the avatar row's margins; the cast requires that row's parent in the
		// layout to be a LinearLayout.
		if(!fullScreen){
			LinearLayout avatarLeyout = (LinearLayout) popUpView.findViewById(R.id.avatarLeyout);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatarLeyout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			avatarLeyout.setLayoutParams(params);
		}
		
		// A tap on the background closes the board without calling the listener, so the caller
		// keeps its current avatar.
		linearLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                popup.dismiss();;
            }
        });                
		
		ImageView iv = (ImageView) popUpView.findViewById(R.id.avatar1);
		iv.setOnClickListener(AvatarBoard.this);
		ImageView iv1 = (ImageView) popUpView.findViewById(R.id.avatar2);
		iv1.setOnClickListener(AvatarBoard.this);
		ImageView iv2 = (ImageView) popUpView.findViewById(R.id.avatar3);
		iv2.setOnClickListener(AvatarBoard.this);
		ImageView iv3 = (ImageView) popUpView.findViewById(R.id.avatar4);
		iv3.setOnClickListener(AvatarBoard.this);
		ImageView iv4 = (ImageView) popUpView.findViewById(R.id.avatar5);
		iv4.setOnClickListener(AvatarBoard.this);
		ImageView iv5 = (ImageView) popUpView.findViewById(R.id.avatar6);
		iv5.setOnClickListener(AvatarBoard.this);
		ImageView iv6 = (ImageView) popUpView.findViewById(R.id.avatar7);
		iv6.setOnClickListener(AvatarBoard.this);		
		ImageView iv7 = (ImageView) popUpView.findViewById(R.id.avatar8);
		iv7.setOnClickListener(AvatarBoard.this);		
		ImageView iv8 = (ImageView) popUpView.findViewById(R.id.avatar9);
		iv8.setOnClickListener(AvatarBoard.this);		
		ImageView iv9 = (ImageView) popUpView.findViewById(R.id.avatar10);
		iv9.setOnClickListener(AvatarBoard.this);		
		
		
		HeroesApp.appseeSetScreen("Avatar Board");
		// Here x and y are offsets on screen, not a size, because NO_GRAVITY places the popup
		// relative to the screen's top-left corner.
		popup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		
	}
	
	
	/**
	 * Ids map to 1 to 10 in layout order, e.g. avatar7 gives 7; any other id falls back to 1.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
            case R.id.avatar1:
            	closePopup(1);
            	break;
            case R.id.avatar2:
            	closePopup(2);
            	break;
            case R.id.avatar3:
            	closePopup(3);
            	break;
            case R.id.avatar4:
            	closePopup(4);
            	break;
            case R.id.avatar5:
            	closePopup(5);
            	break;
            case R.id.avatar6:
            	closePopup(6);
            	break;
            case R.id.avatar7:
            	closePopup(7);
            	break;
            case R.id.avatar8:
            	closePopup(8);
            	break;
            case R.id.avatar9:
            	closePopup(9);
            	break;
            case R.id.avatar10:
            	closePopup(10);
            	break;
            default:
            	closePopup(1);
                break;
        }	
	}
	
	
	/**
	 * The listener is told before the popup is dismissed.
	 */
	private void closePopup(int type){
		if(mAvatarBoardIconListener != null)
			mAvatarBoardIconListener.onIconClick(type);
		popup.dismiss();
	}
	
}
