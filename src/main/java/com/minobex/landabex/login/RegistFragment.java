/*
 * Teacher-side registration screen: it validates the mobile, password and SMS code fields,
 * requests a verification code with a 60-second resend countdown, and registers through
 * HttpManager. It also offers wechat, weibo and QQ sign-in, which ends in a server third-party
 * login. Both paths store the returned User through UserManager with role 1 and media source 2,
 * post an UpdateLoginStatusEvent and bind push when a push client id is saved. mVerifyState,
 * remainSecend and mHandler are shared by the click handler, the countdown Runnable and clear(),
 * and clear() resets all three. A successful registration hands over to RegistSuccessFragment in
 * the same container.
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

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.WebViewFragment;
import com.minobex.landabex.event.UpdateLoginStatusEvent;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.GetValidateNoResponse;
import com.minobex.landabex.mode.response.UserResponse;
import com.minobex.landabex.share.WrapQQ;
import com.minobex.landabex.share.WrapSinaWeibo;
import com.minobex.landabex.share.WrapWechat;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册页面
 */
@EFragment(R.layout.regist)
public class RegistFragment extends BaseFragment {
    /**
     * Used both as the fragment tag in add() and as the event name passed to
     * CommonUtil.umengEvent.
     */
    static final String TAG = "regist";

    @ViewById(R.id.regist_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.regist_mobile)
    EditText mMobileExt;

    @ViewById(R.id.regist_password)
    EditText mPasswordExt;

    @ViewById(R.id.regist_validateno)
    EditText mValidatenoExt;

    @ViewById(R.id.regist_validateno_get)
    Button mVerifyCodeGet;

    @ColorRes(R.color.whiteColor)
    public int whiteColor;

    @StringRes(R.string.regist_validateno_sending)
    String verifySendingStr;

    /**
     * These are copied from the inputs during validation, and afterRegist reads them after the
     * asynchronous response. They therefore hold what was submitted, not any later edits.
     */
    String mMobile;
    String mPassword;
    String mVerifyCode;
    String mSource;

    /**
     * A Handler built with no arguments binds to the Looper of the creating thread, so the
     * countdown Runnable runs on the same thread as onCreate and can update the button.
     */
    Handler mHandler;

    /**
     * totalSecond is the countdown length. remainSecend drops by one per tick and is set back to
     * totalSecond when the countdown ends or clear() runs.
     */
    int totalSecond = 60;
    int remainSecend = totalSecond;

    /**
     * 获取验证码状态
     * 0为初始状态  1为已经获取验证码，倒计时中   2为重新获取验证码
     **/
    int mVerifyState;

    /**
     * 是否为第一次进入
     **/
    boolean mIsFirstLoad = true;

    LayoutInflater mInflater;

    /**
     * The container id is stored under "fragment_id", which initArgs reads back into mFragmentId.
     * The generated RegistFragment_ class is instantiated so the annotation-based view injection
     * takes effect. The current activity must be a BaseActivity for the cast to succeed.
     */
    public static void add(int containerViewId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
                RegistFragment_.class.getName(), args);
        //将此fragment添加到现在的activity中
        ((BaseActivity) (BaseApplication.mCurrentActivity))
                .add(containerViewId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here so the Handler exists before any click can start the countdown.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // mRootLayout is non-null only when views were injected during an earlier creation. In
        // that case every child of its old parent is removed so the same view can be attached
        // again, and mIsFirstLoad records which case applied.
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
        // Setting a click listener, even a null one, makes the root clickable, so touches are
        // consumed here instead of reaching views underneath.
        mRootLayout.setOnClickListener(null);
    }

    //第三方登陆回调
    ThirdLoginCallBack mThirdLoginCallBack = new ThirdLoginCallBack() {
        @Override
        public void onFailed(String error) {

        }

        @Override
        public void onSuccess(int source, String sourceId, String nick, int sex, String url) {
            // Both the wechat and weibo wrappers deliver profile data here, and it goes straight
            // to thirdLogin. The failure and auth callbacks do nothing.
            thirdLogin(source, sourceId, nick, sex, url);
        }

        @Override
        public void onAuthComplete(boolean result) {

        }
    };

