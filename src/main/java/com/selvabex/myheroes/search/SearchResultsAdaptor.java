/*
 * Binds search suggestion rows from a cursor, showing column 2 in tvTitle with each match of the
 * typed term coloured blue. bindView takes the term from the cursor's extras under "searchtag",
 * and highlightText matches it against an accent-stripped, lowercased copy of the text while
 * placing the spans on the original.
 */
package com.selvabex.myheroes.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvabex.myheroes.R;

import java.text.Normalizer;

public class SearchResultsAdaptor extends SimpleCursorAdapter {


	private Context mContext;

	private Context context = null;
	private static final String tag = SearchResultsAdaptor.class.getName();

	public SearchResultsAdaptor(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		// Any failure while reading the cursor or building the highlight leaves the title blank
		// instead of propagating.
		try {
			Bundle bundle = cursor.getExtras();

			String text = cursor.getString(2);

			CharSequence title = null;
			// Without extras, or without the searchtag key, the plain text is shown.
			if (bundle != null) {
				String searchString = bundle.getString("searchtag");
				if(searchString != null){
					title = highlightText(searchString.toLowerCase(), text);
				}

			}

			if(title != null){
				tv.setText(title);
			} else {
				tv.setText(text);
			}

		} catch (Exception e) {
			tv.setText("");
		}

	}

	public CharSequence highlightText(String search, String originalText) {
		// ignore case and accents
		// the same thing should have been done for the search text
		if (search == null || search.equalsIgnoreCase("")) {
			return originalText;
		}

		// NFD splits accented letters into a base letter plus a mark, and the regex drops the
		// marks. So "Café" becomes "cafe", and a search for "cafe" matches at 0, giving a span
		// over 0..4 of the original.
		String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
		int start = normalizedText.indexOf(search);
		Spannable highlighted = null;
		if (start < 0) {
			highlighted = null;
		} else {
			highlighted = new SpannableString(originalText);

			while (start >= 0) {
				// Match indices come from the normalized text, so clamping keeps each span inside
				// originalText when the two lengths differ.
				int spanStart = Math.min(start, originalText.length());
				int spanEnd = Math.min(start + search.length(), originalText.length());

				highlighted.setSpan(new ForegroundColorSpan(Color.BLUE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Log.d("SEARCH", "highlighted =  set");

				// Searching resumes at the end of the last match, so matches never overlap, e.g.
				// "aa" in "aaaa" gives two spans.
				start = normalizedText.indexOf(search, start + search.length());
			}
		}


		return highlighted != null ? highlighted : originalText;
	}

}
