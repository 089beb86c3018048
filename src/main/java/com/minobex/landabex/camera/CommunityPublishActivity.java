/*
 * Hosts the post-editing flow in one root container, starting with a CommunityPublishFragment. It
 * routes the back key and the emoji panel events to whichever fragment is on top. The static show
 * method sends a user who is not logged in to the login screen instead of opening this activity.
 * What back does depends on the type of the top fragment, and emoji clicks and backspaces are
 * forwarded only when that fragment is the publish fragment.
 */
package com.minobex.landabex.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.community.AlbumFragment;
import com.minobex.landabex.community.CommunityPublishFragment;
import com.minobex.landabex.emojicon.EmojiconGridFragment;
import com.minobex.landabex.emojicon.EmojiconsFragment;
import com.minobex.landabex.emojicon.emoji.Emojicon;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.login.RegistSuccessFragment;

/**
 * 拍照编辑.
 * 
 * @File: CommunityPublishActivity.java
 * @Package: com.minobex.landabex.camera
 */
public class CommunityPublishActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	
	private RelativeLayout mRootLayout;
	Handler mHandler;
	
	/**
	 * @Description: 启动编辑界面
	 */
	public static void show() {
		if (!BaseApplication.checkLogin()) {  //未登陆，启动登陆
			LoginActivity.show();
		} else {
			Intent intent = new Intent(BaseApplication.mCurrentActivity, CommunityPublishActivity.class);
			BaseApplication.mCurrentActivity.startActivity(intent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		mHandler = new Handler();
		mRootLayout = (RelativeLayout) findViewById(R.id.fragment_activity_root);
		// The root layout's id is the container the first publish fragment is added to.
		mRootFragmentId = mRootLayout.getId();
		CommunityPublishFragment.add(mRootFragmentId);   //默认打开编辑界面
	}

	@Override
	public void initArgs() {
	}

	@Override
	public void clear() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFragmentStack.size() > 1) {
				// On the registration-success screen, back only shows a toast asking for a
				// nickname, so this key never pops that fragment.
				if (mFragmentStack.get(mFragmentStack.size() - 1) instanceof RegistSuccessFragment) {
					BaseApplication.showToast(R.string.regist_success_nick_reqired);
				} else if (mFragmentStack.get(mFragmentStack.size() - 1) instanceof CommunityPublishFragment) {
					// For the publish fragment, back first hides its open input panel and pops the
					// fragment only when no input is showing.
					CommunityPublishFragment fragment = (CommunityPublishFragment) mFragmentStack.get(mFragmentStack.size() - 1);
					if (fragment.isShowInput()) {  //显示输入框界面
						fragment.clear();   //隐藏表情框
					} else {
						remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
					}
				} else if (mFragmentStack.get(mFragmentStack.size() - 1) instanceof AlbumFragment) {
					AlbumFragment fragment = (AlbumFragment) mFragmentStack.get(mFragmentStack.size() - 1);
					// The album selection is cleared before the album fragment is removed.
					fragment.clearSelect();
					remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
				} else {
					remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
				}
			} else {
				// With one fragment or none left, back closes the activity.
				finish();
			}
		}
		// Returns false on every path, whether or not the back key was handled above.
		return false;
	}
	
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Emoji events go only to a CommunityPublishFragment on top. With any other top fragment,
		// or none, they are dropped.
		BaseFragment fragment = getTopFragment();
		if (fragment != null && fragment instanceof CommunityPublishFragment) {
			((CommunityPublishFragment) fragment).onEmojiconBackspaceClicked(v);
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		BaseFragment fragment = getTopFragment();
		if (fragment != null && fragment instanceof CommunityPublishFragment) {
			((CommunityPublishFragment) fragment).onEmojiconClicked(emojicon);
		}
	}

}
