/*
 * Abstract base for the app's activities that manages fragment navigation and registers each
 * instance in the application's activity list on create, removing it on destroy. add pushes a
 * fragment onto both the FragmentManager back stack and mFragmentStack, remove pops both, and
 * getTopFragment reads the list's last entry, so the two must always change together. addInTab
 * instead swaps tab fragments by attach and detach, tracked by mTabCurrentFragment. Fragments
 * implementing NeedLoginFragment open the login screen instead when nobody is logged in.
 * Subclasses supply initArgs, run during onCreate, and clear, run during onDestroy.
 */
package com.minobex.landabex.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.landabex.CePing.CepingListDialActivity;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.minobex.landabex.R;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.manager.GroupManager;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.share.WrapQQ;
import com.minobex.landabex.share.WrapSinaWeibo;
import com.minobex.landabex.utils.AppShortCutUtil;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;
import com.minobex.landabex.utils.ViewServer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class BaseActivity extends FragmentActivity {

    public int mRootId;
    /**
     * addInTab adds new fragments into this container rather than its rootId argument, so a
     * subclass must set it before the first addInTab call.
     */
    public int mRootFragmentId;

    /**
     * Fragments pushed by add, in push order; getTopFragment reads the last one and remove uses
     * the size to choose between popping and finishing.
     */
    public ArrayList<Fragment> mFragmentStack = new ArrayList<Fragment>();
    FragmentManager mFragmentManager;
    /**
     * Tab fragment currently attached by addInTab; it is detached when a different tab fragment is
     * shown.
     */
    Fragment mTabCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mFragmentManager = getSupportFragmentManager();
        BaseApplication.addStack(this);
        LogUtil.d("--onCrete::" + this);
        initArgs();
        ViewServer.get(this).addWindow(this);
    }

    public abstract void initArgs();

    public Fragment getFragmentByTag(String tag){
        return mFragmentManager.findFragmentByTag(tag);
    }

    public void add(int rootId,Fragment newFragment, String tag){
        add(rootId, newFragment, tag, true);
    }

    /**
     * Replaces whatever is in rootId with newFragment and records the change on the back stack so
     * Back restores the previous fragment. Slide animations are skipped for the first fragment,
     * when mFragmentStack is empty. If login is required and missing, nothing is committed and the
     * list stays unchanged.
     */
    public void add(int rootId,Fragment newFragment, String tag,boolean isAnimation) {
        LogUtil.d("add Activity==" + this + "fragment==" +
                newFragment);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (newFragment instanceof NeedLoginFragment && !BaseApplication.checkLogin()) {//需要登录
            LoginActivity.show();
        } else {
            if (isAnimation && mFragmentStack.size() > 0) {
                ft.setCustomAnimations(R.anim.push_in_right, R.anim.push_out_left, R.anim.push_in_left, R.anim.push_out_right);
            }
            ft.replace(rootId, newFragment, tag);
            ft.addToBackStack(null);
            mFragmentStack.add(newFragment);
            ft.commit();
        }
    }
    
    /**
     * Shows a tab fragment without using the back stack: a detached fragment that is not being
     * removed is reattached, one never added is added under tag, and one already added is left as
     * is. The previous tab fragment is then detached, which keeps its state for a later reattach.
     * mFragmentStack is not touched.
     */
    public void addInTab(int rootId, Fragment newFragment, String tag) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        LogUtil.d("addInTab newFragment==" + newFragment);
        if (newFragment instanceof NeedLoginFragment && !BaseApplication.checkLogin()) {//需要登录
            LoginActivity.show();
        } else {
            LogUtil.d("addInTab isDetached==" + newFragment.isDetached());
            LogUtil.d("addInTab isRemoving==" + newFragment.isRemoving());
            LogUtil.d("addInTab isAdded==" + newFragment.isAdded());
            if (newFragment.isDetached() && !newFragment.isRemoving()) {
                ft.attach(newFragment);
                LogUtil.d("addInTab mTabCurrentFragment==" + mTabCurrentFragment);
            } else {
                if (!newFragment.isAdded()) {
                    ft.add(mRootFragmentId, newFragment, tag);
                }
                LogUtil.d("addInTab add isAdded==" + newFragment.isAdded());
            }

            if (mTabCurrentFragment != null && mTabCurrentFragment != newFragment) {
                ft.detach(mTabCurrentFragment);
            }

            mTabCurrentFragment = newFragment;

            ft.commit();
            LogUtil.d("addInTab commit isAdded==" + newFragment.isAdded());
        }
    }

    /**
     * IndexActivity and CepingListDialActivity always pop, even their last fragment; other
     * activities pop only when more than one fragment is listed, so with two fragments one pops
     * back to the first, while with one the activity finishes.
     */
    public void remove(int rootId, Fragment fragment) {
        if (this instanceof IndexActivity || this instanceof CepingListDialActivity) {
            mFragmentManager.popBackStack();
            mFragmentStack.remove(fragment);
        } else if (mFragmentStack.size() > 1) {
            mFragmentManager.popBackStack();
            mFragmentStack.remove(fragment);
        } else {
            this.finish();
        }
    }

    /**
     * Returns the last fragment pushed by add, or null when none; the cast throws
     * ClassCastException if that fragment does not extend BaseFragment.
     */
    public BaseFragment getTopFragment() {
        BaseFragment fragment = null;
        if (this.mFragmentStack != null && this.mFragmentStack.size() > 0) {
            fragment = (BaseFragment) mFragmentStack.get(mFragmentStack.size() - 1);
        }
        return fragment;
    }

    /**
     * HTTP response handler tied to this activity: on success CommonUtil.checkUser decides whether
     * the user must be logged out, when logged in, or sent to login otherwise; any failure shows a
     * generic toast. The cast in onSuccess requires T to be a BaseResponse, and overriding
     * subclasses keep this check only by calling super.
     */
    public abstract class BaseJsonHandler<T> extends BaseJsonHttpResponseHandler<T> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
            if(CommonUtil.checkUser((BaseResponse) response)){
                if(BaseApplication.checkLogin()){
                    BaseActivity.this.logout();
                }else{
                    LoginActivity.show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
            BaseApplication.showToast("数据请求异常");
        }

        @Override
        public void onStart() {
            super.onStart();
            LogUtil.d("onStart showloading::"+this);
        }
    }

    /**
     * Does nothing without a user number; otherwise logs out through UserManager, deletes stored
     * groups and the launcher shortcut, finishes this activity, clears session and saved account
     * data, then reopens IndexActivity.
     */
    public void logout() {
        if (!TextUtils.isEmpty(BaseApplication.mUserNo)) {
            UserManager.getInstance().logoutAction(BaseApplication.mUserNo);
            GroupManager.getInstance().clear(TGroup.class);
            AppShortCutUtil.deleteShortCut(BaseApplication.mContext, SplashActivity.class);
            finish();
            clearCache();
            IndexActivity.show(false, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        LogUtil.d("--BaseActivity requestCode==" + requestCode + "--resultCode==" + resultCode + "this::" + this);
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("--BaseActivity after super requestCode==" + requestCode + "--resultCode==" + resultCode + "this::" + this);
        // 新浪微博回调
        if (requestCode == 32973) {
            WrapSinaWeibo.getInstance().activityResult(requestCode, resultCode, data);
        }
        // QQ回调
        if (requestCode == 10103 && resultCode == RESULT_OK) {
            WrapQQ.getInstance().activityResult(data);
        }
    }

    /**
     * Clears both the static session state in BaseApplication and the account saved in shared
     * preferences.
     */
    public void clearCache(){
        BaseApplication.clear();
        SharedPreferencesUtil.clearAccount();
    }

    @Override
    protected void onStart() {
        LogUtil.d("--onStart::"+this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtil.d("--onResume::"+this);
        super.onResume();
        // MobclickAgent session tracking is paired: onResume and onPause each report to it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        LogUtil.d("--onPause::"+this);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        LogUtil.d("--onStop::"+this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("--onDestroy::" + this);
        // The subclass clear hook runs first, then removeStack drops this activity, so
        // mCurrentActivity moves to the next one below it.
        clear();
        BaseApplication.removeStack(this);
        super.onDestroy();
        ViewServer.get(this).removeWindow(this);
    }

   /**
    * Subclass hook for releasing its own resources, called at the start of onDestroy.
    */
   public abstract void clear();

}
