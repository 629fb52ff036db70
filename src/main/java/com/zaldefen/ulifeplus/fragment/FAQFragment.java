/*
 * Shows a web page in a WebView, loading the address passed under EXTRA_URL each time the fragment
 * resumes.
 */
package com.zaldefen.ulifeplus.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.webkit.WebView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.FragmentBase;

public class FAQFragment extends FragmentBase<ActivityBase> {
public static final String FAQ_CN = "http://cn-app.example/faq.html";
    public static final String FAQ_EN = "http://cn-app.example/faq-en.html";
    /**
     * Same address as FAQ_EN.
     */
    public static final String FAQ_VOXX = "http://cn-app.example/faq-en.html";
    public static final String FAQ_NETCITI = "http://partner-one.example/mobile/faq-id.html";

    public static final String FAQ_EN_IDENEXT = "http://partner-two.example/faq.html";

	/**
	 * Bundle key for the page address, read from both saved state and arguments.
	 */
	public static final String EXTRA_URL = "extra_url";

	private WebView mWebView;
	private String url;

	public static FAQFragment newInstance(Bundle argument) {
		FAQFragment f = new FAQFragment();
		f.setArguments(argument);
		return f;

	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWebView = (WebView) view.findViewById(R.id.wv_web);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //设置js可以直接打开窗口，如window.open()，默认为false
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// Arguments are read after saved state, so when both hold EXTRA_URL the arguments win;
		// with neither, url stays null.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString(EXTRA_URL);
		}
		if (getArguments() != null) {
			url = getArguments().getString(EXTRA_URL);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the fragment reloads the page from url.
		mWebView.loadUrl(url);
	}

	@Override
	@LayoutRes
	protected int getLayoutResource() {
		return R.layout.fragment_web;
	}
}
