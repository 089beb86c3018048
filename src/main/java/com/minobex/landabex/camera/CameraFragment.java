/*
 * Runs a live camera preview and turns either a captured JPEG or an image chosen in the system
 * picker into BaseApplication.mCameraBM, then hands off to a CropperFragment in the same
 * container. The add factory packs the container id and the portrait flag into arguments, which
 * initArgs unpacks. initCamera opens and configures the camera and CameraPreview shows it. The
 * camera is released in onStop and onDestroyView, and onStart reopens it once mPreview has been
 * cleared. Both the shutter path and the picker path end in setPushParameters, which hides the
 * controls and schedules the cropper.
 */
package com.minobex.landabex.camera;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 自定义相机.
 * 
 * @File: CameraFragment.java
 * @Package: com.minobex.landabex.camera
 */
@EFragment(R.layout.camera)
public class CameraFragment extends BaseFragment {
	/**
	 * Tag under which this fragment is added to the hosting BaseActivity.
	 */
	public static String TAG = "camera";
	
	private boolean mIsPortrait;  //true: 处理头像图片， false: cropper页处理选中图片
	
	@ViewById(R.id.camera_root)
	View mRootLayout;
	
	@ViewById(R.id.camera_preview)
	FrameLayout mPreviewLayout;   //预览界面
	
	@ViewById(R.id.camera_button_layout)
	ViewGroup mButtonLayout;   //底部按钮
	
	private Camera.Parameters myParameters;
	private Camera mCamera = null;  
	private CameraPreview mPreview;
	private Camera.AutoFocusCallback mAutoFocusCallback;
	
	 /**
	  * Same bottom bar height the activity uses, subtracted from the screen height when sizing the
	  * decoded picture.
	  */
	 int bottomHeight = (int) BaseApplication.mContext.getResources().getDimension(R.dimen.camera_bottom_height);
	 
	 Handler mHandler;
	
