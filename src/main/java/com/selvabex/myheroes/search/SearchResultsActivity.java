package com.selvabex.myheroes.search;

import android.app.Activity;

/**
 * Holder of the searchable configuration (res/xml/searchable.xml, declared for this activity in the
 * manifest) that SearchDialogFragment's SearchView reads through SearchManager.
 */
public class SearchResultsActivity extends Activity {
}
