/*
 * Shows the shared BaseApplication.mCameraBM bitmap in a crop view and lets the user rotate it and
 * crop a square. The crop is saved to a file and the path is reported over EventBus before the
 * hosting activity closes. The add factory passes the portrait flag, the container id and the
 * starting orientation, which initArgs restores. The portrait flag picks the event: an avatar
 * upload event when set, a picture-selection event otherwise.
 */
package com.minobex.landabex.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.event.SelectPictureEvent;
import com.minobex.landabex.event.UploadAvatarEvent;
import com.minobex.landabex.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 裁剪界面.
 * 
 * @File: CropperFragment.java
 * @Package: com.minobex.landabex.camera
 */
@EFragment(R.layout.cropper)
public class CropperFragment extends BaseFragment {
	
	public static String TAG = "cropper";
	
	/**
	 * Passed as both width and height of the aspect ratio, so the crop box is fixed at 60:60,
	 * which is square.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 60;
	
	boolean mIsPortrait;

	int mOrientation;
	
	@ViewById(R.id.cropper_root)
	View mRootLayout;
	
	@ViewById(R.id.cropper_imageview)
	CropImageView mCropImageView;
	
	RelativeLayout mBottomLayout;
	
	private Bitmap mCroppedBitmap;
	
	Handler mHandler;
	
	/**
	 * True only when onCreateView finds no cached root view, so initView loads the bitmap only on
	 * the first creation.
	 */
	boolean mIsFirstLoad = true;

	public static void add(int containerViewId, boolean isPortrait, int orientation) {
		Bundle args = new Bundle();
		args.putBoolean("is_portrait", isPortrait);
		args.putInt("fragment_id", containerViewId);
		args.putInt("orientation", orientation);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CropperFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIsFirstLoad = mRootLayout == null;// true:初始化
		// On recreation the cached root is detached from its old parent and returned again, which
		// keeps the crop state already on screen.
		if (mRootLayout != null) {
			((ViewGroup)mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// mOrientation is the angle the caller passed: 90 for camera shots, or the album value
			// for picked images.
			mCropImageView.setImageBitmap(BaseApplication.mCameraBM, mOrientation);
			mCropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
					DEFAULT_ASPECT_RATIO_VALUES);
			mCropImageView.setGuidelines(2);
			mCropImageView.setLeft(0);
		}
	}

	@Click( { R.id.cropper_button_rotate, R.id.cropper_button_crop, R.id.cropper_button_cancel })
	public void clickAction(View v) {
		switch (v.getId()) {
		case R.id.cropper_button_rotate:  //旋转
			// Unlike initView, this uses the bitmap the view currently holds, not
			// BaseApplication.mCameraBM.
			mCropImageView.setImageBitmap(mCropImageView.getImageBitMap(), 90);
			break;
		case R.id.cropper_button_crop:   //选取
			mCroppedBitmap = mCropImageView.getCroppedImage();
			// A null path from saveImage counts as failure: a toast is shown and the cropper stays
			// open.
			String filePath = CommonUtil.saveImage(CommonUtil.getUploadPicturePath(), mCroppedBitmap);  //保存 图片
			if (filePath != null) {
				if (mIsPortrait) {
					UploadAvatarEvent event = new UploadAvatarEvent();
					event.type = "profile";
					event.filePath = filePath;
					// Avatar crops are tagged with type profile. Either event carries the saved
					// file path and is posted before the activity is finished.
					EventBus.getDefault().post(event);
				} else {
					SelectPictureEvent event = new SelectPictureEvent();
					event.filePath = filePath;
					EventBus.getDefault().post(event);
				}
				getActivity().finish();
			} else {
				BaseApplication.showToast("picture cropper failed");
			}
			break;
		case R.id.cropper_button_cancel:  //取消
			// Cancel goes back within the container given by fragment_id instead of closing the
			// activity.
			backAction(mFragmentId);
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clear() {
		// Removes the image from the crop view.
		mCropImageView.setImageBitmap(null);
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mIsPortrait = args.getBoolean("is_portrait");
			mFragmentId = args.getInt("fragment_id");
			mOrientation = args.getInt("orientation");
		}
	}
}
