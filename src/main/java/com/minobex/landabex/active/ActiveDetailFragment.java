/*
 * Shows the detail page for one activity. It fetches the record over HTTP and fills the text rows,
 * an HTML description in a WebView, wrapping category tags, and an image banner that auto-advances
 * every three seconds. mActive is set when the detail request succeeds, and setView, fillPager and
 * share all read it. The love button and the view report send their own requests, and on success
 * they post EventBus events tagged with mPosition so a list elsewhere can update its row. The
 * fragment's root view is kept across view recreation, so setup and loading run only on the first
 * load.
 */
package com.minobex.landabex.active;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.WebViewFragment;
import com.minobex.landabex.custom.BorderTextView;
import com.minobex.landabex.custom.CustomTextView;
import com.minobex.landabex.event.ActiveLoveEvent;
import com.minobex.landabex.event.ActiveViewEvent;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.Active;
import com.minobex.landabex.mode.response.ActiveDetailResponse;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * InflateParams is suppressed because fillPager and share inflate layouts with a null parent. The
 * annotations generate the subclass ActiveDetailFragment_, which add() instantiates and which
 * fills the ViewById, ColorRes and StringRes fields.
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.active_detail)
public class ActiveDetailFragment extends BaseFragment {
    /**
     * Tag under which add() places the fragment in the current activity.
     */
    final static String TAG = "active_detail";
    @ViewById(R.id.active_detail_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.active_detail_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.active_detail_viewpage)
    ViewPager      mViewPager;
    @ViewById(R.id.active_detail_info)
    WebView mWebView;
    @ViewById(R.id.active_detail_active_time)
    TextView mActiveTime;
    @ViewById(R.id.active_detail_active_creator)
    TextView mActiveCreator;
    @ViewById(R.id.active_detail_active_address)
    TextView mActiveAddress;
    @ViewById(R.id.active_detail_active_apply_type)
    TextView mActiveType;
    @ViewById(R.id.active_detail_active_apply_type_sp)
    View     mActiveTypeSp;
    @ViewById(R.id.active_detail_active_apply_time)
    TextView mApplyTime;
    @ViewById(R.id.active_detail_active_apply_time_sp)
    View     mApplyTimeSp;
    @ViewById(R.id.active_detail_active_contact)
    TextView mActiveContact;
    @ViewById(R.id.active_detail_active_contact_sp)
    BorderTextView mActiveContactSp;
    @ViewById(R.id.active_detail_category_layout)
    RelativeLayout mActiveCategoryLayout;
    @ViewById(R.id.active_detail_love_count)
    TextView mLoveCount;
    @ViewById(R.id.active_detail_view_count)
    TextView mViewCount;
    @ViewById(R.id.active_detail_apply)
    TextView mActiveApply;
    @ViewById(R.id.active_detail_love_action)
    ImageView mLoveAction;
    @ViewById(R.id.active_detail_love_icon)
    ImageView mLoveIcon;

    /**
     * Colour ActiveClickSpan uses to draw phone and URL links.
     */
    @ColorRes(R.color.theme_dark_blue)
    int mLinkColor;
    /**
     * The tag colours that fillCagetory cycles through by index.
     */
    @ColorRes(R.color.green_corner_line)
    int greenColor;
    @ColorRes(R.color.orange_corner_line)
    int orangeColor;
    @ColorRes(R.color.red_corner_line)
    int redColor;
    @ColorRes(R.color.blue_corner_line)
    int blueColor;
    @ColorRes(R.color.purple_corner_line)
    int purpleColor;
    @ColorRes(R.color.blue_dark_corner_line)
    int blueDarkColor;
    @StringRes(R.string.select_all)
    String mSelectAllStr;

    /**
     * Saved in onCreateView and reused by fillPager and share to inflate pages and the share
     * layout.
     */
    LayoutInflater       mInflater;
    ListItemPageAdapter  mPageAdapter;
    Dialog               mShareDialog;
    Active               mActive;
    LinearLayout         mDialogView;
    /**
     * mPosition is the caller's list position; the love and view events are posted only when it is
     * zero or more. mActiveId selects the record to load.
     */
    int                  mPosition, mActiveId;
    /**
     * May be null when the three-argument add() is used; it is passed through to the love and view
     * requests.
     */
    String               mGroupId;
    Handler              mHandler;
    /**
     * Cleared by onCreateView when an existing root is reused, which makes initView skip all
     * setup.
     */
    boolean              mIsFirstLoad          = true;
    /**
     * Banner page index that changeHeaderTask advances and wraps back to zero.
     */
    int                  mCurrentPosition      = 0;
    public static final int BANNER_DURATION      = 3000;
    /**
     * Banner pages rebuilt by fillPager; the adapter receives this same list object.
     */
    List<View>           mViewList             = new ArrayList<>();
    List<Active>         mActives              = new ArrayList<>();

