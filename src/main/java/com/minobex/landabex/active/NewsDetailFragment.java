/*
 * Shows one news item in a fragment: the first time its view is built it fetches the item's
 * detail, fills the banner image, title, view count, like count and HTML body, and separately
 * reports a view to the server. The static add methods pack the container id, news id, list
 * position and optional group id into arguments, and initArgs reads them back. Tapping the like
 * control flips the like state on screen at once, then sends it to the server. A successful view
 * or like request posts an event with the list position so a list elsewhere can update that row.
 */
package com.minobex.landabex.active;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.ActiveLoveEvent;
import com.minobex.landabex.event.ActiveViewEvent;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.InformationDetailResponse;
import com.minobex.landabex.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.news_detail)
public class NewsDetailFragment extends BaseFragment {
    /**
     * Tag under which add places the fragment in the current activity.
     */
    private static final String TAG = "news_detail";
    /**
     * Decided in onCreateView; initView loads data only when it is true, so a reused root view
     * keeps its content without a second request.
     */
    boolean mIsFirstLoad = true;
    @ViewById(R.id.news_detail_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.news_detail_ads)
    ImageView mIconAds;
    @ViewById(R.id.news_detail_shadow)
    ImageView mShadow;
    @ViewById(R.id.news_detail_view_count)
    TextView mCount;
    @ViewById(R.id.news_detail_love_count)
    TextView mLoveCount;
    @ViewById(R.id.news_detail_icon_title)
    TextView mIconTitle;
    @ViewById(R.id.news_detail_info)
    WebView mInfo;
    @ViewById(R.id.news_detail_love_icon)
    ImageView mLoveIcon;
    @ViewById(R.id.news_detail_love_action)
    ImageView mLoveAction;

    @ViewById(R.id.news_detail_progress)
    RelativeLayout mProgress;

    /**
     * Id of the news item, used for both the detail request and the view report.
     */
    private int mActNewsId;
    /**
     * Container id the fragment was added into; the back click passes it to backAction.
     */
    private int mFragmentId;
    /**
     * List row that opened this item; a negative value stops the view and like events from being
     * posted.
     */
    private int mPosition;
    private String mGroupId;

    int redTextColor = BaseApplication.getResColor(R.color.theme_red);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
    /**
     * Last detail received from the server; stays null until a successful load, and the like click
     * ignores taps while it is null.
     */
    private InformationDetailResponse.Data data;

    /**
     * Shortcut for add with no group id, so the view report sends a null group.
     */
    public static void add(int id, int data, int position) {
        add(id, data, position, null);
    }

