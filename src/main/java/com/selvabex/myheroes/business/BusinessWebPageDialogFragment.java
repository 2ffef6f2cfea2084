/*
 * Dialog fragment that takes a page address through its arguments, shows that address as the
 * header text and loads it in an embedded WebView; tapping the back row dismisses the dialog.
 * Create it through newInstance, because onCreateView reads the "url" argument.
 */
package com.selvabex.myheroes.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.BaseDialogFragment;
import com.selvabex.myheroes.util.FontUtils;

/**
 * Shows a business's web page, given by the "url" argument, inside the app.
 */
public class BusinessWebPageDialogFragment extends BaseDialogFragment {

	public static BusinessWebPageDialogFragment newInstance(String url) {
		BusinessWebPageDialogFragment fragment = new BusinessWebPageDialogFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reading the address from the arguments lets it survive re-creation of the fragment.
		String url = getArguments().getString("url");

		View rootView = inflater.inflate(R.layout.business_web_page, container, false);

		TextView tv = (TextView) rootView.findViewById(R.id.headerText);
		FontUtils.setFontForTextView(tv, FontUtils.Font.ROBOTO_REGULAR);
		// The header shows the raw address, not a page title.
		tv.setText(url);

		LinearLayout goBack = (LinearLayout) rootView.findViewById(R.id.backLayout);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		WebView webView = (WebView) rootView.findViewById(R.id.webView);
		// Links followed on the page open in this view instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		return rootView;
	}
}
