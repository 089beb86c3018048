/*
 * Hosts the login flow in a single container. onCreate inflates fragment_activity, uses the root
 * layout's id as mRootFragmentId and pushes LoginFragment into it. The back key pops the top
 * fragment of mFragmentStack unless that fragment is a RegistSuccessFragment, and it finishes the
 * activity once one fragment or fewer remains. Emoji clicks and backspaces are forwarded only when
 * the top fragment is a CommunityDetailFragment.
 */
package com.minobex.landabex.login;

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
import com.minobex.landabex.community.CommunityDetailFragment;
import com.minobex.landabex.emojicon.EmojiconGridFragment;
import com.minobex.landabex.emojicon.EmojiconsFragment;
import com.minobex.landabex.emojicon.emoji.Emojicon;

public class LoginActivity extends BaseActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private RelativeLayout mRootLayout;
	Handler mHandler;

	/**
	 * Starts from BaseApplication.mCurrentActivity, so that field must hold a live activity when
	 * this is called.
	 */
	public static void show() {
		Intent intent = new Intent(BaseApplication.mCurrentActivity,
				LoginActivity.class);
		BaseApplication.mCurrentActivity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		mHandler = new Handler();
		mRootLayout = (RelativeLayout) findViewById(R.id.fragment_activity_root);
		// The container's view id serves as the fragment id passed to add in this flow.
		mRootFragmentId = mRootLayout.getId();
		if (getIntent() != null) {
			LoginFragment.add(mRootFragmentId);
		}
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
			// With two or more fragments the top one is removed from mRootId, while the
			// registration success screen instead blocks back with the regist_success_nick_reqired
			// toast. With one fragment or none, the activity finishes.
			if (mFragmentStack.size() > 1) {
				if (mFragmentStack.get(mFragmentStack.size() - 1) instanceof RegistSuccessFragment) {
					BaseApplication
							.showToast(R.string.regist_success_nick_reqired);
				} else {
					remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
				}
			} else {
				finish();
			}
		}
		// Returns false for every key, including back, after the handling above.
		return false;
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// getTopFragment may return null, and the null check covers that case.
		BaseFragment fragment = getTopFragment();
		if (fragment != null && fragment instanceof CommunityDetailFragment) {
			((CommunityDetailFragment) fragment).onEmojiconBackspaceClicked(v);
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		BaseFragment fragment = getTopFragment();
		if (fragment != null && fragment instanceof CommunityDetailFragment) {
			((CommunityDetailFragment) fragment).onEmojiconClicked(emojicon);
		}
	}
}