	/**
	 * @Description: 添加相机到fragment
	 */
	public static void add(int containerViewId, boolean isPortrait) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);  //cropper界面使用的容器id
		args.putBoolean("is_portrait", isPortrait);
		// Instantiates the generated CameraFragment_ subclass so the annotated views and click
		// handlers are bound.
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CameraFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG, false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The Handler is created here so it already exists when setPushParameters posts the
		// delayed hand-off.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// When views from an earlier creation exist, their parent is emptied before the view is
		// rebuilt.
		if (mRootLayout != null) {
			((ViewGroup)mRootLayout.getParent()).removeAllViews();
		}
        return null;
    }
	
	@Override
    public void onStart() {
        super.onStart();
		// Reopens the camera and rebuilds the preview if they were released in onStop.
		if (mPreview == null && mPreviewLayout != null) {
			initCamera();
			mPreview = new CameraPreview(getActivity(), mCamera);
			mPreviewLayout.addView(mPreview);
		}
    }
	
	@AfterViews
	public void initView() {
		// Opens the camera and attaches a new CameraPreview for it to the preview frame. onStart
		// repeats these steps only when mPreview is null.
		initCamera();  //初始化
		initAutoFocusCallback();
		mPreview = new CameraPreview(getActivity(), mCamera);
		mPreviewLayout.addView(mPreview);
	}
	
	@Click(R.id.camera_button_cancel)
	public void cancelClick() {
		getActivity().finish();
	}
	
	@Click(R.id.camera_button_takephoto)
	public void takePhoto() {
		// Without an open camera the click does nothing. The JPEG callback does all the work,
		// while the shutter and raw callbacks are empty.
		if (mCamera != null) {
			mCamera.takePicture(myShutterCallback, myRawCallback, myjpegCalback);
		}
	}
	
	@Click(R.id.camera_button_openlibrary)
	public void openLibrary() {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory (Intent.CATEGORY_OPENABLE);
        getImage.setType ("image/jpeg");
        // Uses request code 101, the value this fragment's onActivityResult matches.
        startActivityForResult (getImage, 101);
	}
	
	Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	Camera.PictureCallback myjpegCalback = new Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Recycles the previous shared bitmap, then decodes the JPEG bytes to the screen width
			// and the height above the bottom bar.
			CommonUtil.recycleBm(BaseApplication.mCameraBM);
			BaseApplication.mCameraBM = CommonUtil.resizeImage(data, BaseApplication.mScreenWidth, BaseApplication.mScreenHeight - bottomHeight);
			// The picture is also saved in the background, but only when the save-photo preference
			// is on.
			if (SharedPreferencesUtil.getSavePhoto()) {
				new SaveTakePhotoTask().execute(BaseApplication.mCameraBM);
			}
			LogUtil.d("onPictureTaken... width:%d...height:%d", BaseApplication.mCameraBM.getWidth(), BaseApplication.mCameraBM.getHeight());
			// Camera shots always reach the cropper with orientation 90, matching the display
			// rotation set in initCamera.
			setPushParameters(90);
		}
	};

	/**保存相册任务*/
	class SaveTakePhotoTask extends AsyncTask<Bitmap, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			// Saves to the take-photo path and registers the file with the media library only when
			// a non-empty path comes back. The task result is true exactly when saveImage returned
			// null.
			String result = CommonUtil.saveImage(CommonUtil.getTakePhotoSavePath(), params[0]);
            	if (!TextUtils.isEmpty(result)) {
        			CommonUtil.inserMideaLibrary(BaseApplication.mContext, result);
        		}
				return result == null ? true : false; 
		}}
	
	private Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback(){

		@Override
		public void onShutter() {
		}
	};
	
	private void setPushParameters(final int orientation) {  //隐藏预览界面，延迟500毫秒跳转裁剪页面
		mButtonLayout.setVisibility(View.INVISIBLE);
		mPreviewLayout.setVisibility(View.INVISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mFragmentId comes from the fragment_id argument, so the cropper is added into
				// the container this fragment occupies.
				CropperFragment.add(mFragmentId, mIsPortrait, orientation);
			}
		}, 500);
	}
	
	public void initAutoFocusCallback() {
		mAutoFocusCallback = new Camera.AutoFocusCallback() {
			
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// On a successful focus the one-shot preview callback is cleared. Exceptions are
				// only printed.
				if (success) {
					try {
						mCamera.setOneShotPreviewCallback(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	public void initCamera() {
		// Opening is skipped when a camera is already held. A failed open leaves mCamera null, so
		// the configuration below is skipped.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mCamera != null) {
			try {
				myParameters = mCamera.getParameters();
				myParameters.setPictureFormat(PixelFormat.JPEG);
				// Requests portrait orientation and turns the preview 90 degrees. Any parameter
				// error is printed and the camera is kept open.
				myParameters.set("orientation", "portrait");
				mCamera.setDisplayOrientation(90);
				mCamera.setParameters(myParameters);
				mCamera.autoFocus(mAutoFocusCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
    public void onStop() {
		// Releases and clears the preview only when a camera is held. releaseCamera also nulls
		// mPreview, which lets onStart rebuild the preview.
		if (mCamera != null) {
			releaseCamera();
			mPreviewLayout.removeAllViews();
		}
        super.onStop();
    }
	
	@Override
	public void onDestroyView() {
		// Releases again without a check. releaseCamera ignores a null camera, so after onStop
		// this call changes nothing.
		releaseCamera();
		mPreviewLayout.removeAllViews();
		super.onDestroyView();
	}
	
	private void releaseCamera() {
		if (mCamera != null) {
			// Clears the preview callback and stops the preview before release, then drops both
			// references so later calls see no camera.
			mCamera.setPreviewCallback(null);   
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mPreview = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void clear() {
	}
	
	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mIsPortrait = args.getBoolean("is_portrait");
			// fragment_id is the container id later passed to CropperFragment.add.
			mFragmentId = args.getInt("fragment_id");
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		LogUtil.d("--CameraFragment requestCode==" + requestCode + "--resultCode==" + resultCode);
		ContentResolver cr = BaseApplication.mContext.getContentResolver();
		// Unlike the activity, a cancelled pick or a failure here leaves the camera screen in
		// place, because exceptions are swallowed and nothing finishes.
		if (requestCode == 101 && data != null) {
			try {
                final Uri originalUri = data.getData(); // 获得用户选择的图片的URI 
                // A picked image keeps the orientation from getAlbumOrientation rather than the
                // fixed 90 used for camera shots.
                int orientation = CommonUtil.getAlbumOrientation(originalUri);
                byte[] sAlbumBytes = CommonUtil.readStream(cr.openInputStream(Uri.parse(originalUri.toString())));
				CommonUtil.recycleBm(BaseApplication.mCameraBM);
				int reqWidth = BaseApplication.mScreenWidth;
				int reqHeight = BaseApplication.mScreenHeight - bottomHeight;
				BaseApplication.mCameraBM = CommonUtil.resizeImage(sAlbumBytes, reqWidth, reqHeight);
				setPushParameters(orientation);
			} catch (Exception e) {
			}
		}
	}
	
}