    public static void add(int id, int data, int position, String groupId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", id);
        args.putInt("act_news_id", data);
        args.putInt("position", position);
        args.putString("group_id", groupId);
        // Instantiates the generated subclass by class name, not this class, so the annotated
        // views and click bindings are wired. The fragment is then added to whatever activity
        // BaseApplication currently holds, which must be a BaseActivity.
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
                NewsDetailFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(id, fragment,
                TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView posts the delayed load on this handler, so onCreate must run before the views
        // are bound.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On a fresh fragment no root view exists yet. After the view was destroyed and is being
        // rebuilt, the field still holds the old layout.
        if (mRootLayout == null) {
            mIsFirstLoad = true;
        } else {
            mIsFirstLoad = false;
        }

        // The cached layout is detached from its old parent before being returned, since a view
        // can have only one parent. When nothing is cached, null is returned and the generated
        // subclass inflates news_detail.
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
            return mRootLayout;
        } else {
            return mRootLayout;
        }
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            // Clearing the listener leaves the root clickable without any action.
            mRootLayout.setOnClickListener(null);
            // The detail request and the view report start together 100 ms later. They are
            // independent, so either can fail without affecting the other.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getInformationDetail();
                    // 记录浏览
                    viewAction(mActNewsId, 3);
                }
            }, 100);
        }
    }

    private void viewAction(int id, int type) {
        ResponseHandlerInterface response = new BaseListJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    // mPosition falls back to 0 if the argument was missing, so that case still
                    // posts an event for row 0.
                    if (mPosition >= 0) {
                        ActiveViewEvent event = new ActiveViewEvent();
                        event.position = mPosition;
                        EventBus.getDefault().post(event);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String rawJsonData,
                    BaseResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData,
                        errorResponse);
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData,
                    boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }
        };
        HttpManager.getInstance().viewAction(BaseApplication.mUserNo, type, id,
                mGroupId, response);
    }

    protected void getInformationDetail() {
        // A load already in flight makes this a no-op; afterLoading clears the flag on both
        // success and failure, so a failed request does not block later ones.
        if (mIsLoading)
            return;
        mIsLoading = true;
        ResponseHandlerInterface response = new BaseJsonHandler<InformationDetailResponse>() {

            @Override
            public void onStart() {
                showProgressBar(mProgress);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse, InformationDetailResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // When the server reports an error, its message is shown as a toast and the views
                // keep their layout defaults.
                if (CommonUtil.responseSuccess(response)) {
                    if (response.getData() != null) {
                        data = response.getData();
                        if (data != null) {
                            setView();
                        }
                    }
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String rawJsonData,
                    InformationDetailResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData,
                        errorResponse);
                afterLoading();
            }

            @Override
            protected InformationDetailResponse parseResponse(
                    String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData,
                        InformationDetailResponse.class);
            }
        };
        HttpManager.getInstance().getNewsDetail(BaseApplication.mUserNo,
                mActNewsId, response);
    }

    protected void setView() {
        // Without an image name the banner keeps whatever the layout set.
        if (!TextUtils.isEmpty(data.imgIdxName)) {
            HttpManager.getInstance().loadCommonImage(mIconAds,
                    data.imgIdxName);
        }
        // An empty title hides the shadow but leaves the title text untouched.
        if (!TextUtils.isEmpty(data.title)) {
            mIconTitle.setText(data.title);
            mShadow.setVisibility(View.VISIBLE);
        } else {
            mShadow.setVisibility(View.GONE);
        }
        // Builds the view counter text, for example accessNum 12 gives 浏览12次.
        mCount.setText("浏览" + data.accessNum + "次");
        // Only isPraise equal to 1 counts as liked, so any other value shows both like views
        // unselected.
        mLoveIcon.setSelected(data.isPraise == 1);
        mLoveAction.setSelected(data.isPraise == 1);
        mLoveCount.setText(data.praiseNum + "");
        // The detail string is rendered as HTML with UTF-8 declared in the MIME type.
        mInfo.loadData(data.detail, "text/html; charset=UTF-8", null);
    }

    @Click({ R.id.news_detail_back, R.id.news_detail_love_action,
            R.id.news_detail_love_icon })
    public void actionClick(View v) {
        switch (v.getId()) {
        case R.id.news_detail_back:
            backAction(mFragmentId);
            break;
        case R.id.news_detail_love_action:
            // Guests are sent to the login screen instead, and nothing is changed.
            if (BaseApplication.checkLogin()) {
                if (data == null) {
                    break;
                }
                CommonUtil.loveAnimator(v);
                // Toggles locally before the request is sent, and the request result never changes
                // it back. Example: isPraise 0 and praiseNum 5 becomes isPraise 1, praiseNum 6,
                // red count text, and LOVE_ACTION is sent; tapping again gives 0, 5, gray text and
                // UNLOVE_ACTION.
                data.isPraise = data.isPraise == 1 ? 0 : 1;
                // Selection here is compared with CONSTANT.LOVE_ACTION while the toggle and the
                // count use 1, so both must mean the same state for the icons to match the count.
                mLoveAction.setSelected(data.isPraise == CONSTANT.LOVE_ACTION);
                mLoveIcon.setSelected(data.isPraise == CONSTANT.LOVE_ACTION);
                data.praiseNum = data.isPraise == 1 ? data.praiseNum + 1
                        : data.praiseNum - 1;
                if(data.isPraise == 1){
                    mLoveCount.setTextColor(redTextColor);
                }else{
                    mLoveCount.setTextColor(grayTextColor);
                }
                mLoveCount.setText(data.praiseNum + "");
                // The item's newsId from the response is sent, not mActNewsId from the arguments.
                loveAction(data.newsId, 4,
                        data.isPraise == 1 ? CONSTANT.LOVE_ACTION
                                : CONSTANT.UNLOVE_ACTION);
            } else {
                LoginActivity.show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sends the like or unlike for one item, tagged with the current group's id rather than
     * mGroupId. On success it posts an ActiveLoveEvent with the state that was sent.
     */
    private void loveAction(int atcId, int type, int isPraise) {
        BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    if (mPosition >= 0) {
                        ActiveLoveEvent event = new ActiveLoveEvent();
                        event.isPrised = isPraise;
                        event.position = mPosition;
                        EventBus.getDefault().post(event);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String rawJsonData,
                    BaseResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData,
                        errorResponse);
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData,
                    boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }
        };
        HttpManager
                .getInstance()
                .loveAction(BaseApplication.mUserNo, type, atcId,
                        isPraise, BaseApplication.mCurrentGroup.groupId,
                        response);
    }

    /**
     * Shared end of both request outcomes: it reopens getInformationDetail and hides the progress
     * layout.
     */
    protected void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgress);
    }

    @Override
    public void clear() {

    }

    @Override
    public void initArgs(Bundle args) {
        // Missing int arguments read as 0 and a missing group id reads as null; with a null bundle
        // every field keeps its default.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mActNewsId = args.getInt("act_news_id");
            mPosition = args.getInt("position");
            mGroupId = args.getString("group_id");
        }
    }
}
