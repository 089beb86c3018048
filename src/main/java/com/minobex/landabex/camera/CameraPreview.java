package com.minobex.landabex.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minobex.landabex.utils.LogUtil;

/**
 * 相机预览界面: shows the camera's preview on this surface while it exists. The camera is opened
 * and released by CameraFragment; a null camera leaves the surface empty.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
		// Push buffers are the surface type older platforms need for a camera preview.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null || holder.getSurface() == null) {
			return;
		}
		// A change of size or format needs the preview stopped and started again; stopping one
		// that never started may throw, and that is ignored.
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// the preview was not running
		}
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// CameraFragment stops the preview and releases the camera.
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		// The display is set before the preview starts; a failure is only logged and leaves the
		// surface empty.
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtil.d("--camera preview failed: " + e.getMessage());
		}
	}
}