    //qq资料回调
    IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // For QQ the source is 3 and the open id comes from the QQ token. A gender of "男" maps
            // to SEX_MALE, and any other value, including the empty string optString returns for a
            // missing key, maps to SEX_FEMALE.
            JSONObject response = (JSONObject) o;
            LogUtil.d(response.toString());
            thirdLogin(3, WrapQQ.getInstance().mTencent.getQQToken().getOpenId(), response.optString("nickname"),
                    "男".equals(response.optString("gender")) ? CONSTANT.SEX_MALE : CONSTANT.SEX_FEMALE,
                    response.optString("figureurl_qq_2"));
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * A single dispatcher for every listed click id. It ends by hiding the soft keyboard, except
     * on the verify-code branches, which hide it themselves and return.
     */
    @Click({2131231741, 2131231739, 2131231737, 2131231728, 2131231745, 2131231747, 2131231748, 2131231749})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.regist_back: {
                backAction(mFragmentId);
                break;
            }
            case R.id.regist_validateno_get: {
                // A code is requested only in state 0 (initial) or 2 (resend). In state 1 the
                // countdown is running, so the click breaks out and only hides the keyboard.
                switch (mVerifyState) {
                    case 0: {
                        getVerifyCode();
                        showSoftKeyBoard(mMobileExt, false);
                        return;
                    }
                    case 2: {
                        getVerifyCode();
                        showSoftKeyBoard(mMobileExt, false);
                        return;
                    }
                }
                break;
            }
            case R.id.regist_action: {
                regist();
                break;
            }
            case R.id.regist_items_agreement: {
                WebViewFragment.add(mFragmentId, HttpManager.sBaseUrl + "/file/agreement.html",
                        BaseApplication.getResString(R.string.regist_user_agreement));
                break;
            }
            case R.id.regist_login_by_wechat:
                WrapWechat.getInstance().login(mThirdLoginCallBack);
                break;
            case R.id.regist_login_by_weibo:
                WrapSinaWeibo.getInstance().weiboLogin(mThirdLoginCallBack);
                break;
            case R.id.regist_login_by_qq:
                // QQ sign-in takes two steps: after authorization completes, the profile is
                // fetched, and userInfoListener passes it to thirdLogin.
                WrapQQ.getInstance().login(this, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        WrapQQ.getInstance().getUserInfo(userInfoListener);

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
        showSoftKeyBoard(mMobileExt, false);
    }

