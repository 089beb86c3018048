/*
 * Nickname screen shown after registration in the same container. It sends the typed nick through
 * HttpManager.updateUserInfo for BaseApplication.mUserNo, and on success writes it to
 * BaseApplication.mCurrentUser, saves it through UserManager and posts an UpdateLoginStatusEvent.
 * Whether the update succeeds, is rejected by the server or fails on the network, afterAction then
 * finishes the host activity. View reuse, the root click handling and argument passing work the
 * same way as in RegistFragment.
 */
package com.minobex.landabex.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.UpdateLoginStatusEvent;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 注册成功后的设置昵称页面
 */
@EFragment(R.layout.regist_success)
public class RegistSuccessFragment extends BaseFragment {
    static final String TAG = "regist_success";

    @ViewById(R.id.regist_success_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.regist_success_nick_value)
    EditText mNickExt;

    @ViewById(R.id.regist_success_action)
    Button mConfirmAction;

    Handler mHandler;
    /**
     * 是否为第一次进入
     **/
    boolean mIsFirstLoad = true;

    LayoutInflater mInflater;

    /**
     * The container id goes under "fragment_id" for initArgs, and the generated
     * RegistSuccessFragment_ class is instantiated so view injection happens. The current activity
     * must be a BaseActivity.
     */
    public static void add(int containerViewId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
                RegistSuccessFragment_.class.getName(), args);
        //将此fragment添加到现在的activity中
        ((BaseActivity) (BaseApplication.mCurrentActivity))
                .add(containerViewId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // A previously injected root is detached from its old parent by removing all of that
        // parent's children, so it can be reused. mIsFirstLoad records whether this is the first
        // creation.
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        if (mRootLayout == null) {
            mIsFirstLoad = true;
        } else {
            mIsFirstLoad = false;
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // A null listener still makes the root clickable, so touches do not reach views
        // underneath.
        mRootLayout.setOnClickListener(null);
    }

    @Click(R.id.regist_success_action)
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.regist_success_action: {
                // An empty nick shows the hint toast and sends no request. In both cases the
                // keyboard is hidden afterwards.
                if (TextUtils.isEmpty(mNickExt.getText())) {
                    BaseApplication.showToast(R.string.regist_success_nick_hint);
                } else
                    updateUserInfo("nick", mNickExt.getText().toString(), CONSTANT.UPDATE_TYPE_STRING);
                break;
            }
        }
        showSoftKeyBoard(mNickExt, false);
    }

    public void updateUserInfo(String key, String value, int type) {
        BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                // Only err 0 counts as success, and a null response shows no toast. The nick is
                // read again from the field when the response arrives.
                if (response == null || response.getErr() != 0) {
                    if (response != null)
                        BaseApplication.showToast(response.getErrMsg());
                } else {
                    BaseApplication.mCurrentUser.nick = mNickExt.getText().toString();
                    UserManager.getInstance().insertOrUpdate(BaseApplication.mCurrentUser);
                    EventBus.getDefault().post(new UpdateLoginStatusEvent());
                }
                afterAction();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // The activity is finished even when the request fails. afterAction checks
                // getActivity() because the fragment may already be detached when the response
                // arrives.
                afterAction();
                super.onFailure(statusCode, headers, responseBytes, throwable);
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }
        };
        // Sends the key "nick" with CONSTANT.UPDATE_TYPE_STRING for the user number stored at
        // login.
        HttpManager.getInstance().updateUserInfo(BaseApplication.mUserNo, key, value, type, response);
    }

    public void afterAction() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Only hides the keyboard. The nick field keeps its text.
     */
    @Override
    public void clear() {
        if (mNickExt != null) {
            showSoftKeyBoard(mNickExt, false);
        }
    }

    @Override
    public void initArgs(Bundle args) {
        // Reads the container id stored by add(). Missing args leave mFragmentId unchanged.
        if (args != null)
            mFragmentId = args.getInt("fragment_id");
    }

}
