/*
 * Second step of a password reset: it takes the mobile number and verification code passed in its
 * arguments, reads a new password typed twice, and sends the reset request. add builds the
 * arguments bundle that initArgs unpacks into mFragmentId, mMobile and mValidateNo. onCreateView
 * reuses a root view that was already inflated, and the click handler sends the action button to
 * resetPassword. On a successful response the hosting activity is finished and the SMS id shared
 * through BaseApplication is cleared.
 */
package com.minobex.landabex.login;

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
import com.minobex.landabex.mode.response.UserResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.reset_password)
public class ResetPasswordFragment extends BaseFragment {

    LayoutInflater mInflater;

    @ViewById(R.id.reset_password_root)
    LinearLayout mRootLayout;
    @ViewById(R.id.reset_password_new)
    EditText mNewExt;
    @ViewById(R.id.reset_password_confirm)
    EditText mConfirmExt;
    @ViewById(R.id.reset_password_action)
    TextView mModifyAction;

    String mOldStr, mNewStr, mConfirmStr;

    String mMobile;
    String mValidateNo;

    Handler mHandler;
    static final String TAG = "reset_password";
    boolean mIsFirstLoad = true;


    /**
     * Stores the container id, mobile and code under the keys that initArgs reads, then adds the
     * generated ResetPasswordFragment_ with TAG. The current activity must be a BaseActivity or
     * the cast throws.
     */
    public static void add(String mobile, String validateNo, int containerViewId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putString("mobile", mobile);
        args.putString("verify_code", validateNo);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, ResetPasswordFragment_.class.getName(),
                args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // mRootLayout is null only before the first inflation, so on first creation null is
        // returned; when the view is recreated, the existing root is detached from its old parent
        // (along with any siblings) so it can be returned and attached again.
        mIsFirstLoad = mRootLayout == null;
        if (null != mRootLayout) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // Setting even a null listener makes the root clickable, so taps on empty space are
        // consumed here instead of reaching views underneath.
        mRootLayout.setOnClickListener(null);
    }

    @Click({R.id.reset_password_back, R.id.reset_password_action})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_action:
                resetPassword();
                break;
            case R.id.reset_password_back:
                backAction(mFragmentId);
                break;
        }
        // Runs after either button, so the keyboard is hidden whether the user submits or goes
        // back.
        showSoftKeyBoard(mConfirmExt, false);
        showSoftKeyBoard(mNewExt, false);
    }

    /**
     * validate information user entered.
     */
    public void resetPassword() {
        // Both fields must be non-empty before anything else is checked; a mismatch is checked
        // next and stops the request with a toast.
        if (!TextUtils.isEmpty(mConfirmExt.getText()) && !TextUtils.isEmpty(mNewExt.getText())) {
            mNewStr = mNewExt.getText().toString();
            mConfirmStr = mConfirmExt.getText().toString();
            // Logged before the equality check, so mismatched attempts are counted as well.
            CommonUtil.umengEvent("regist");
            if (!mNewStr.equals(mConfirmStr)) {
                BaseApplication.showToast(R.string.regist_error_password_not_confirmed);
                return;
            }
            BaseFragment.BaseJsonHandler<UserResponse> response = new BaseJsonHandler<UserResponse>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // A parsed response that CommonUtil rejects shows the server's error message
                    // and leaves the screen open for another try.
                    if (CommonUtil.responseSuccess(response)) {
                        BaseApplication.showToast("重置密码成功");
                        // The success path closes the whole activity, not just this fragment, and
                        // then clears the SMS id so a later reset must request a new code.
                        getActivity().finish();
                        BaseApplication.mResetPasswordSmsId = null;
                    } else {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                }

                @Override
                protected UserResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return mGson.fromJson(rawJsonData, UserResponse.class);
                }
            };

            // The SMS id comes from the earlier code request, and mobile and code come from the
            // arguments, so all three must be set before this step.
            HttpManager.getInstance().resetPassword(mMobile, mValidateNo, mNewStr, BaseApplication.mResetPasswordSmsId, response);

        } else {
            BaseApplication.showToast(R.string.reset_password_not_null);
        }
    }

    @Override
    public void clear() {
        showSoftKeyBoard(mConfirmExt, false);
        showSoftKeyBoard(mNewExt, false);
    }

    @Override
    public void initArgs(Bundle args) {
        // When args is null, the fields keep their defaults and the request sends null mobile and
        // code.
        if (null != args) {
            mFragmentId = args.getInt("fragment_id");
            mMobile = args.getString("mobile");
            mValidateNo = args.getString("verify_code");
        }
    }
}
