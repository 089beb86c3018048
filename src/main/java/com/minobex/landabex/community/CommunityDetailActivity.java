/*
 * Hosts the detail screen of a community post as a stack of fragments in one root layout. show()
 * packs the post id, creator, list position, comment-mode flag and optional group id into the
 * intent, and onCreate() uses them to add either the official or the ordinary detail fragment. The
 * back key does one of three things: it collapses a detail fragment's input, keeps a
 * registration-success screen in place, or pops the top fragment. At the last fragment it finishes
 * the activity instead. Emoji picker events are forwarded to whichever detail fragment is on top.
 */
package com.minobex.landabex.community;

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
import com.minobex.landabex.emojicon.EmojiconGridFragment;
import com.minobex.landabex.emojicon.EmojiconsFragment;
import com.minobex.landabex.emojicon.emoji.Emojicon;
import com.minobex.landabex.login.RegistSuccessFragment;

public class CommunityDetailActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private RelativeLayout mRootLayout;
    Handler mHandler;
    String mGroupId;

    /**
     * Same as the six-argument form with no group id.
     */
    public static void show(boolean isOffical, int communityId, String creater, boolean isCommentEdit, int position) {
        show(isOffical, communityId, creater, isCommentEdit, position, null);
    }

    public static void show(boolean isOffical, int communityId, String creater, boolean isCommentEdit, int position, String groupId) {
        Intent intent = new Intent(BaseApplication.mCurrentActivity, CommunityDetailActivity.class);
        intent.putExtra("is_official", isOffical);
        intent.putExtra("community_id", communityId);
        intent.putExtra("position", position);
        intent.putExtra("is_comment", isCommentEdit);
        intent.putExtra("user_id", creater);
        intent.putExtra("group_id", groupId);
        // Started from the activity BaseApplication records as current, so callers need no context
        // of their own.
        BaseApplication.mCurrentActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        mHandler = new Handler();
        mRootLayout = (RelativeLayout) findViewById(R.id.fragment_activity_root);
        // The root layout's id becomes the container for the fragment added below.
        mRootFragmentId = mRootLayout.getId();
        if (getIntent() != null) {
            // Missing extras fall back to 0, false or null, so a detail fragment is still added
            // with those defaults.
            int communityId = getIntent().getIntExtra("community_id", 0);
            boolean isCommentEdit = getIntent().getBooleanExtra("is_comment", false);
            int position = getIntent().getIntExtra("position", 0);
            String creater = getIntent().getStringExtra("user_id");
            String groupId = getIntent().getStringExtra("group_id");
            // is_official chooses which fragment class shows the post; both receive the same
            // arguments.
            if (getIntent().getBooleanExtra("is_official", false))
                OfficialCommunityDetailFragment.add(mRootFragmentId, communityId, creater, isCommentEdit, position, groupId);
            else
                CommunityDetailFragment.add(mRootFragmentId, communityId, creater, isCommentEdit, position, groupId);
        }
    }

    @Override
    public void initArgs() {

    }

    @Override
    public void clear() {

    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragmentStack.size() > 1) {
                // A registration-success screen on top is not popped; back only shows a toast.
                if (mFragmentStack.get(mFragmentStack.size() - 1) instanceof RegistSuccessFragment) {
                    // 注册成功只能单向再昵称，这里禁止了
                    BaseApplication.showToast(R.string.regist_success_nick_reqired);
                } else if (mFragmentStack.get(mFragmentStack.size() - 1) instanceof CommunityDetailFragment) {
                    CommunityDetailFragment fragment = (CommunityDetailFragment) mFragmentStack.get(mFragmentStack.size() - 1);
                    // For either detail fragment, a back press while its input is showing only
                    // calls clear(), and a later press pops the fragment.
                    if (fragment.isShowInput()) {// 如果有键盘，就收掉
                        fragment.clear();
                    } else {
                        remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
                    }
                } else if (mFragmentStack.get(mFragmentStack.size() - 1) instanceof OfficialCommunityDetailFragment) {
                    OfficialCommunityDetailFragment fragment = (OfficialCommunityDetailFragment) mFragmentStack.get(mFragmentStack.size() - 1);
                    if (fragment.isShowInput()) {// 如果有键盘，就收掉
                        fragment.clear();
                    } else {
                        remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
                    }
                } else
                    remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
            } else {
                // The last fragment is never popped; back closes the activity instead.
                finish();
            }
        }
        return false;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji backspace goes to the top fragment only when it is one of the two detail
        // fragments; otherwise the press is ignored.
        BaseFragment fragment = getTopFragment();
        if (fragment != null && fragment instanceof CommunityDetailFragment)
            ((CommunityDetailFragment) fragment).onEmojiconBackspaceClicked(v);
        else if (fragment != null && fragment instanceof OfficialCommunityDetailFragment)
            ((OfficialCommunityDetailFragment) fragment).onEmojiconBackspaceClicked(v);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Uses the same routing as backspace, for a picked emoji.
        BaseFragment fragment = getTopFragment();
        if (fragment != null && fragment instanceof CommunityDetailFragment)
            ((CommunityDetailFragment) fragment).onEmojiconClicked(emojicon);
        else if (fragment != null && fragment instanceof OfficialCommunityDetailFragment)
            ((OfficialCommunityDetailFragment) fragment).onEmojiconClicked(emojicon);
    }
}