    /**
     * Colours for the love count: red while praised, gray otherwise.
     */
    int redTextColor   = BaseApplication.getResColor(R.color.theme_red);
    int grayTextColor  = BaseApplication.getResColor(R.color.text_color_gray);
    int mSelectAllKey  = -1;
    /**
     * Side margin for the indicator images that fillSelectLayout adds.
     */
    int mIndexMargin   = CommonUtil.dip2px(6);

    /**
     * Same as the four-argument form with no group id.
     */
    public static void add(int pFragmentId, int pActId, int pPosition) {
        add(pFragmentId, pActId, pPosition, null);
    }

    /**
     * Packs the arguments under the keys initArgs reads back, instantiates the generated subclass
     * and adds it to the current activity. The cast requires the current activity to be a
     * BaseActivity.
     */
    public static void add(int pFragmentId, int pActId, int pPosition, String pGroupId) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("fragment_id", pFragmentId);
        mBundle.putInt("actId", pActId);
        mBundle.putInt("position", pPosition);
        mBundle.putString("group_id", pGroupId);
        Fragment mFragment = Fragment.instantiate(BaseApplication.mContext, ActiveDetailFragment_.class.getName(), mBundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(pFragmentId, mFragment, TAG);
    }

    /**
     * The Handler is created on the main thread, so the delayed load and the banner task posted to
     * it run there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceBundle) {
        mInflater = pInflater;
        super.onCreateView(pInflater, pContainer, savedInstanceBundle);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        mIsFirstLoad = (mRootLayout == null);

        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // All setup and the requests run only once per fragment instance; a reused root keeps its
        // filled content.
        if (mIsFirstLoad) {
            initWebView();
            // The banner is half as tall as it is wide (2:1), which matches the crop size
            // requested in fillPager.
            mViewPager.getLayoutParams().height = BaseApplication.mScreenWidth / 2;
            mRootLayout.setOnClickListener(null);
            mPageAdapter = new ListItemPageAdapter();
            mViewPager.setAdapter(mPageAdapter);
            mViewPager.setOnPageChangeListener(mPageAdapter);
            // The detail request and the view report are delayed 300 ms on mHandler instead of
            // starting at once.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getActiveDetail();
                    viewAction(mActiveId, 0);
                }
            }, 300);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setSupportZoom(false); // 不可以缩放
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setBuiltInZoomControls(true);// 显示放大按钮
        mWebView.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(10000);
        mWebView.setWebChromeClient(
                new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view,
                                                  int newProgress) {
                        super.onProgressChanged(view, newProgress);
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url,
                                             String message, final JsResult result) {
                        return super.onJsAlert(view, url, message, result);
                    }
                });
    }

    /**
     * Does nothing until mActive is loaded. Several rows append their value to the label text
     * already in the view, so each row assumes it still holds only its label, as it does on the
     * first call.
     */
    public void setView() {
        if (mActive != null) {
            mActiveTime.setText(mActive.actTime);
            mActiveCreator.setText(mActive.unit.name);
            mActiveAddress.setText(mActive.unit.address);
            mActiveAddress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View pV) {
                    ActiveMapFragment.add(mFragmentId, mActive.unit.latitude, mActive.unit.longitude);
                }
            });

            if (!TextUtils.isEmpty(mActive.bmUrl)) {
                mActiveType.setMovementMethod(LinkMovementMethod.getInstance());
                // Only the URL part of the label-plus-URL text becomes a clickable link.
                String mTemp = mActiveType.getText() + mActive.bmUrl;
                mActiveType.setText(spannableDesc(FeedCellType.FeedCell_type_url, mTemp, mActive.bmUrl));
                mActiveType.setVisibility(View.VISIBLE);
                mActiveTypeSp.setVisibility(View.VISIBLE);
            } else {
                mActiveType.setVisibility(View.GONE);
                mActiveTypeSp.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mActive.bmTime)) {
                mApplyTime.setText(mApplyTime.getText() + mActive.bmTime);
                mApplyTime.setVisibility(View.VISIBLE);
                mApplyTimeSp.setVisibility(View.VISIBLE);
            } else {
                mApplyTime.setVisibility(View.GONE);
                mApplyTimeSp.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mActive.linkPhone)) {
                mActiveContact.setMovementMethod(LinkMovementMethod.getInstance());
                // The text is label + person + space + phone, and only the phone number is
                // clickable. The row is shown only when a phone number exists, even if a person
                // name is present.
                String mTemp = mActiveContact.getText() + mActive.linkPerson + " " + mActive.linkPhone;
                mActiveContact.setText(spannableDesc(FeedCellType.FeedCell_type_phone, mTemp, mActive.linkPhone));
                mActiveContact.setVisibility(View.VISIBLE);
                mActiveContactSp.setVisibility(View.VISIBLE);
            } else {
                mActiveContact.setVisibility(View.GONE);
                mActiveContactSp.setVisibility(View.GONE);
            }
            // The HTML description is loaded straight from the response string.
            mWebView.loadData(mActive.detail, "text/html; charset=UTF-8", null);
            if (!TextUtils.isEmpty(mActive.classifys)) {
                // classifys is a comma-separated list; each entry becomes one coloured tag.
                fillCagetory(mActiveCategoryLayout, mActive.classifys.split(","));
            }

            mLoveAction.setSelected(mActive.isPraise == 1);
            mLoveAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View pV) {
                    // The UI is updated before the request is sent. For example, with isPraise 0
                    // and praiseNum 5, a tap selects the heart, sets isPraise to 1, shows 6 in red
                    // and sends LOVE_ACTION. A second tap reverses each step. If the user is not
                    // logged in, only the login screen opens and nothing else changes.
                    if (BaseApplication.checkLogin()) {
                        pV.setSelected(mActive.isPraise == 0);
                        CommonUtil.loveAnimator(pV);
                        mActive.isPraise = mActive.isPraise == 1 ? 0 : 1;
                        mLoveIcon.setSelected(mActive.isPraise == 1);
                        mActive.praiseNum = mActive.isPraise == 1 ? mActive.praiseNum + 1 : mActive.praiseNum - 1;

                        if (mActive.isPraise == 1) {
                            mLoveCount.setTextColor(redTextColor);
                        } else {
                            mLoveCount.setTextColor(grayTextColor);
                        }
                        mLoveCount.setText(new StringBuilder().append(mActive.praiseNum).toString());
                        loveAction(mActive.actId, 0, mActive.isPraise == 1 ? CONSTANT.LOVE_ACTION : CONSTANT.UNLOVE_ACTION);
                    } else {
                        LoginActivity.show();
                    }
                }
            });
            mLoveIcon.setSelected(mActive.isPraise == 1);
            if (mActive.isPraise == 1) {
                mLoveCount.setTextColor(redTextColor);
            } else {
                mLoveCount.setTextColor(grayTextColor);
            }
            mLoveCount.setText(new StringBuilder().append(mActive.praiseNum).toString());

            String viewCountStr = BaseApplication.mContext.getString(R.string.active_detail_view_count);
            // The view count is formatted into a localised string resource with accessNum.
            mViewCount.setText(String.format(viewCountStr, mActive.accessNum));
            fillPager();

            // Status values other than 0 to 3 leave the apply button as it is in the layout.
            switch (mActive.isBaoming) {
                case 0:// 无报名
                    mActiveApply.setVisibility(View.GONE);
                    break;
                case 1: // 可报名
                    mActiveApply.setVisibility(View.VISIBLE);
                    mActiveApply.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View pV) {
                            ApplyFragment.add(mFragmentId, mActive);
                        }
                    });
                    break;
                case 2: // 已报名
                    mActiveApply.setVisibility(View.VISIBLE);
                    mActiveApply.setText(R.string.active_baoming_has);
                    mActiveApply.setBackgroundResource(R.drawable.red_corner_view_disable);
                    break;
                case 3: // 报名结束
                    mActiveApply.setVisibility(View.VISIBLE);
                    mActiveApply.setText(R.string.active_baoming_over);
                    mActiveApply.setBackgroundResource(R.drawable.red_corner_view_disable);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds one banner page per comma-separated image name. An empty string still gives one page,
     * because split returns one empty element. Each image URL is the name plus a crop suffix sized
     * to the screen width and half of it. Arrow icons mark the ends: with three images, page 0
     * shows only the right arrow, page 1 shows both and page 2 shows only the left. A single page
     * shows neither. Finally the adapter gets the list and the auto-advance timer starts.
     */
    public void fillPager() {
        mViewList.clear();
        String[] mNames = mActive.imgIdxNames.split(",");
        int length = mNames.length;
        if (length > 0) {
            mViewPager.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < length; i++) {
            RelativeLayout mLayout = (RelativeLayout) mInflater.inflate(R.layout.active_detail_header_pager, null);
            ImageView mArcticlePic = (ImageView) mLayout.findViewById(R.id.active_detail_header_pager_img);
            TextView mTitle = (TextView) mLayout.findViewById(R.id.active_detail_header_pager_title);
            ImageView mShadow = (ImageView) mLayout.findViewById(R.id.active_detail_header_pager_shadow);
            mShadow.setVisibility(View.VISIBLE);

            HttpManager.getInstance().loadCommonImage(mArcticlePic,
                    mNames[i] + CommonUtil
                            .buildCropUrl(
                                    BaseApplication.mScreenWidth,
                                    BaseApplication.mScreenWidth / 2));

            mTitle.setText(mActive.title);
            mViewList.add(mLayout);

            ImageView mLeftIcon = (ImageView) mLayout.findViewById(R.id.active_detail_header_pager_left_icon);
            ImageView mRightIcon = (ImageView) mLayout.findViewById(R.id.active_detail_header_pager_right_icon);

            if (i == 0) {
                if (length == 1) {
                    mLeftIcon.setVisibility(View.GONE);
                    mRightIcon.setVisibility(View.GONE);
                } else {
                    mLeftIcon.setVisibility(View.GONE);
                    mRightIcon.setVisibility(View.VISIBLE);
                }
            } else if (i == (length - 1)) {
                mLeftIcon.setVisibility(View.VISIBLE);
                mRightIcon.setVisibility(View.GONE);
            } else {
                mLeftIcon.setVisibility(View.VISIBLE);
                mRightIcon.setVisibility(View.VISIBLE);
            }
        }
        mPageAdapter.setData(mViewList);
        addCallBacks();
    }

    /**
     * Adds one indicator image with side margins to the given layout; the image at index 0 starts
     * selected.
     */
    public void fillSelectLayout(LinearLayout pConditionLayout, int i) {
        ImageView mImageButton = new ImageView(BaseApplication.mContext);
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pl.setMargins(mIndexMargin, 0, mIndexMargin, 0);

        if (i == 0) {
            mImageButton.setSelected(true);
        }
        pConditionLayout.addView(mImageButton, pl);
    }

    // 页面切换后重新计时轮播
    public void changeSelectBg(int position) {
        addCallBacks();
    }

    /**
     * Cancels any pending banner step.
     */
    public void removeCallbacks() {
        mHandler.removeCallbacks(changeHeaderTask);
    }

    /**
     * Removing first keeps at most one changeHeaderTask pending, so each page change pushes the
     * next automatic step back a full BANNER_DURATION.
     */
    public void addCallBacks() {
        removeCallbacks();
        mHandler.postDelayed(changeHeaderTask, BANNER_DURATION);
    }

    /**
     * With three pages the index runs 0→1→2→0. setCurrentItem fires onPageSelected, which
     * reschedules this task, and that keeps the loop going. With one page the index wraps to the
     * current item, no page change fires, and the loop stops.
     */
    Runnable changeHeaderTask = new Runnable() {

        @Override
        public void run() {
            int size = mViewList.size();
            mCurrentPosition++;
            if (mCurrentPosition == size) {// 播放到尽头了
                mCurrentPosition = 0;

            }

            mViewPager.setCurrentItem(mCurrentPosition);
        }
    };

    /**
     * Decides what ActiveClickSpan does when tapped: dial a number or open a URL.
     */
    public enum FeedCellType {
        FeedCell_type_phone, FeedCell_type_url,
    }


    /**
     * Sends the love or unlove action given in isPraise; both callers pass type 0. On a successful
     * response it posts an ActiveLoveEvent carrying that action constant and mPosition. onFailure
     * leaves the counters as the click handler set them.
     */
    private void loveAction(int pEventId, int pType, final int isPraise) {
        BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int pStatusCode, Header[] pHeaders, String pRawJsonResponse, BaseResponse pResponse) {
                super.onSuccess(pStatusCode, pHeaders, pRawJsonResponse, pResponse);
                if (CommonUtil.responseSuccess(pResponse)) {
                    if (mPosition >= 0) {
                        ActiveLoveEvent event = new ActiveLoveEvent();
                        event.isPrised = isPraise;
                        event.position = mPosition;
                        EventBus.getDefault().post(event);
                    }
                }
            }

            @Override
            public void onFailure(int pStatusCode, Header[] pHeaders, Throwable pThrowable, String pRawJsonData, BaseResponse pErrorResponse) {
                super.onFailure(pStatusCode, pHeaders, pThrowable, pRawJsonData, pErrorResponse);
            }

            // The reply is parsed with Gson into a plain BaseResponse; only its success status is
            // checked.
            @Override
            protected BaseResponse parseResponse(String pRawJsonData, boolean pIsFailure) throws Throwable {
                return mGson.fromJson(pRawJsonData, BaseResponse.class);
            }

        };
        HttpManager.getInstance().loveAction(BaseApplication.mUserNo, pType, pEventId, isPraise, mGroupId, response);

    }

    /**
     * Reports one view of the activity, sent from initView on the first load. On success it posts
     * an ActiveViewEvent with mPosition.
     */
    private void viewAction(int pEventId, int pType) {
        BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int pStatusCode, Header[] pHeaders, String pRawJsonResponse, BaseResponse pResponse) {
                super.onSuccess(pStatusCode, pHeaders, pRawJsonResponse, pResponse);
                if (CommonUtil.responseSuccess(pResponse)) {
                    if (mPosition >= 0) {
                        ActiveViewEvent event = new ActiveViewEvent();
                        event.position = mPosition;
                        EventBus.getDefault().post(event);
                    }
                }

            }

            @Override
            public void onFailure(int pStatusCode, Header[] pHeaders, Throwable pThrowable, String pRawJsonData, BaseResponse pErrorResponse) {
                super.onFailure(pStatusCode, pHeaders, pThrowable, pRawJsonData, pErrorResponse);
            }

            @Override
            protected BaseResponse parseResponse(String pRawJsonData, boolean pIsFailure) throws Throwable {
                return mGson.fromJson(pRawJsonData, BaseResponse.class);
            }
        };
        HttpManager.getInstance().viewAction(BaseApplication.mUserNo, pType, pEventId, mGroupId, response);
    }

    private void getActiveDetail() {
        // mIsLoading stops a second detail request while one is in flight. It is cleared in
        // afterLoading on both success and failure, which also hides the progress
        // bar.
        if (!mIsLoading) {
            mIsLoading = true;
            BaseListJsonHandler<ActiveDetailResponse> response = new BaseListJsonHandler<ActiveDetailResponse>() {

                @Override
                public void onStart() {
                    // The progress overlay appears when the request starts; afterLoading hides it.
                    showProgressBar(mProgressLayout);
                }

                @Override
                public void onSuccess(int pStatusCode, Header[] pHeaders, String pRawJsonResponse, ActiveDetailResponse pResponse) {
                    super.onSuccess(pStatusCode, pHeaders, pRawJsonResponse, pResponse);
                    // A success status stores the record and fills the page. Any other status
                    // shows the server's error message and leaves mActive unchanged.
                    if (CommonUtil.responseSuccess(pResponse)) {
                        mActive = pResponse.getData();
                        setView();
                    } else {
                        BaseApplication.showToast(pResponse.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int pStatusCode, Header[] pHeaders, Throwable pThrowable, String pRawJsonData, ActiveDetailResponse pErrorResponse) {
                    super.onFailure(pStatusCode, pHeaders, pThrowable, pRawJsonData, pErrorResponse);
                    afterLoading();
                }

                @Override
                protected ActiveDetailResponse parseResponse(String pRawJsonData, boolean pIsFailure) throws Throwable {
                    return mGson.fromJson(pRawJsonData, ActiveDetailResponse.class);
                }
            };
            HttpManager.getInstance().getActiveDetail(BaseApplication.mUserNo, mActiveId, response);
        }
    }

    /**
     * mAttrItemMargin is the gap between tags and around the rows. corlorType is the number of
     * colour styles the tags cycle through.
     */
    int mAttrItemMargin   = CommonUtil.dip2px(10);
    int corlorType        = 6;
    /**
     * Lays tags out left to right and wraps them in a RelativeLayout. mWith tracks the width used
     * by the current row, and the screen width is the limit. Tag ids are (index + 1) × 10, so i ×
     * 10 is the id of the previous tag. Example with a 1080 px screen, a 30 px margin and 300 px
     * tags: mWith goes 360, 690, 1020, and the fourth tag (1350) starts a new row below mLastRow,
     * which is the first tag of the row above. mWith then resets to 330.
     */
    public void fillCagetory(RelativeLayout pConditionLayout, String[] pData) {
        pConditionLayout.removeAllViews();
        int mLastRightId = 0, mLastRow = 0, mWith = mAttrItemMargin;
        int length = pData.length;
        for (int i = 0; i < length; i++) {
            CustomTextView mBtn = buildAttrTextView(pData[i], i);

            // Index modulo 6 picks the style; indexes 0 and 4 both use green.
            switch (i % corlorType) {
                case 0:
                    mBtn.setBackgroundResource(R.drawable.green_border_corner);
                    mBtn.setTextColor(greenColor);
                    break;
                case 1:
                    mBtn.setBackgroundResource(R.drawable.blue_border_corner);
                    mBtn.setTextColor(blueColor);
                    break;
                case 2:
                    mBtn.setBackgroundResource(R.drawable.orange_border_corner);
                    mBtn.setTextColor(orangeColor);
                    break;
                case 3:
                    mBtn.setBackgroundResource(R.drawable.blue_dark_border_corner);
                    mBtn.setTextColor(blueDarkColor);
                    break;
                case 4:
                    mBtn.setBackgroundResource(R.drawable.green_border_corner);
                    mBtn.setTextColor(greenColor);
                    break;
                case 5:
                    mBtn.setBackgroundResource(R.drawable.red_border_corner);
                    mBtn.setTextColor(redColor);
                    break;

                default:
                    break;
            }

            int measuredWidth = mBtn.getViewWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {

                mWith += measuredWidth + mAttrItemMargin;
                mLastRow = mBtn.getId();
                params.setMargins(mAttrItemMargin, mAttrItemMargin, mAttrItemMargin, 0);
            } else {
                // A wrapped tag gets a side margin but no top margin and becomes the anchor of the
                // new row.
                if (mWith + measuredWidth + mAttrItemMargin > BaseApplication.mScreenWidth) {// 另起一行
                    params.addRule(RelativeLayout.BELOW, mLastRow);
                    params.setMargins(mAttrItemMargin, 0, mAttrItemMargin, 0);
                    mLastRow = mBtn.getId();
                    mWith = measuredWidth + mAttrItemMargin;
                } else {
                    mWith += measuredWidth + mAttrItemMargin;
                    params.addRule(RelativeLayout.RIGHT_OF, mLastRightId);
                    // i × 10 is the previous tag's id, so this tag's bottom edge lines up with the
                    // tag to its left.
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, i * 10);
                    params.setMargins(0, 0, mAttrItemMargin, 0);
                }

            }
            pConditionLayout.addView(mBtn, params);
            mLastRightId = mBtn.getId();
        }
    }

    /**
     * Padding inside each tag, and a 50 dp minimum tag width.
     */
    int mAttrPaddingTop  = CommonUtil.dip2px(5),
            mAttrPaddingLeft = CommonUtil.dip2px(8),
            mAttrMinWidth    = CommonUtil.dip2px(50);
    int mSelectColorIndex = 0;
    /**
     * pType is the tag's index. The id (pType + 1) × 10 gives 10, 20, 30 and so on, which
     * fillCagetory's RIGHT_OF and ALIGN_BOTTOM rules depend on. The width is the larger of the
     * measured width and mAttrMinWidth.
     */
    public CustomTextView buildAttrTextView(String pText, final int pType) {
        final CustomTextView textView = new CustomTextView(BaseApplication.mContext);
        textView.setBackgroundResource(R.drawable.white_corner_view);
        textView.setCustomText(pText, mAttrPaddingLeft * 2);
        LogUtil.d("textView.width ==" + textView.getMeasuredWidth());
        textView.setTextSize(14);

        textView.setPadding(mAttrPaddingLeft, mAttrPaddingTop, mAttrPaddingLeft, mAttrPaddingTop);
        textView.setId((pType + 1) * 10);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        int width = Math.max(mAttrMinWidth, textView.getViewWidth());

        textView.setWidth(width);
        return textView;
    }

    @Click({R.id.active_detail_back, R.id.active_detail_share})
    public void actionClick(View pV) {
        switch (pV.getId()) {
            case R.id.active_detail_back:
                backAction(mFragmentId);
                break;

            case R.id.active_detail_share:
                if (mActive != null) {
                    share(mActive);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The share image is the first comma-separated image name. The image is read from mActive and
     * the text from pActive; actionClick passes mActive, so they match. The dialog is built once
     * and reused, and it is not reopened while it is showing. An empty title or summary falls back
     * to the default list title string.
     */
    public void share(final Active pActive) {
        String mDefaultShareStr = BaseApplication.getResString(R.string.community_list_title);
        String mShareImg = null;
        if (!TextUtils.isEmpty(mActive.imgIdxNames)) {
            String[] mImgs = mActive.imgIdxNames.split(",");
            mShareImg = mImgs[0];
        }

        if (mShareDialog == null) {
            mDialogView = (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
            mShareDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(20));
        }
        if (!mShareDialog.isShowing()) {
            String title = "";
            if (TextUtils.isEmpty(pActive.title)) {
                title = mDefaultShareStr;
            } else {
                title = pActive.title;
            }
            String summary = "";
            if (TextUtils.isEmpty(pActive.summary)) {
                summary = mDefaultShareStr;
            } else {
                summary = pActive.summary;
            }

            CommonUtil.showShareDialog(0, mDialogView, mShareDialog, mInflater, mShareImg, title, summary, pActive.shareUrl);
        }
    }

    /**
     * Holds prebuilt page views in the list it was given rather than creating them.
     * instantiateItem attaches the view for the position and destroyItem detaches it, so the same
     * views are reused. It is also the page listener, and each selected page restarts the banner
     * timer.
     */
    class ListItemPageAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {
        List<View> mViewList = new ArrayList<View>();

        public void setData(List<View> pViewList) {
            mViewList = pViewList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View pView, Object pObject) {
            return pView == pObject;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup pContainer, int pPosition) {
            pContainer.addView(mViewList.get(pPosition));
            return mViewList.get(pPosition);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pPosition) {
            changeSelectBg(pPosition);
        }

    }

    /**
     * Links the first occurrence of pSpannableStr in the whole text. For example, "Tel: 555-01"
     * with "555-01" gives start 5 and end 11. Both callers build the whole text so that it
     * contains the linked part.
     */
    public SpannableStringBuilder spannableDesc(FeedCellType pType, String pWholeDesc, String pSpannableStr) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(pWholeDesc);
        int start = pWholeDesc.indexOf(pSpannableStr);
        int end = start + pSpannableStr.length();
        // 设置部分文字点击事件
        ActiveClickSpan linkClick = new ActiveClickSpan(pType, pSpannableStr);
        spannable.setSpan(linkClick, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    class ActiveClickSpan extends ClickableSpan {

        FeedCellType type;
        String       content;

        public ActiveClickSpan(FeedCellType pType, String pContent) {
            type = pType;
            content = pContent;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mLinkColor);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View pV) {
            if (type == FeedCellType.FeedCell_type_phone) {
                CommonUtil.dial(content);
            } else if (type == FeedCellType.FeedCell_type_url) {
                CommonUtil.openUrl(content);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse(content);
                    intent.setData(contentUrl);
                    BaseApplication.mCurrentActivity.startActivity(intent);
                } catch (Exception e) {
                    if (content.indexOf("http://") < 0) {
                        content = "http://" + content;
                    }
                    WebViewFragment.add(mFragmentId, content, "报名网址");

                }
            }
        }

    }

    /**
     * Reads the keys that add() writes. A null bundle leaves the fields at 0 or null, and a
     * missing int key also reads as 0.
     */
    @Override
    public void initArgs(Bundle pBundle) {

        if (pBundle != null) {
            mFragmentId = pBundle.getInt("fragment_id");
            mActiveId = pBundle.getInt("actId");
            mPosition = pBundle.getInt("position");
            mGroupId = pBundle.getString("group_id");
        }
    }

    /**
     * Runs on both the success and failure paths, so another detail request can start afterwards.
     */
    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
    }

    /**
     * Cancels the pending banner step so changeHeaderTask no longer fires.
     */
    @Override
    public void clear() {
        removeCallbacks();
    }
}
