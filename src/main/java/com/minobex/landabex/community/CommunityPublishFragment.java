/*
 * Screen for writing a community post with text, emoji, pictures, an optional location and an
 * anonymous switch. A global layout listener tracks whether the soft keyboard is open, so the
 * emoji panel and the keyboard take turns in the same space. Pictures arrive as EventBus
 * SelectPictureEvents, are held as file paths in filePathList and are drawn into a three-column
 * grid where each picture has a delete icon. Publishing first uploads every picture and collects
 * the returned ids in qnIds through setCount; only when all have come back is the post itself
 * sent, and with no pictures it is sent at once. mIsLoading blocks a second post request until
 * afterLoading clears it.
 */
package com.minobex.landabex.community;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.album.Bimp;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.camera.CameraActivity;
import com.minobex.landabex.emojicon.EmojiconEditText;
import com.minobex.landabex.emojicon.EmojiconsFragment;
import com.minobex.landabex.emojicon.emoji.Emojicon;
import com.minobex.landabex.event.SelectPictureEvent;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.FileUploadResponse;
import com.minobex.landabex.utils.BitmapUtil;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@EFragment(R.layout.community_publish)
@SuppressLint("InflateParams")
public class CommunityPublishFragment extends NeedLoginFragment {
	static final String TAG = "community_publish";
	@ViewById(R.id.community_publish_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.community_publish_emoji)
	ImageView mEmojiAction;
	@ViewById(R.id.community_publish_name)
	RelativeLayout mPublishName;
	@ViewById(R.id.community_publish_header_signature)
	ImageView mPublishHeaderSign;
	@ViewById(R.id.community_publish_header_anonymous)
	ImageView mPublishHeaderAmoyns;
	@ViewById(R.id.community_publish_location_layaout)
	RelativeLayout mLocationLayout;
	@ViewById(R.id.community_publish_img_layout)
	RelativeLayout mImgLayout;
	@ViewById(R.id.community_publish_content)
	EmojiconEditText mContentExt;
	@ViewById(R.id.community_publish_location)
	TextView mLocation;
	@ViewById(R.id.community_publish_emoji_layout)
	RelativeLayout mEmojiLayout;
	@ViewById(R.id.community_publish_bottom_layout)
	LinearLayout mBottomLayout;
	/**
	 * Root view height minus visible window height, refreshed on every layout pass; it exceeds the
	 * status bar height only while the keyboard covers part of the window, and showEmojiLayout
	 * reuses it to give the emoji panel the keyboard's height.
	 */
	int mHeightDifference;
	Handler mHandler;
	RelativeLayout.LayoutParams headerLp;
	@StringRes(R.string.community_publish_add_location)
	String mAddLocationStr;
	LayoutInflater mInflater;
	/**
	 * Set in onCreateView to false when the root layout is kept from an earlier view creation, so
	 * initView does not add a second layout listener.
	 */
	boolean mIsFirstLoad = true;
	boolean mIsLocation = false;
	String mUpToken;
	String mFilePath;
	/**
	 * Upload ids from the server, sized to filePathList by fileUpload and filled by setCount in
	 * the order the responses arrive.
	 */
	String[] qnIds;
	/**
	 * Number of uploads answered successfully, which is also the next free slot in qnIds.
	 */
	int successSize;
	int mCurrentPosition = 0;

	int bottomHeight = (int) BaseApplication.mContext.getResources()
			.getDimension(R.dimen.camera_bottom_height);

