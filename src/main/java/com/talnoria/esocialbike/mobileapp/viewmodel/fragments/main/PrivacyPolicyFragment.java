package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;

/**
 * Shows the privacy policy and terms. The "privacy" argument holds the address of the policy page
 * that the server gives, or, when the server could not be reached, a text shown as it is. With
 * {@link NewPrivacyPolicyActivity#LOAD_PRIVACY_ANCHOR} set, the page opens at its privacy section.
 */
public class PrivacyPolicyFragment extends Fragment {

    public static final String TAG = PrivacyPolicyFragment.class.getSimpleName();

    /**
     * The anchor of the privacy section within the policy page.
     */
    private static final String PRIVACY_ANCHOR = "#privacy";

    public static PrivacyPolicyFragment newInstance(Bundle args) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Links of the policy open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());

        String privacy = getArguments().getString("privacy");
        if (URLUtil.isNetworkUrl(privacy)) {
            webView.loadUrl(getArguments().getBoolean(NewPrivacyPolicyActivity.LOAD_PRIVACY_ANCHOR) ? privacy + PRIVACY_ANCHOR : privacy);
        } else {
            webView.loadDataWithBaseURL(null, privacy, "text/plain", "UTF-8", null);
        }
        return webView;
    }
}