    //第三方登陆
    public void thirdLogin(final int source, final String sourceId, String nick, int sex, String url) {
        //友盟统计第三方登陆
        HashMap<String, String> map = new HashMap<String, String>();
        // Sources 1, 2 and 3 map to the wechat, sina and qq event keys. Any other value leaves the
        // map empty, but the event is still sent.
        switch (source) {
            case 1:
                map.put("wechat", "wechat");
                break;
            case 2:
                map.put("sina", "sina");
                break;
            case 3:
                map.put("qq", "qq");
                break;
        }
        CommonUtil.umengEvent(TAG, map);
        // A progress dialog shows while the request runs. afterLogin is called only when
        // CommonUtil.responseSuccess passes and data is non-null. A server error toasts errMsg
        // when it is non-empty, and a network failure toasts the throwable's message.
        BaseJsonHandler<UserResponse> response = new BaseJsonHandler<UserResponse>() {
            @Override
            public void onStart() {
                showProgressDialog("", "登录中...", 0);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, UserResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    if (response.getData() != null) {
                        User user = response.getData();
                        afterLogin(user, source, sourceId);
                    }
                } else {
                    if (!TextUtils.isEmpty(response.getErrMsg()))
                        BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBytes, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBytes, throwable);
                BaseApplication.showToast(throwable.getMessage());
            }

            @Override
            protected UserResponse parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return mGson.fromJson(rawJsonData, UserResponse.class);
            }
        };
        HttpManager.getInstance().thirdLogin(source, sourceId, nick, sex, url, response);
    }

    //登陆成功后的操作
    public void afterLogin(User user, int source, final String sourceId) {
        // The host activity is finished first. The remaining steps use only the returned user and
        // static application state, not this fragment's views.
        getActivity().finish();

        BaseApplication.mUserNo = user.userNo;

        // mPassword holds the value captured by the latest regist() attempt, if one reached that
        // point.
        user.setPassword(mPassword);
        user.setSource(source);
        user.setSourceId(sourceId);
        user.setMediaSource(
                2);//设置用户来源为老师端   1家长端   2老师端
        user.setRole(1);//第三方登录角色为老师
        UserManager.getInstance().loginAction(user);

        EventBus.getDefault().post(new UpdateLoginStatusEvent());

        // The saved client id is copied into BaseApplication.mPushUserId before binding, so push
        // is bound only when an id exists.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getClientId(BaseApplication.mContext))) {
            BaseApplication.mPushUserId = SharedPreferencesUtil.getClientId(BaseApplication.mContext);
            bindBaiduPush();
        }
    }


    public void regist() {
        // Checks run in order: an empty mobile or password shows one toast, an empty code shows
        // another, and only then is the mobile format checked. The fields are copied before the
        // format check.
        if (TextUtils.isEmpty(mMobileExt.getText())
                || TextUtils.isEmpty(mPasswordExt.getText())) {
            BaseApplication.showToast(R.string.login_error_username_not_null);
            return;
        } else if (TextUtils.isEmpty(mValidatenoExt.getText())) {
            BaseApplication
                    .showToast(R.string.regist_error_verifycode_not_null);
            return;
        } else {
            mMobile = mMobileExt.getText().toString();
            mPassword = mPasswordExt.getText().toString();
            mVerifyCode = mValidatenoExt.getText().toString();
        }
        if (!CommonUtil.checkMobile(mMobile)) {
            BaseApplication.showToast(R.string.regist_error_mobile_illegal);
            return;
        }

        //友盟统计自有账号注册
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("landabex", "landabex");
        CommonUtil.umengEvent(TAG, map);

        // Registration counts as successful only when data is non-null and has a non-empty userNo;
        // otherwise errMsg is toasted. There is no onFailure override, so network errors get only
        // BaseJsonHandler's default handling.
        BaseJsonHandler<UserResponse> response = new BaseJsonHandler<UserResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, UserResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (response.getData() == null
                        || TextUtils.isEmpty(response.getData().getUserNo())) {
                    BaseApplication.showToast(response.getErrMsg());
                } else {
                    BaseApplication.showToast("注册成功");
                    User user = response.getData();
                    //清空registSmsId信息
                    BaseApplication.mRegistSmsId = null;

                    afterRegist(user);
                }
            }

            @Override
            protected UserResponse parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return mGson.fromJson(rawJsonData, UserResponse.class);
            }
        };
        // The sms id is whatever the latest successful getVerifyCode stored. It stays unchanged if
        // that response had no data.
        HttpManager.getInstance().regist(mMobile, mPassword, mVerifyCode, BaseApplication.mRegistSmsId, response);
    }

    /**
     * Source 0 marks own-account registration, while thirdLogin uses 1 to 3. The password is
     * stored as CommonUtil.getMD5 of the typed value, and the login flag is set to 1.
     */
    public void afterRegist(User user) {
        user.setMobile(mMobile);
        user.setPassword(CommonUtil.getMD5(mPassword));
        user.setSource(0);
        user.setMediaSource(
                2);//设置用户来源为老师端   1家长端   2老师端
        user.setRole(1);
        user.setLogin(1);
        UserManager.getInstance().loginAction(user);

        if (!TextUtils.isEmpty(SharedPreferencesUtil.getClientId(BaseApplication.mContext))) {
            bindBaiduPush();
        }
        EventBus.getDefault().post(new UpdateLoginStatusEvent());
        // The nickname screen opens in the same container, identified by mFragmentId.
        RegistSuccessFragment.add(mFragmentId);
    }

    /**
     * Calls HttpManager.bindPush with true. A success is silent, and only a non-success response
     * toasts errMsg.
     */
    public void bindBaiduPush() {
        BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (!CommonUtil.responseSuccess(response)) {
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }

        };
        HttpManager.getInstance().bindPush(true, response);
    }

    /**
     * The mobile must be non-empty and pass CommonUtil.checkMobile, and only then is it copied
     * into mMobile.
     */
    public void getVerifyCode() {
        if (TextUtils.isEmpty(mMobileExt.getText())
                || !CommonUtil.checkMobile(mMobileExt.getText().toString())) {
            BaseApplication.showToast(R.string.regist_error_mobile_illegal);
            return;
        } else {
            mMobile = mMobileExt.getText().toString();
        }

        BaseJsonHandler<GetValidateNoResponse> response = new BaseJsonHandler<GetValidateNoResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse,
                                  GetValidateNoResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // On err 0 the sms id is saved, the state becomes 1 and the first tick is posted
                // with no delay. For example, with totalSecond 60 the button first shows 59.
                if (response != null && response.getErr() == 0) {
                    //赋值smsId
                    if(response.data != null){
                        BaseApplication.mRegistSmsId = response.data.smsId;
                    }
                    mVerifyState = 1;
                    mHandler.postDelayed(updateTimeTask, 0);
                } else if (response != null) {
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            protected GetValidateNoResponse parseResponse(String rawJsonData,
                                                          boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData,
                        GetValidateNoResponse.class);
            }
        };
        HttpManager.getInstance().getValidateNo(mMobile, 0, response);
    }

    /**
     * Each tick decrements the counter. At 0 it re-enables the button with resend text, sets state
     * 2 and restores 60. Otherwise it shows verifySendingStr with the remaining seconds, disables
     * the button and reposts itself after 1000 ms. Starting at 60, the button shows 59 down to 1
     * and re-enables about 59 s after the first tick.
     */
    Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            remainSecend--;
            if (remainSecend == 0) {
                mVerifyCodeGet.setEnabled(true);
                mVerifyCodeGet.setText(R.string.regist_validateno_resend);
                mVerifyState = 2;
                remainSecend = totalSecond;
            } else {
                mVerifyCodeGet
                        .setText(String.format(verifySendingStr, remainSecend));
                mVerifyCodeGet.setEnabled(false);
                mHandler.postDelayed(updateTimeTask, 1000);
            }
        }
    };

    /**
     * Resets the verify-code flow: it empties the code field, removes any pending tick so the
     * countdown stops, and restores the button label and enabled state, the counter and state 0.
     * The null checks let this run before views or the handler exist.
     */
    @Override
    public void clear() {
        if (mValidatenoExt != null) {
            showSoftKeyBoard(mValidatenoExt, false);
            mValidatenoExt.setText("");
        }
        if (mHandler != null && updateTimeTask != null)
            mHandler.removeCallbacks(updateTimeTask);
        if (mVerifyCodeGet != null) {
            mVerifyCodeGet.setText(R.string.regist_validateno_action);
            mVerifyCodeGet.setEnabled(true);
        }
        remainSecend = totalSecond;
        mVerifyState = 0;

        showSoftKeyBoard(mMobileExt, false);
    }

    @Override
    public void initArgs(Bundle args) {
        // Reads the container id stored by add(). Missing args leave mFragmentId unchanged.
        if (args != null)
            mFragmentId = args.getInt("fragment_id");
    }
}
