/*
 * Shows a web page in a fragment with a title bar and a progress overlay. add packs the container
 * id, address and title into arguments, initArgs reads them back, and initView configures the
 * WebView and starts the load. The configuration runs only the first time the fragment builds its
 * view, so a page already shown is not reloaded. The back button walks the page history before it
 * leaves the fragment, and clear stops any load still running.
 */
package com.minobex.landabex.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page under a title bar with a back button.
 */
@EFragment(R.layout.webview_fragment)
public class WebViewFragment extends BaseFragment {
	static final String TAG = "webview_fragment";
	boolean mIsFirstLoad = true;
	String mUrl;
	String mTitle;

	@ViewById(R.id.webview_fragment_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.webview_fragment_title)
	TextView mTitleTxt;
	@ViewById(R.id.webview_fragment_view)
	WebView mWebView;
	@ViewById(R.id.webview_progress)
	RelativeLayout mProgressLayout;

	public static void add(int fragmentId, String url, String title) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", fragmentId);
		bundle.putString("url", url);
		bundle.putString("title", title);
		// WebViewFragment_ is the subclass AndroidAnnotations generates from @EFragment; it
		// injects the @ViewById fields and the @Click handler.
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, WebViewFragment_.class.getName(), bundle);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Once injected, the root layout is kept, so a rebuilt view returns the same root. It must
		// first leave its old parent, because a view can have only one parent. mIsFirstLoad then
		// goes false, which stops initView from loading the page again.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitle);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The overlay is hidden at 100 percent progress and again in onPageFinished,
					// whichever comes first; hiding it twice does no harm.
					if (newProgress >= 100) {
						hideProgressBar(mProgressLayout);
					}
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link opens inside this WebView rather than going to another app;
					// returning true marks the navigation as handled here.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					hideProgressBar(mProgressLayout);
					super.onPageFinished(view, url);
				}
			});
			showProgressBar(mProgressLayout);
			mWebView.loadUrl(mUrl);
		}
	}

	@Click(R.id.webview_fragment_back)
	public void actionClick(View v) {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			backAction(mFragmentId);
		}
	}

	@Override
	public void clear() {
		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
			mUrl = bundle.getString("url");
			mTitle = bundle.getString("title");
		}
	}
}
