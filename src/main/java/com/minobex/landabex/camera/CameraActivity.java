/*
 * Hosts the picture-taking flow in a single root container. The static show method starts it with
 * two flags. onCreate then either adds a CameraFragment to the container or opens the system image
 * picker straight away. onActivityResult turns a picked image into the shared
 * BaseApplication.mCameraBM bitmap and then adds a CropperFragment. The flags reach onCreate only
 * through initArgs, which reads them from the launching intent. The back key pops the top fragment
 * from mFragmentStack, or ends the activity when one fragment or none is left.
 */
package com.minobex.landabex.camera;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

/**
 * 拍照业务流程.
 * 
 * @File: CameraActivity.java
 * @Package: com.minobex.landabex.camera
 */

public class CameraActivity extends BaseActivity {
	
	private RelativeLayout mRootLayout;
	
	private boolean mIsPortrait;  //true:头像处理， false:相册选中图片处理
	
	private boolean mIsCamera;    //true: 拍照功能, 反之为相册库功能
	
	Handler mHandler;
	
	/**
	 * Height of the bottom button bar. It is subtracted from the screen height so the decoded
	 * image is sized to the area above the bar.
	 */
	int bottomHeight = (int) BaseApplication.mContext.getResources().getDimension(R.dimen.camera_bottom_height);
	
	/**
	 * @Description: 启动拍照界面
	 */
	public static void show(boolean isPortrait, boolean isCamera) {
		// Both overloads store the flags under is_portrait and is_camera, the keys initArgs reads
		// back. This one starts from BaseApplication.mCurrentActivity and plays a slide
		// transition.
		Intent intent = new Intent(BaseApplication.mCurrentActivity, CameraActivity.class);
		intent.putExtra("is_portrait", isPortrait);
		intent.putExtra("is_camera", isCamera);
		BaseApplication.mCurrentActivity.startActivity(intent);
		BaseApplication.mCurrentActivity.overridePendingTransition(R.anim.push_in_right, R.anim.push_out_right);
	}
	
	/**
	 * Starts for a result, so the calling fragment receives onActivityResult with requestCode. No
	 * transition animation is set on this path.
	 */
	public static void show(Fragment fragment, int requestCode, boolean isPortrait, boolean isCamera) {
		Intent intent = new Intent(BaseApplication.mCurrentActivity, CameraActivity.class);
		intent.putExtra("is_portrait", isPortrait);
		intent.putExtra("is_camera", isCamera);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		mHandler = new Handler();
		mRootLayout = (RelativeLayout) findViewById(R.id.fragment_activity_root);
		// The root layout's id is the container id for every fragment this activity adds and
		// removes.
		mRootFragmentId = mRootLayout.getId();
		// mIsCamera is assigned only in initArgs, so this branch depends on initArgs having run
		// before this point.
		if (mIsCamera) {
			CameraFragment.add(mRootFragmentId, mIsPortrait);   //打开拍照界面
		} else {
			openLibrary();   //打开相册库
		}
	}
	
	/**
	 * @Description: 打开图片库
	 */
	public void openLibrary() {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory (Intent.CATEGORY_OPENABLE);
        getImage.setType ("image/jpeg");
        // Request code 101 is the value onActivityResult matches to treat the returned intent as a
        // picked image.
        startActivityForResult (getImage, 101);
	}
	
	@Override
	public void initArgs() {
		mIsPortrait = getIntent().getBooleanExtra("is_portrait", false);
		mIsCamera = getIntent().getBooleanExtra("is_camera", false);
	}

	@Override
	public void clear() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFragmentStack.size() > 1) {
				remove(mRootFragmentId, mFragmentStack.get(mFragmentStack.size() - 1));
			} else {
				finish();
			}
		}
		// Returns false on every path, after the back key has been handled above.
		return false;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		LogUtil.d("--CameraActivity requestCode==" + requestCode + "--resultCode==" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = BaseApplication.mContext.getContentResolver();
		// A null data intent skips this branch and reaches the finish below, because 101 is not
		// 32973.
		if (requestCode == 101 && data != null) {   //选中相册的回调
			try {
                final Uri originalUri = data.getData(); // 获得用户选择的图片的URI 
                final int orientation = CommonUtil.getAlbumOrientation(originalUri);
                byte[] sAlbumBytes = CommonUtil.readStream(cr.openInputStream(Uri.parse(originalUri.toString())));
				// The previous shared bitmap goes to recycleBm before the field is overwritten
				// with the new decode.
				CommonUtil.recycleBm(BaseApplication.mCameraBM);
				int reqWidth = BaseApplication.mScreenWidth;
				// For example, a 1080x1920 screen with a 150 px bar gives a target of 1080x1770
				// for resizeImage.
				int reqHeight = BaseApplication.mScreenHeight - bottomHeight;
				BaseApplication.mCameraBM = CommonUtil.resizeImage(sAlbumBytes, reqWidth, reqHeight);
				// orientation is final so the Runnable can capture it. The cropper is added into
				// the same root container.
				mHandler.postDelayed(new Runnable() {
					public void run() {       //300毫秒后跳转裁剪页面
						CropperFragment.add(mRootFragmentId, mIsPortrait, orientation);
					}
				}, 300);
			} catch (Exception e) {
				// A failure while reading or decoding the picked image ends the activity instead
				// of opening the cropper.
				finish();
			}
		} else if (requestCode != 32973) {
			// Any other request code except 32973 closes the activity.
			finish();
		} 
	}
}
