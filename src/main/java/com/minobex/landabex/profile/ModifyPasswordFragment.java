/*
 * Lets the signed-in user change their password: they type the old password, a new one and a
 * confirmation, and the action button sends them to the server. The new and confirmation values
 * must both be non-empty and equal before any request is made. A successful reply shows a toast
 * and goes back; an error reply shows the server's message. Every handled click, and clear(),
 * hides the soft keyboard for all three fields.
 */
package com.minobex.landabex.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.modify_password)
public class ModifyPasswordFragment extends BaseFragment
{
    static final String TAG = "modify_password";

    @ViewById(R.id.modify_password_root)
    LinearLayout mRootLayout;
    @ViewById(R.id.modify_password_old)
    EditText mOldExt;
    @ViewById(R.id.modify_password_confirm)
    EditText mConfirmExt;
    @ViewById(R.id.modify_password_new)
    EditText mNewExt;
    @ViewById(R.id.modify_password_action)
    TextView mModifyAction;

    LayoutInflater mInflater;
    Handler mHandler;
    /** 是否是第一次加载 */
    boolean mIsFirstLoad = true;

    /**
     * Copies of the field texts taken when the request is built; the request uses these copies,
     * not the live fields.
     */
    String mOldStr, mNewStr, mConfirmStr;

    /**
     * Creates the fragment with the container id stored as fragment_id, which initArgs reads back,
     * and adds it to the current activity under TAG.
     */
    public static void add(int containerViewId)
    {
        Bundle arguments = new Bundle();
        arguments.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, ModifyPasswordFragment_.class.getName(), arguments);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @Override
    public void clear()
    {
        showSoftKeyBoard(mOldExt, false);
        showSoftKeyBoard(mConfirmExt, false);
        showSoftKeyBoard(mNewExt, false);
    }

    @Override
    public void initArgs(Bundle bundle)
    {
        if (bundle != null)
            mFragmentId = bundle.getInt("fragment_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A root layout kept from an earlier creation is detached from its old parent and reused
        // instead of building a new view.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null)
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();

        return mRootLayout;
    }

    /**
     * 初始化界面
     */
    @AfterViews
    public void initView()
    {
        // Setting a null listener still makes the root clickable, so taps on its empty areas stop
        // here instead of reaching views underneath.
        mRootLayout.setOnClickListener(null);
    }

    @Click({ R.id.modify_password_back, R.id.modify_password_action })
    public void actionClick(View view)
    {

        switch (view.getId())
        {
            case R.id.modify_password_back:
                backAction(mFragmentId);
                break;
            case R.id.modify_password_action:
                modifyPassword();
                break;
            default:
                break;
        }
        // The keyboard is hidden after either button, including the back button.
        showSoftKeyBoard(mOldExt, false);
        showSoftKeyBoard(mConfirmExt, false);
        showSoftKeyBoard(mNewExt, false);
    }

    public void modifyPassword()
    {
        // Only the new and confirmation fields are checked for emptiness; the old password is sent
        // as typed.
        if (!TextUtils.isEmpty(mConfirmExt.getText()) && !TextUtils.isEmpty(mNewExt.getText()))
        {
            mOldStr = mOldExt.getText().toString();
            mNewStr = mNewExt.getText().toString();
            mConfirmStr = mConfirmExt.getText().toString();
            // A mismatch shows a toast and returns before any request is built.
            if (!mNewStr.equals(mConfirmStr))
            {
                BaseApplication.showToast(R.string.regist_error_password_not_confirmed);
                return;
            }
            BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>()
            {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response)
                {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // On success the screen closes itself through backAction. On a rejected
                    // request it stays open with the fields unchanged, so the user can correct
                    // them and try again.
                    if (CommonUtil.responseSuccess(response))
                    {
                        BaseApplication.showToast("修改密码成功");
                        backAction(mFragmentId);
                    }
                    else
                    {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                }

                @Override
                protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable
                {
                    return mGson.fromJson(rawJsonData, BaseResponse.class);
                }
            };
            HttpManager.getInstance().modifyPassword(BaseApplication.mUserNo, mOldStr, mNewStr, response);
        }
        else
        {
            BaseApplication.showToast(R.string.reset_password_not_null);
        }
    }
}
