/*
 * Shows one image from a URL passed in the launching intent, with a loading overlay while the
 * image loader works, and closes on any touch. The static show method starts it from whatever
 * activity the application holds as current. onCreate reads the "url" extra and starts the load.
 * onTouchEvent finishes the activity and releases the application-wide header bitmap.
 */
package com.minobex.landabex.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;

public class BigHeaderActivity extends Activity {
	
	RelativeLayout mLoadingLayout;
	
	/**
	 * Launches from BaseApplication.mCurrentActivity, so that field must hold a live activity when
	 * this is called; the URL travels under the "url" key that onCreate reads back.
	 */
	public static void show(String url){
		Intent intent = new Intent(BaseApplication.mCurrentActivity,BigHeaderActivity.class);
		intent.putExtra("url", url);
		BaseApplication.mCurrentActivity.startActivity(intent);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_header);
		ImageView image = (ImageView) findViewById(R.id.big_header_image);
		// Setting the height to the screen width makes the image area square, e.g. a
		// 1080-pixel-wide screen gives a 1080-pixel-tall image.
		image.getLayoutParams().height = BaseApplication.mScreenWidth;
		mLoadingLayout = (RelativeLayout) findViewById(R.id.big_header_progress);
		if (getIntent() != null) {
			String url = getIntent().getStringExtra("url");
			// The listener shows the overlay when loading starts and hides it on completion,
			// failure or cancellation, so any of the three end states clears it.
			HttpManager.getInstance().loadCommonImage(image, url,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					mLoadingLayout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					mLoadingLayout.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mLoadingLayout.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mLoadingLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event, including the first down event, closes the screen; returning true
		// consumes the event.
		finish();
		// Nulling the shared bitmap after recycling it means later null checks skip a bitmap that
		// can no longer be drawn.
		if (BaseApplication.mHeaderBM != null) {
			BaseApplication.mHeaderBM.recycle();
			BaseApplication.mHeaderBM = null;
		}
		return true;
	}

}
