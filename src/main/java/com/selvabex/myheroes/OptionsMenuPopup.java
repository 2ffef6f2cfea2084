package com.selvabex.myheroes;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvabex.myheroes.database.MenuData;
import com.selvabex.myheroes.util.FontUtils;

import java.util.List;

/**
 * Shows a list of MenuData in a PopupWindow, reports the tapped row index to the listener, then
 * dismisses itself.
 */
public class OptionsMenuPopup {
    Context mContext;
    /**
     * Estimated popup width in pixels, used only to place it left of the anchor's right edge; the
     * popup itself is WRAP_CONTENT, so its real width may differ.
     */
    int popupWidthSize = 300;
    private BaseMenuPositionClickListener baseMenuPositionClickListener;


    public OptionsMenuPopup(Context context, BaseMenuPositionClickListener baseMenuPositionClickListener) {
        this.mContext = context;
        this.baseMenuPositionClickListener = baseMenuPositionClickListener;
    }

    /**
     * x comes from the anchor: right edge minus 300 minus right padding, e.g. right 1080 and
     * padding 16 give 764; y is fixed at 80 pixels.
     */
    public void openMenu(View v, int mtop, int mleft, List<MenuData> menuDataList) {
        //Open popup window
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popUpView = inflater.inflate(R.layout.option_menu, null, false);
        final PopupWindow popup = new PopupWindow(popUpView, 1, 1, true);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // platform versions.
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.setContentView(popUpView);
        popup.setAnimationStyle(android.R.anim.slide_in_left);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        ListView menuList = (ListView) popUpView.findViewById(R.id.menuList);
        menuList.setDividerHeight(0);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss and gets the index into menuDataList.
                baseMenuPositionClickListener.onMenuPositionClick(position);
                popup.dismiss();
            }
        });
        MenuAdapter menuAdapter = new MenuAdapter(mContext, menuDataList);
        menuList.setAdapter(menuAdapter);

        LinearLayout bgScreenLayout = (LinearLayout) popUpView.findViewById(R.id.popupLayout);
        int startX = v.getRight() - popupWidthSize - v.getPaddingRight();
        popup.showAtLocation(v, Gravity.NO_GRAVITY, startX, 80);
    }

    class MenuAdapter extends ArrayAdapter<MenuData> {
        public MenuAdapter(Context context, List<MenuData> menuDataList) {
            super(context, R.layout.menu_list_item, menuDataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, without reusing convertView, so the font is
            // applied each time.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View child = inflater.inflate(R.layout.menu_list_item, parent, false);
            FontUtils.setFontForChilds((ViewGroup) child, FontUtils.Font.ROBOTO_MEDIUM);
            MenuData menuData = getItem(position);
            TextView menuTextView = (TextView) child.findViewById(R.id.name);
            menuTextView.setText(menuData.action);

            Button counter = (Button) child.findViewById(R.id.counter);
            // Counters of zero or below are hidden with INVISIBLE, so the row keeps the counter's
            // space.
            if (menuData.counter < 1) {
                counter.setVisibility(View.INVISIBLE);
            } else {
                counter.setVisibility(View.VISIBLE);
                counter.setText("" + menuData.counter);
            }
            return child;
        }
    }
}
