/*
 * Shows a draw's terms title and loads its page from the fragment arguments "title" and "url".
 * With no arguments, the layout is shown as inflated.
 */
package com.lorvavel.luckydraw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvavel.connect.R;

/**
 * A draw's terms: its "title" and the page at its "url".
 */
public class TermsConditions extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_conditions, container, false);
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.tv_terms_title)).setText(getArguments().getString("title"));
            WebView webView = (WebView) view.findViewById(R.id.wv_terms);
            // Keeps navigation inside the view. JavaScript is left at the WebView default here,
            // unlike WebViewActivity, which turns it on.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getArguments().getString("url"));
        }
        return view;
    }
}
