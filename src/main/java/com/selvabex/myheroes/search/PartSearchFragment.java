package com.selvabex.myheroes.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.database.DefaultCategoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the greeting with the search box, the popular categories two to a row, and the
 * invite row, in a RecyclerView.
 */
public class PartSearchFragment extends Fragment {
    public static final String ITEMS_COUNT_KEY = "PartSearchFragment$ItemsCount";
    RecyclerSearchAdapter recyclerAdapter;

    public PartSearchFragment() {

    }

    /**
     * The count goes into the arguments under ITEMS_COUNT_KEY, so it survives fragment
     * re-creation.
     */
    public static PartSearchFragment createInstance(int itemsCount) {
        PartSearchFragment partSearchFragment = new PartSearchFragment();

        Bundle args = new Bundle();
        args.putInt(ITEMS_COUNT_KEY, itemsCount);
        partSearchFragment.setArguments(args);

        return partSearchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HeroesApp.appseeSetScreen("Home Screen");
        // The layout's root must be a RecyclerView, because it is cast here.
        RecyclerView recyclerView = (RecyclerView)inflater.inflate(R.layout.fragment_part_friends, container, false);
        setupRecyclerView(recyclerView);
        return recyclerView;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter casts its context to MainActivity for the row clicks.
        recyclerAdapter = new RecyclerSearchAdapter(createSearchItemList(), getActivity());
        recyclerView.setAdapter(recyclerAdapter);
    }

    // List order: title, category rows, with the invite row at index 4. The adapter picks the row
    // type by position, so the title and invite entries are empty items that are never read.
    private List<BasicSearchItem> createSearchItemList() {

        List<BasicSearchItem> itemList = new ArrayList<BasicSearchItem>();
        itemList.add(new BasicSearchItem());

        // Categories come in display order, two to a row. An odd last one leaves the right slot
        // empty ("A").
        ArrayList<DefaultCategoryData> categories = ApplicationManager.instance().getAllDefaultCategories();
        for (int i = 0; i < categories.size(); i += 2) {
            BasicSearchItem item = new BasicSearchItem();
            DefaultCategoryData left = categories.get(i);
            item.categoryIdLeft = left.categoryId;
            item.categoryNameLeft = left.categoryName;
            item.categoryImageUrlLeft = left.categoryImagerUrl;
            item.imageUrlLeftError = left.categoryImagerUrlError;

            if (i + 1 < categories.size()) {
                DefaultCategoryData right = categories.get(i + 1);
                item.categoryIdRight = right.categoryId;
                item.categoryNameRight = right.categoryName;
                item.categoryImageUrlRight = right.categoryImagerUrl;
                item.imageUrlRightError = right.categoryImagerUrlError;
            }
            itemList.add(item);
        }

        // With fewer than three category rows there is no index 4, and no invite row.
        if (itemList.size() >= 4) {
            itemList.add(4, new BasicSearchItem());
        }

        return itemList;
    }
}
