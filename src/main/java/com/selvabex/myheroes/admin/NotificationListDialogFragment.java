/*
 * Shows a dialog listing the notifications returned by ApplicationManager.getAllUnreadNotification
 * and lets the user open them one at a time. onCreateView fills the adapter and wires both the
 * back row, which dismisses, and the item click handler. A tap on an unread item clears its flag
 * locally and through ApplicationManager, hands the item to MainActivity and removes it from the
 * list. setCurrentView then swaps between the list and the empty placeholder, so it needs
 * listView, emptyLayout and the adapter all assigned first.
 */
package com.selvabex.myheroes.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.BaseDialogFragment;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.util.FontUtils;

import java.util.List;

public class NotificationListDialogFragment extends BaseDialogFragment {

    private static final String TAG = "NotificationListDialogFragment";
    ListView listView;
    LinearLayout emptyLayout;
    NotificationListAdapter notificationListAdapter;

    public static NotificationListDialogFragment newInstance(Bundle args) {
        NotificationListDialogFragment fragment = new NotificationListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.notification_list, container, false);

        TextView tv = (TextView) rootView.findViewById(R.id.headerText);
        FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
        tv.setText("Notifications");

        LinearLayout goBack = (LinearLayout) rootView.findViewById(R.id.backLayout);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.notificationListView);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
        // The adapter wraps this list, so removals through the adapter act on it.
        List<PushItem> notificationList = ApplicationManager.instance().getAllUnreadNotification();
        notificationListAdapter = new NotificationListAdapter(getActivity(), notificationList);
        listView.setAdapter(notificationListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PushItem pushItem = (PushItem) parent.getItemAtPosition(position);
                // Items whose flag is already 0 are ignored, so each item is handled at most once
                // while the dialog is open.
                if(pushItem.messageUnread == 1){
                    pushItem.messageUnread = 0;
                    ApplicationManager.instance().updateMessageUnread(pushItem.pushId, 0);
                    ((MainActivity)getActivity()).showUnreadNotification(pushItem);
                    notificationListAdapter.remove(pushItem);
                    notificationListAdapter.notifyDataSetChanged();
                    // Example: with one unread item, the tap leaves the adapter count at 0, so the
                    // empty layout becomes visible and the list is hidden.
                    setCurrentView();
                }
            }
        });

        TextView emptyText = (TextView) rootView.findViewById(R.id.textEmpty);
        FontUtils.setFontForTextView(emptyText, FontUtils.Font.ROBOTO_REGULAR);
        setCurrentView();

        HeroesApp.appseeSetScreen("Notifications");

        return rootView;
    }

    /**
     * INVISIBLE rather than GONE keeps both views' space in the layout while only one of them is
     * shown.
     */
    private void setCurrentView(){
        if(notificationListAdapter.getCount() > 0){
            emptyLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }
}
