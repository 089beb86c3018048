/*
 * Shows one message's page in a WebView and tells the server the message was read. add packs
 * container id, message id, list position, optional group id and URL into the arguments, and
 * attaches the caller's ReadCallBack directly to the new instance; initArgs unpacks the arguments.
 * On first view creation initView configures the WebView, loads the URL, shows the progress
 * overlay and, 300 ms later, calls messageRead, whose successful reply hands the position back
 * through ReadCallBack. The overlay hides when page progress reaches 100 or the page finishes.
 */
package com.minobex.landabex.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Message;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.message_detail)
public class MessageDetailFragment extends BaseFragment {

	static final String TAG="message_detail";
	Handler mHandler;
	LayoutInflater mInflater;
	boolean mIsFirstLoad = true;
	String mUrl;
	String mGroupId;
	int position;
	int mSysMId;
	Message mMessage;
	ReadCallBack mReadCallBack;
	@ViewById(R.id.message_detail_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.message_detail_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.message_detail_webview)
	WebView mWebView;
	
	/**
	 * Overload for messages without a group: the group id is passed as null, which initArgs reads
	 * back as a null mGroupId.
	 */
	public static void add(int resId,int sysMId, int position,String url,ReadCallBack readCallBack) {
		add(resId, sysMId, position, url,null, readCallBack);
	}
	
	/**
	 * resId is the container to add into and also the "fragment_id" used by the back button;
	 * position is returned unchanged through ReadCallBack.readSuccess.
	 */
	public static void add(int resId,int sysMId, int position,String url,String groupId,ReadCallBack readCallBack) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", resId);
		bundle.putInt("msg_id", sysMId);
		bundle.putInt("position", position);
		bundle.putString("group_id", groupId);
		bundle.putString("url", url);
		Fragment fg = Fragment.instantiate(BaseApplication.mContext,
				MessageDetailFragment_.class.getName(),bundle);
		((MessageDetailFragment)fg).mReadCallBack=readCallBack;
		((BaseActivity)BaseApplication.mCurrentActivity).add(resId, fg, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// Reuses a root view from an earlier creation and marks mIsFirstLoad false, so initView
		// neither reloads the page nor sends a second read request.
		mIsFirstLoad = ((null == mRootLayout));
		if (null != mRootLayout) {
			((ViewGroup)mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}
	
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			initWebView();
			mWebView.loadUrl(mUrl);
			showProgressBar(mProgressLayout);
			// The read request is posted 300 ms after the page load begins, on the handler created
			// in onCreate, so it runs on the same thread as the view code.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					messageRead();
				}
			}, 300);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		// Enables zoom with built-in controls, JavaScript, content and file access, plugins, wide
		// viewport with overview mode, and DOM, database and app-cache storage for the loaded
		// page.
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(10000);
        mWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress can reach 100 before or without onPageFinished, so the overlay is
				// hidden from both places; hiding twice is harmless for the caller.
				if (newProgress>=100) {
					hideProgressBar(mProgressLayout);
				}
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
        mWebView.setWebViewClient(new WebViewClient()
        {
            // Every link the page opens is loaded in this same WebView; returning true tells the
            // WebView the navigation was handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {   
                view.loadUrl(url); 
                return true;  
            }  
            
            @Override
			public void onPageFinished(WebView view, String url) {
				hideProgressBar(mProgressLayout);
				super.onPageFinished(view, url);
			}
        });
    }
	
	
	@Click({R.id.message_detail_back})
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.message_detail_back:
			backAction(mFragmentId);
			break;
		}
	}
	
	private void messageRead() {
		BaseListJsonHandler<BaseResponse> response=new BaseListJsonHandler<BaseResponse>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The callback fires only when the server reports success and a callback was
				// supplied; it receives the list position taken from the arguments.
				if (CommonUtil.responseSuccess(response) && null != mReadCallBack) {
					mReadCallBack.readSuccess(position);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}
		};
		// Sends the user number, message id and group id, which is null for messages added through
		// the shorter overload.
		HttpManager.getInstance().messageRead(BaseApplication.mUserNo, mSysMId,mGroupId,response);
	}
	
	public void afterLoading() {
		// Clears the loading flag and hides the progress overlay together.
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
			mUrl=bundle.getString("url");
			mSysMId=bundle.getInt("msg_id");
			position=bundle.getInt("position");
			mGroupId=bundle.getString("group_id");
		}
	}
	
	/**
	 * Implemented by the caller of add to learn which list position was confirmed as read by the
	 * server.
	 */
	public interface ReadCallBack {
		void readSuccess(int position);
	}
}
