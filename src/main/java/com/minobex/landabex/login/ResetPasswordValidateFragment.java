/*
 * First step of a password reset: it requests an SMS code for a mobile number, shows a resend
 * countdown, and checks the entered code with the server. getVerifyCode stores the returned smsId
 * in BaseApplication, sets mVerifyState to 1 and starts updateTimeTask. That task ticks once a
 * second through mHandler and sets the state to 2 when the count reaches zero.
 * resetPasswordValidate sends mobile, code and smsId, and on success adds ResetPasswordFragment to
 * the same container. clear stops the countdown and returns state, counter and button to their
 * starting values.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.GetValidateNoResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@EFragment(R.layout.reset_password_validate)
public class ResetPasswordValidateFragment extends BaseFragment {

    LayoutInflater mInflater;

    @ViewById(R.id.reset_password_validate_root)
    LinearLayout mRootLayout;
    @ViewById(R.id.reset_password_validate_mobile)
    EditText mMobileExt;
    @ViewById(R.id.reset_password_validate_ext)
    EditText mValidateExt;
    @ViewById(R.id.reset_password_validate_action)
    TextView mResetAction;
    @ViewById(R.id.reset_password_validate_get)
    Button mVerifyCodeGet;

    String mMobile;
    String mValidateNo;
    String mNewPassword;

    Handler mHandler;
    static final String TAG = "reset_password_validate";
    boolean mIsFirstLoad = true;
    // 0: code not requested yet, 1: countdown running, 2: code may be requested again
    int mVerifyState;

    /**
     * Used as a format pattern with the remaining seconds as its only argument.
     */
    @StringRes(R.string.regist_validateno_sending)
    String verifySendingStr;
    int totalSecond = 60;
    /**
     * Each tick decrements before display, so a fresh 60-second countdown first shows 59.
     */
    int remainSecend = totalSecond;

    /**
     * Adds the generated subclass under TAG to the given container; the current activity must be a
     * BaseActivity.
     */
    public static void add(int containerViewId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, ResetPasswordValidateFragment_.class.getName(),
                args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created on the main thread, so the countdown runs on that thread and may update the
        // button.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // On first creation the root is null and null is returned; on recreation the kept root is
        // detached from its old parent before it is returned.
        mIsFirstLoad = mRootLayout == null;
        if (null != mRootLayout) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // A null listener still makes the root clickable, so taps do not fall through to views
        // below.
        mRootLayout.setOnClickListener(null);
    }

    @Click({R.id.reset_password_validate_back, R.id.reset_password_validate_action, R.id.reset_password_validate_get})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_validate_action:
                resetPasswordValidate();
                break;
            case R.id.reset_password_validate_back:
                backAction(mFragmentId);
                break;
            case R.id.reset_password_validate_get:
                // A code can only be requested before the first request (0) or after a countdown
                // ends (2); the keyboard is hidden and the method returns early.
                switch (mVerifyState) {
                    case 0:
                    case 2:
                        getVerifyCode();
                        showSoftKeyBoard(mMobileExt, false);
                        showSoftKeyBoard(mValidateExt, false);
                        return;
                }
                // In state 1, while the countdown runs, the click falls through and only hides the
                // keyboard.
                break;
        }
        showSoftKeyBoard(mMobileExt, false);
        showSoftKeyBoard(mValidateExt, false);
    }

    /**
     * validate information user entered.
     */
    public void resetPasswordValidate() {
        // Checks run in order: empty mobile, empty code, then mobile format; only the first
        // failure is reported.
        if (TextUtils.isEmpty(mMobileExt.getText())) {
            BaseApplication.showToast(R.string.mobile_not_null);
        } else if (TextUtils.isEmpty(mValidateExt.getText())) {
            BaseApplication.showToast(R.string.validate_no_not_null);
        } else {
            mMobile = mMobileExt.getText().toString();
            mValidateNo = mValidateExt.getText().toString();
            if (!CommonUtil.checkMobile(mMobile)) {
                BaseApplication.showToast(R.string.regist_error_mobile_illegal);
            } else {
                BaseFragment.BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);
                        if (CommonUtil.responseSuccess(response)) {
                            BaseApplication.showToast("验证成功");
                            // The callback reads mMobile and mValidateNo as they are when the
                            // response arrives, and passes them on to the password step.
                            ResetPasswordFragment.add(mMobile, mValidateNo, mFragmentId);
                        } else {
                            BaseApplication.showToast("验证失败:" + response.getErrMsg());
                        }
                    }

                    @Override
                    protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return mGson.fromJson(rawJsonData, BaseResponse.class);
                    }
                };
                // The SMS id is the one stored by a successful getVerifyCode.
                HttpManager.getInstance().resetPasswordValidate(mMobile, mValidateNo, BaseApplication.mResetPasswordSmsId, response);
            }
        }

    }

    public void getVerifyCode() {
        // An empty number or one that fails checkMobile shows the same "illegal mobile" toast.
        if (TextUtils.isEmpty(mMobileExt.getText()) || !CommonUtil.checkMobile(mMobileExt.getText().toString())) {
            BaseApplication.showToast(R.string.regist_error_mobile_illegal);
        } else {
            CommonUtil.umengEvent("validate", "reset", "reset");
            mMobile = mMobileExt.getText().toString();

            ResponseHandlerInterface response = new BaseJsonHandler<GetValidateNoResponse>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetValidateNoResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response)) {
                        // Keeps the smsId for both the validation request and the final reset
                        // request, then starts the countdown at once with a zero delay.
                        BaseApplication.mResetPasswordSmsId = response.data.smsId;
                        mVerifyState = 1;
                        mHandler.postDelayed(updateTimeTask, 0);
                    } else {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                }

                @Override
                protected GetValidateNoResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return mGson.fromJson(rawJsonData, GetValidateNoResponse.class);
                }
            };
            // mMobile is set here too, but resetPasswordValidate overwrites it with the field's
            // text at submit time.
            HttpManager.getInstance().getValidateNo(mMobile, 1, response);
        }
    }

    @Override
    public void clear() {
        if (mValidateExt != null) {
            showSoftKeyBoard(mValidateExt, false);
            mValidateExt.setText("");
        }
        // Removing pending ticks first stops a running countdown from re-enabling the button or
        // changing the state after this reset.
        if (mHandler != null && updateTimeTask != null) {
            mHandler.removeCallbacks(updateTimeTask);
        }
        if (mVerifyCodeGet != null) {
            mVerifyCodeGet.setText(R.string.regist_validateno_action);
            mVerifyCodeGet.setEnabled(true);
        }
        // Resetting the counter and state to 0 lets the next click request a fresh code with a
        // full 60-second countdown.
        remainSecend = totalSecond;
        mVerifyState = 0;
        showSoftKeyBoard(mMobileExt, false);
        showSoftKeyBoard(mValidateExt, false);
    }

    @Override
    public void initArgs(Bundle args) {
        if (null != args) {
            mFragmentId = args.getInt("fragment_id");
        }
    }

    /**
     * Each run decrements remainSecend; while it is above zero, the button is disabled, shows the
     * count and reposts itself after 1000 ms. Starting from 60, the run that reaches zero comes
     * about 59 seconds after the first.
     */
    Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            remainSecend--;
            // At zero, the button is enabled with resend text, the state becomes 2, and the
            // counter is reset to totalSecond for the next request; no further tick is posted.
            if (remainSecend == 0) {
                mVerifyCodeGet.setEnabled(true);
                mVerifyCodeGet.setText(R.string.regist_validateno_resend);
                mVerifyState = 2;
                remainSecend = totalSecond;
            } else {
                mVerifyCodeGet.setEnabled(false);
                mVerifyCodeGet.setText(String.format(verifySendingStr, remainSecend));
                mHandler.postDelayed(updateTimeTask, 1000);
            }
        }
    };
}
