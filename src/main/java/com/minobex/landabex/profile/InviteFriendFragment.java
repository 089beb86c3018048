/*
 * Offers buttons that share an invitation, made of string-resource title and content plus the base
 * server URL as link, to QQ, Qzone, WeChat chat, WeChat timeline and Sina Weibo. add and initArgs
 * pass the container id used by the back button. actionClick dispatches on the clicked view id to
 * the matching share wrapper. When no share image is set, Qzone falls back to a stored logo file
 * path and both WeChat paths decode the bundled logo drawable; otherwise WeChat downloads the
 * image first and shares from the download callback. QQ and Qzone report success or failure by
 * toast.
 */
package com.minobex.landabex.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.share.WrapQQ;
import com.minobex.landabex.share.WrapSinaWeibo;
import com.minobex.landabex.share.WrapWechat;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.invite_friend)
public class InviteFriendFragment extends BaseFragment {

	static final String TAG="invite_friend";
	Handler mHandler;
	LayoutInflater mInflater;
	boolean mIsFirstLoad = true;
	String mContent;
	String mEmail;
	
	@StringRes(R.string.invite_friend_third_title)
	String title;
	@StringRes(R.string.invite_friend_third_content)
	String content;
	/**
	 * Captured from the static base URL when the fragment object is constructed, so a later change
	 * to HttpManager.sBaseUrl does not reach an existing instance.
	 */
	String shareUrl=HttpManager.sBaseUrl;
	String mShareImg;
	
	@ViewById(R.id.invite_friend_root)
	LinearLayout mRootLayout;
	
	
	/**
	 * resId is both the container the fragment is added into and the "fragment_id" argument that
	 * initArgs stores for backAction.
	 */
	public static void add(int resId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", resId);
		Fragment fg = Fragment.instantiate(BaseApplication.mContext,
				InviteFriendFragment_.class.getName(),bundle);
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
		// A root view left from an earlier creation is detached from its old parent and reused,
		// and mIsFirstLoad turns false so initView does nothing.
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
		}
	}
	
	
	@Click({R.id.invite_friend_back,R.id.invite_friend_wechat,R.id.invite_friend_wechat_timeline,
		R.id.invite_friend_sina,R.id.invite_friend_qq,R.id.invite_friend_qzone})
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.invite_friend_back:
			backAction(mFragmentId);
			break;
		case R.id.invite_friend_qzone:
			// Qzone takes a list of image paths; exactly one path is added below.
			ArrayList<String> imageUrls =new ArrayList<String>();
			String imgUrl;
			// Image choice order: mShareImg when set, else the path from getLogoImagePath, and if
			// that is empty the path returned by saveLogoImagePath.
			if (TextUtils.isEmpty(mShareImg)) {
				imgUrl = CommonUtil.getLogoImagePath();
				if (TextUtils.isEmpty(imgUrl)) {
					imgUrl = CommonUtil.saveLogoImagePath();
				}
			} else {
				imgUrl = mShareImg;
			}
			imageUrls.add(imgUrl);
			WrapQQ.getInstance().shareToQzone(title, content, shareUrl, imageUrls, new IUiListener() {
				
				@Override
				public void onError(UiError error) {
					BaseApplication.showToast(R.string.share_failed);
				}
				
				@Override
				public void onComplete(Object result) {
					BaseApplication.showToast(R.string.share_success);
				}
				
				// A cancelled share shows no toast.
				@Override
				public void onCancel() {
					
				}
			});
			break;
		case R.id.invite_friend_qq:
			// QQ receives mShareImg as it stands, with no logo fallback, unlike the Qzone branch.
			WrapQQ.getInstance().shareToQQ(title, content, shareUrl, mShareImg, new IUiListener() {
				
				@Override
				public void onError(UiError error) {
					BaseApplication.showToast(R.string.share_failed);
				}
				
				@Override
				public void onComplete(Object result) {
					BaseApplication.showToast(R.string.share_success);
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			break;
		case R.id.invite_friend_wechat:
			if (TextUtils.isEmpty(mShareImg)) {
				// With no share image, the logo drawable is decoded on the click thread and shared
				// at once.
				Bitmap bmp=BitmapFactory.decodeResource(BaseApplication.mContext.getResources(), R.drawable.logo);
				WrapWechat.getInstance().shareWebPageToWechat(title, content, shareUrl, bmp, false);
			} else {
				// With a share image, the share runs only inside loadFinish after the download;
				// loadError has no body, so a failed download leads to no share and no message.
				HttpManager.getInstance().downLoadImage(mShareImg, new HttpManager.LoadImageViewResponse() {

		            @Override
		            public void loadFinish(Bitmap bmp) {
		            	WrapWechat.getInstance().shareWebPageToWechat(title, content, shareUrl, bmp, false);
		            }

		            @Override
		            public void loadError(String message) {
		            }
		        });
			}
			break;
		case R.id.invite_friend_wechat_timeline:
			if (TextUtils.isEmpty(mShareImg)) {
				Bitmap bmp=BitmapFactory.decodeResource(BaseApplication.mContext.getResources(), R.drawable.logo);
				// Identical to the chat branch except the final argument, which is true here and
				// false there.
				WrapWechat.getInstance().shareWebPageToWechat(title, content, shareUrl, bmp, true);
			} else {
				HttpManager.getInstance().downLoadImage(mShareImg, new HttpManager.LoadImageViewResponse() {

		            @Override
		            public void loadFinish(Bitmap bmp) {
		            	WrapWechat.getInstance().shareWebPageToWechat(title, content, shareUrl, bmp, true);
		            }

		            @Override
		            public void loadError(String message) {
		            }
		        });
			}
			break;
		case R.id.invite_friend_sina:
			// Weibo gets the title, link and mShareImg only; the content text is not passed and no
			// result callback is registered.
			WrapSinaWeibo.getInstance().shareToWeibo(title, shareUrl, mShareImg);
			break;
		}
		
	}
	
	

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
		}
	}

}