	/**
	 * True while the layout listener sees the keyboard open; read by actionClick and isShowInput.
	 */
	boolean mkeyBordShow;
	/***** 图片资源 ******/
	List<String> filePathList = new ArrayList<String>();
	List<String> fileThumePathList = new ArrayList<String>();
	final int COLUMN_SIZE = 3;
	int photoMargin = CommonUtil.dip2px(9);
	int layoutMargin = CommonUtil.dip2px(6);
	/**
	 * A lone picture is drawn larger: screen width less 30 dp, with a 3:2 width-to-height ratio.
	 */
	int mBigImgWidth = BaseApplication.mScreenWidth - CommonUtil.dip2px(30);
	int mBigImgHeigh = mBigImgWidth * 2 / 3;
	/**
	 * Three columns share the screen width after four picture gaps and two layout edges; if
	 * photoMargin is 27 px and layoutMargin 18 px, a 1080 px screen gives (1080 - 108 - 36) / 3 =
	 * 312 px, and mImageHeight becomes 208.
	 */
	int mImageWidth = (BaseApplication.mScreenWidth - photoMargin * 4 - layoutMargin * 2)
			/ COLUMN_SIZE;
	int loveMargin =CommonUtil.dip2px(10);
	int mImageHeight = mImageWidth * 2 / 3;
    public boolean isAnonymous = false;
	/**
	 * Fragment.instantiate builds the generated subclass, and the container id travels in the
	 * arguments, where initArgs reads it back as mFragmentId; the current activity has to be a
	 * BaseActivity.
	 */
	public static void add(int containerViewId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CommunityPublishFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Registration lasts until onDestroy, so picture events are received for the fragment's
		// whole lifetime.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On the first creation mRootLayout is still null and null is returned, which leaves
		// inflating the layout to the generated subclass; on later creations the kept view is
		// reused.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}

		return mRootLayout;

	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// The editor is made half as tall as the screen is wide.
			mContentExt.getLayoutParams().height = BaseApplication.mScreenWidth / 2;
			// 根据可见区域高度判断软键盘是否弹出
			mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					mRootLayout.getWindowVisibleDisplayFrame(r);
					int screenHeight = mRootLayout.getRootView().getHeight();
					// For example, a root height of 1920 with a visible frame from 0 to 1000 gives
					// 920, well above the status bar height, so the keyboard counts as shown.
					mHeightDifference = screenHeight - (r.bottom - r.top);
					if (mHeightDifference > BaseApplication.mStatusBarHeight) {
						mkeyBordShow = true;
						mEmojiAction.setImageResource(R.drawable.expression);
						mEmojiLayout.setVisibility(View.GONE);
					} else {
						// The emoji button switches to the keyboard icon only when the keyboard
						// goes from open to closed; a layout pass with the keyboard already closed
						// leaves the icon as it is.
						if (mkeyBordShow) {
							mEmojiAction.setImageResource(R.drawable.keyboard);
						}
						mkeyBordShow = false;
					}
				}
			});

			// Shows the named header by default, which matches isAnonymous starting as false.
			mPublishHeaderSign.setVisibility(View.VISIBLE);
			mPublishHeaderAmoyns.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the grid from filePathList. Each picture gets id i + 1, so later pictures can be
	 * placed BELOW the picture three back (id i - 2) and RIGHT_OF the previous picture (id i). For
	 * example, i = 4 is row 1, column 1: below id 2 and right of id 4.
	 */
	public void fillImgLayout(final RelativeLayout layout) {
		layout.removeAllViews();
		int size = filePathList.size();
		for (int i = 0; i < size; i++) {
			ImageView imgView = new ImageView(BaseApplication.mContext);
			final ImageView deleteIcon = new ImageView(BaseApplication.mContext);
			imgView.setId(i + 1);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(mImageWidth, mImageHeight);
			if (size == 1) {
				imgLp.width = mBigImgWidth;
				imgLp.height = mBigImgHeigh;
			}
			RelativeLayout.LayoutParams loveLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			loveLp.setMargins(0, loveMargin, loveMargin, 0);
			// The delete icon sits on the top-right corner of its picture, inset by loveMargin.
			loveLp.addRule(RelativeLayout.ALIGN_TOP, imgView.getId());
			loveLp.addRule(RelativeLayout.ALIGN_RIGHT, imgView.getId());
			deleteIcon.setImageResource(R.drawable.icon_delete);
			int rowIndex = i / COLUMN_SIZE;
			int columnIndex = i % COLUMN_SIZE;
			if (rowIndex != 0) {
				imgLp.addRule(RelativeLayout.BELOW, (i - COLUMN_SIZE) + 1);
			}
			if (columnIndex != 0) {
				// Pictures after the first column get no left margin, because the previous
				// picture's right margin already makes the gap.
				imgLp.setMargins(0, 0, photoMargin, photoMargin);
				imgLp.addRule(RelativeLayout.RIGHT_OF, i);
			} else {
				imgLp.setMargins(photoMargin, 0, photoMargin, photoMargin);
			}

			// Every file is decoded again on each rebuild, including after a deletion.
			Bitmap bitmap = BitmapFactory.decodeFile(filePathList.get(i));
			imgView.setImageBitmap(bitmap);
			layout.addView(imgView, imgLp);
			layout.addView(deleteIcon, loveLp);
			// The captured index stays correct because each deletion rebuilds the whole grid with
			// fresh indices.
			final int position = i;
			deleteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					filePathList.remove(position);
					fillImgLayout(layout);
				}
			});

		}
	}

	/**
	 * Slides the view's y from the screen height up to 0 over 200 ms.
	 */
	public void viewAniamtor(View view) {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator bigX = ObjectAnimator.ofFloat(view, "x", 0);
		bigX.setRepeatMode(ValueAnimator.REVERSE);
		bigX.setDuration(200);

		ObjectAnimator bigY = ObjectAnimator.ofFloat(view, "y", BaseApplication.mScreenHeight, 0);
		bigY.setRepeatMode(ValueAnimator.REVERSE);
		bigY.setDuration(200);

		animatorSet.playTogether(bigY);

		animatorSet.start();
	}

	/**
	 * Swaps the emoji panel and the keyboard. The panel takes the last measured keyboard height
	 * minus the status bar, so the layout does not jump. The 100 ms delays let the keyboard finish
	 * opening or closing first. Each time the panel opens, its content is replaced with a new
	 * EmojiconsFragment.
	 */
	public void showEmojiLayout() {
		if (mHeightDifference > BaseApplication.mStatusBarHeight) {
			mEmojiLayout.getLayoutParams().height = mHeightDifference - BaseApplication.mStatusBarHeight;
		}
		if (mEmojiLayout.getVisibility() == View.VISIBLE) {
			mEmojiAction.setImageResource(R.drawable.expression);
			mEmojiLayout.setVisibility(View.GONE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					showSoftKeyBoard(mContentExt, true);
				}
			}, 100);
		} else {
			mEmojiAction.setImageResource(R.drawable.keyboard);
			showSoftKeyBoard(mContentExt, false);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mEmojiLayout.setVisibility(View.VISIBLE);
					mEmojiLayout.startAnimation(AnimationUtils.loadAnimation(BaseApplication.mContext, R.anim.slide_in_from_bottom));
				}
			}, 100);
			getChildFragmentManager().beginTransaction().replace(R.id.community_publish_emoji_layout, EmojiconsFragment.newInstance(false))
					.commit();
		}
	}

	/**
	 * Starts one upload per picture, all sharing one handler; qnIds and successSize are reset
	 * first so that setCount fills from slot 0. A failed upload hides the dialog and shows the
	 * HTTP status code.
	 */
	public void fileUpload() {
		BaseJsonHandler<FileUploadResponse> response = new BaseJsonHandler<FileUploadResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FileUploadResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					setCount(response.data.qnPicId);
				} else {
					hideLoadingProgressDialog();
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected FileUploadResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, FileUploadResponse.class);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
				hideLoadingProgressDialog();
				BaseApplication.showToast("上传图片失败:" + statusCode);
				super.onFailure(statusCode, headers, responseBytes, throwable);
			}

		};
		int size = filePathList.size();
		qnIds = new String[size];
		successSize = 0;
		for (int i = 0; i < size; i++) {
			HttpManager.getInstance().fileUpload(filePathList.get(i), response);
		}
	}

	/**
	 * Puts the id in the next slot; when the count reaches the number of pictures (for example the
	 * third of three), the post is sent.
	 */
	public void setCount(String path) {
		qnIds[successSize] = path;
		successSize++;
		if (successSize == filePathList.size()) {
			communityPublish();
		}
	}

	private void communityPublish() {

		// Prevents duplicate post requests; afterLoading clears the flag after either success or
		// failure.
		if (!mIsLoading) {
			mIsLoading = true;

			BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {
				// Does nothing on start, because actionClick has already shown the progress
				// dialog.
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (CommonUtil.responseSuccess(response)) {
						getActivity().finish();
						// Posts an empty String event so that subscribers to String events can
						// react to the new post.
						EventBus.getDefault().post("");
					} else {
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();
				}

				@Override
				protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData, BaseResponse.class);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResponse errorResponse) {
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}
			};
			// Anonymity is sent as 1 and a named post as 0; the address is sent only when
			// mIsLocation is set, and qnIds is null if fileUpload has never run.
			HttpManager.getInstance().createCommunity(BaseApplication.mUserNo, mContentExt.getText().toString(), !isAnonymous ? 0 : 1,
					mIsLocation ? BaseApplication.mCurrentAddress : null, qnIds, response);
		}

	}

	@Click({ R.id.community_publish_back, R.id.community_publish_name, R.id.community_publish_header_signature, R.id.community_publish_header_anonymous,
			R.id.community_publish_action, R.id.community_publish_location, R.id.community_publish_location_remove, R.id.community_publish_album,
			R.id.community_publish_camera, R.id.community_publish_emoji })
	public void actionClick(View view) {
		// Each click is handled by its case first; the check after the switch then closes
		// whichever input is open.
		switch (view.getId()) {
		case R.id.community_publish_back:
			backAction(mFragmentId);
			getActivity().finish();
			break;
		case R.id.community_publish_name:
            setAnonymous();
			break;
		case R.id.community_publish_header_signature:
            setAnonymous();
			break;
		case R.id.community_publish_header_anonymous:
            setAnonymous();
			break;
		case R.id.community_publish_action:
			String content = BaseApplication.mContext.getString(R.string.community_publishing);
			showProgressDialog("", content, 0);
			// With pictures, the post is sent from setCount once the uploads finish; without them,
			// it is sent right away.
			if (filePathList != null && filePathList.size() > 0) {
				fileUpload();
			} else {
				communityPublish();
			}
			break;
		case R.id.community_publish_location:
			// Without a known current address the tap changes nothing.
			if (BaseApplication.mCurrentAddress != null) {
				mIsLocation = true;
				mLocation.setText(BaseApplication.mCurrentAddress.provinceName + " " + BaseApplication.mCurrentAddress.cityName);
			}
			break;
		case R.id.community_publish_location_remove:
			mIsLocation = false;
			mLocation.setText(mAddLocationStr);
			break;
		case R.id.community_publish_album:
			// Album and camera both refuse once nine pictures are held.
			if (filePathList.size() == 9) {
				BaseApplication.showToast(R.string.max_picture_toast);
				break;
			}
			AlbumFragment.add(mFragmentId);
			break;
		case R.id.community_publish_camera:
			if (filePathList.size() == 9) {
				BaseApplication.showToast(R.string.max_picture_toast);
				break;
			}
			CameraActivity.show(false, true);
			break;
		case R.id.community_publish_emoji:
			showEmojiLayout();
			break;
		default:
			break;
		}
		// The emoji panel is shown through a delayed post, so this check, which runs first, does
		// not close it again; if the keyboard was open, it is hidden here a second time.
		if (isShowInput()) {
			if (mkeyBordShow) {
				showSoftKeyBoard(mContentExt, false);
			} else {
				mEmojiAction.setImageResource(R.drawable.expression);
				mEmojiLayout.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Flips anonymity, marks the name row as selected to match, and shows only the header icon for
     * the current mode.
     */
    public void setAnonymous(){
        isAnonymous = !isAnonymous;
        mPublishName.setSelected(isAnonymous);
        if (isAnonymous) {
            mPublishHeaderAmoyns.setVisibility(View.VISIBLE);
            mPublishHeaderSign.setVisibility(View.GONE);
        } else {
            mPublishHeaderAmoyns.setVisibility(View.GONE);
            mPublishHeaderSign.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * A single filePath adds one picture; a filePaths list replaces every picture with thumbnails
	 * scaled to the screen width and saved under the upload picture path, so the uploads send
	 * those copies.
	 */
	public void onEventMainThread(SelectPictureEvent selectPictureEvent) {

		if (selectPictureEvent == null || selectPictureEvent.filePaths == null) {
			filePathList.add(selectPictureEvent.filePath);
		} else {
			filePathList.clear();
			int size = selectPictureEvent.filePaths.size();
			for (int i = 0; i < size; i++) {
				Bitmap bitmap = BitmapUtil.getThumbImage(selectPictureEvent.filePaths.get(i), BaseApplication.mScreenWidth);
				String filePath = CommonUtil.saveImage(CommonUtil.getUploadPicturePath(), bitmap);
				filePathList.add(filePath);
			}
		}
		fillImgLayout(mImgLayout);
	}

	/**
	 * Used on both success and failure of the post request so that another post can be attempted.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideLoadingProgressDialog();
	}

	@Override
	public void clear() {
		mEmojiLayout.setVisibility(View.GONE);
		showSoftKeyBoard(mContentExt, false);
		Bimp.bmp.clear();
		Bimp.drr.clear();
	}

	public boolean isShowInput() {
		// True when either the keyboard or the emoji panel is taking input space.
		return mkeyBordShow || mEmojiLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
		}
	}

	public void onEmojiconBackspaceClicked(View v) {
		// Deletes backward in the content editor through EmojiconsFragment's helper.
		EmojiconsFragment.backspace(mContentExt);
	}

	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the chosen emoji into the content editor.
		EmojiconsFragment.input(mContentExt, emojicon);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the EventBus registration made in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
