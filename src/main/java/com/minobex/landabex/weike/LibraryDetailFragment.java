/*
 * Shows one library document's details in a fragment stacked on the current BaseActivity, and
 * opens the document file itself. The static add methods pack the container id, document id, list
 * position and optional group id into arguments that initArgs unpacks. On the first view creation,
 * initView waits 100 ms, then fetches the detail and reports a view. The detail response fills
 * data and the widgets. Opening downloads the file into a cache directory under its title and
 * hands it to a viewer app or, failing that, to LibraryDetailReaderFragment.
 */
package com.minobex.landabex.weike;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.ActiveViewEvent;
import com.minobex.landabex.event.LibraryReadEvent;
import com.minobex.landabex.event.LookCountEvent;
import com.minobex.landabex.event.WeikeLoveEvent;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.Weike;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.LibraryDetailResponse;
import com.minobex.landabex.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.library_detail)
public class LibraryDetailFragment extends BaseFragment {

    private static final String TAG = "library_detail";
    @ViewById(R.id.library_detail_root)
    RelativeLayout mRootLayout;
    /**
     * Id of the container this fragment was added to; used to pop it in backAction and to place
     * the reader fragment.
     */
    private int mFragmentId;
    private int mDocId;
    @ViewById(R.id.library_detail_progress)
    RelativeLayout mProgress;
    @ViewById(R.id.library_detail_title)
    TextView mTitle;
    @ViewById(R.id.library_detail_love_icon)
    ImageView mLoveIcon;
    @ViewById(R.id.library_detail_read_count)
    TextView mReadCount;
    @ViewById(R.id.library_detail_love_count)
    TextView mLoveCount;
    @ViewById(R.id.library_detail_type)
    ImageView mType;
    @ViewById(R.id.library_detail_size)
    TextView mSize;
    @ViewById(R.id.library_detail_time)
    TextView mTime;
    @ViewById(R.id.library_detail_des)
    TextView mDes;
    Dialog mShareDialog;
    LayoutInflater mInflater;
    LinearLayout mDialogView;
    /**
     * Detail from the last successful response with non-null data; it stays null until then, and
     * the like and open handlers read its fields.
     */
    private LibraryDetailResponse.Data data;
    /**
     * Extension of data.title, set in setView and mapped to a MIME type in OpenWithType.
     */
    private String type;
    /**
     * Row position in the list that opened this fragment; events are posted only when it is 0 or
     * more, so a negative value suppresses them.
     */
    private int mPosition;
    /**
     * Optional group id, null when the three-argument add is used; forwarded to the detail and
     * view requests.
     */
    private String mGroupId;

    public static void add(int fragmentId, int docId, int position) {
        add(fragmentId, docId, position, null);
    }

    /**
     * Argument keys must match those read in initArgs. The fragment is added under TAG through the
     * current activity, which must be a BaseActivity or the cast throws ClassCastException.
     */
    public static void add(int fragmentId, int docId, int position, String groupId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", fragmentId);
        args.putInt("doc_id", docId);
        args.putInt("position", position);
        args.putString("group_id", groupId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, LibraryDetailFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the inherited mHandler here ties it to the main thread running onCreate, so
        // initView's delayed task runs there and may touch views.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        // mRootLayout is null only before the first binding, so the first call returns null and
        // later calls return the view kept from before; isFirstLoad records which case this is.
        isFirstLoad = mRootLayout == null;
        // A reused root may still be attached to its previous parent, and returning it without
        // detaching it first would throw when it is re-added.
        if (mRootLayout != null && mRootLayout.getParent() != null) {
            ((ViewGroup)mRootLayout.getParent()).removeView(mRootLayout);
        }
        return mRootLayout;
    }

    /**
     * Set in onCreateView before initView reads it; false when the view is reused, so initView
     * skips the fetch.
     */
    private boolean isFirstLoad = true;

    @AfterViews
    public void initView() {
        if (isFirstLoad) {
            // setOnClickListener marks the view clickable even with a null listener, so the root
            // consumes taps instead of passing them to views behind it.
            mRootLayout.setOnClickListener(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLibraryDetail();
                    // Reports the view with action type 2; only the detail request is guarded by
                    // mIsLoading.
                    viewAction(mDocId, 2);
                }
            }, 100);
        }
    }

    @Click({R.id.library_detail_title_back, R.id.library_detail_title_share, R.id.library_detail_love_icon, R.id.library_detail_open})
    public void actionClick (View v) {
        switch (v.getId()) {
            case R.id.library_detail_title_back:
                backAction(mFragmentId);
                break;
            case R.id.library_detail_title_share:
                BaseApplication.showToast("share...");
                break;
            case R.id.library_detail_love_icon:
                if (BaseApplication.checkLogin()) {
                    // Flips the like state locally before the server answers. Only 1 counts as
                    // liked for the icon; a new value of 0 lowers praiseNum by one and any other
                    // value raises it, so 5 becomes 4 or 6.
                    data.isPraise = data.isPraise == 1 ?
                            CONSTANT.UNLOVE_ACTION : CONSTANT.LOVE_ACTION;
                    v.setSelected(data.isPraise == 1);
                    CommonUtil.loveAnimator(v);

                    data.praiseNum = data.isPraise == 0 ? (data.praiseNum - 1) : (data.praiseNum + 1);
                    mLoveCount.setText(data.praiseNum + "");
                    // The request result only decides whether WeikeLoveEvent is posted; the icon
                    // and count already show the new state.
                    loveAction(data.docId, 3, data.isPraise);
                } else {
                    LoginActivity.show();
                }
                break;
            case R.id.library_detail_open:
                OpenDocument();
                break;
        }
    }

    /**
     * Shows the progress bar, then opens the cached copy at once or downloads it first. The file
     * is named after data.title inside the chosen cache directory: the external cache when storage
     * is mounted or not removable, the internal one otherwise.
     */
    private void OpenDocument() {
        showProgressBar(mProgress);
        File baseDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            baseDir = BaseApplication.mContext.getExternalCacheDir();
        } else {
            baseDir = BaseApplication.mContext.getCacheDir();
        }

        final File file = new File(baseDir, data.title);
        // Rejects titles that resolve outside baseDir, such as one containing ../, with the same
        // error toast as a failed download.
        if (!isInsideDir(baseDir, file)) {
            hideProgressBar(mProgress);
            BaseApplication.showToast("资讯加载出错");
            return;
        }
        // The download goes to a separate partial file that is renamed only once it completes.
        String targetDir = file.getPath() + ".part";
        // A complete file from an earlier open is reused without downloading; its existence is the
        // only check.
        if (file.exists()) {
            OpenWithType(type, file);
        } else {
            // The third argument, true, lets FinalHttp resume into an existing .part file left by
            // an interrupted download.
            new FinalHttp().download(data.imgIdxName, targetDir, true, new AjaxCallBack<File>(){

                @Override
                public void onSuccess(File part) {
                    hideProgressBar(mProgress);
                    // If the rename fails, the .part file is opened instead, and the next open
                    // downloads again because file still does not exist.
                    OpenWithType(type, part.renameTo(file) ? file : part);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    hideProgressBar(mProgress);
                    BaseApplication.showToast("资讯加载出错");
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended so
     * a sibling such as /data/cache2/x does not pass for base /data/cache, and the directory
     * itself is rejected; any IOException also counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps the extension to a MIME type and asks the system for an ACTION_VIEW activity on the
     * file URI. Extensions not listed, such as pptx, pass through unchanged as the type. Any
     * exception from starting the activity, for example no app handling the type, falls back to
     * the in-app reader with the same URI and the resulting type.
     */
    protected void OpenWithType(String type, File file) {

        // 选择type
        if ("doc".equalsIgnoreCase(type)||"docx".equalsIgnoreCase(type)){
            type = "application/msword";
        }
        else if ("xlsx".equalsIgnoreCase(type)||"xls".equalsIgnoreCase(type)){
            type = "application/vnd.ms-excel";
        }
        else if ("ppt".equalsIgnoreCase(type)){
            type = "application/vnd.ms-powerpoint";
        }
        else if ("pdf".equalsIgnoreCase(type)){
            type = "application/pdf";
        }
        else if ("txt".equalsIgnoreCase(type)){
            type = "text/plain";
        }
        // 获取intent
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, type);

            // Request code 0 is the one onActivityResult checks to hide the progress bar that
            // OpenDocument left showing.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            hideProgressBar(mProgress);
            // If no viewer can be started, the downloaded document is shown in the reader instead.
            LibraryDetailReaderFragment.add(mFragmentId, Uri.fromFile(file).toString(), type);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            hideProgressBar(mProgress);
        }
    }

    /**
     * Builds the share dialog once and reuses it. The image is the first video's imgIdxName when
     * there is one, and an empty title or summary falls back to the community_list_title string.
     * Needs onCreateView to have run, since it inflates with mInflater.
     */
    public void share(Weike weike) {

        String mDefaultShareStr = BaseApplication.getResString(R.string.community_list_title);
        String mShareImg = null;
        if (weike.videos != null && weike.videos.size() > 0) {
            mShareImg = weike.videos.get(0).imgIdxName;
        }

        if (mShareDialog == null) {
            mDialogView = (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
            mShareDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(20));
        }

        if (!mShareDialog.isShowing()) {

            String title = TextUtils.isEmpty(weike.title) ? mDefaultShareStr : weike.title;
            String summary = TextUtils.isEmpty(weike.summary) ? mDefaultShareStr : weike.summary;
            CommonUtil.showShareDialog(1, mDialogView, mShareDialog, mInflater, mShareImg, title, summary, weike.shareUrl);
        }
    }

    /**
     * The inherited mIsLoading blocks a second detail request while one is in flight; afterLoading
     * clears it on both success and failure.
     */
    protected void getLibraryDetail() {
        if (!mIsLoading) {
            mIsLoading = true;

            ResponseHandlerInterface response = new BaseFragment.BaseJsonHandler<LibraryDetailResponse>() {

                @Override
                public void onStart() {
                    showProgressBar(mProgress);
                }

                @Override
                protected LibraryDetailResponse parseResponse(
                        String rawJsonData, boolean isFailure) throws Throwable {
                    return mGson.fromJson(rawJsonData, LibraryDetailResponse.class);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String rawJsonResponse, LibraryDetailResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response)) {
                        // The look-count and read events are posted on every successful response,
                        // even when the data is null; the read event only for a list position.
                        EventBus.getDefault().post(new LookCountEvent(mPosition));
                        if (mPosition >= 0) {
                            LibraryReadEvent event = new LibraryReadEvent();
                            event.position = mPosition;
                            EventBus.getDefault().post(event);
                        }
                        // A successful response without data leaves the previous data and widgets
                        // unchanged.
                        if (response.getData() != null) {
                            data = response.getData();
                            setView();
                        }
                    } else {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, String rawJsonData, LibraryDetailResponse errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    afterLoading();
                }

            };
            HttpManager.getInstance().getLibraryDetail(BaseApplication.mUserNo, mDocId, mGroupId, response);
        }
    }

    /**
     * Reports a view of activeId; on success it posts ActiveViewEvent for mPosition when that is 0
     * or more. Failures only reach the base handler.
     */
    private void viewAction(int activeId, int type) {
        ResponseHandlerInterface response = new BaseFragment.BaseListJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    if (mPosition >= 0) {
                        ActiveViewEvent event = new ActiveViewEvent();
                        event.position = mPosition;
                        EventBus.getDefault().post(event);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData, BaseResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

        };
        HttpManager.getInstance().viewAction(BaseApplication.mUserNo, type, activeId, mGroupId, response);
    }

    /**
     * Fills the widgets from data. The type is the text after the last dot: report.pdf gives pdf,
     * a.tar.gz gives gz, and a title without a dot gives the whole title, since lastIndexOf
     * returns -1. The type icon loads only when fileType is non-empty.
     */
    protected void setView() {
        type = data.title.substring(data.title.lastIndexOf(".")+1);
        mTitle.setText(data.title);
        mLoveIcon.setSelected(data.isPraise == 1);
        mReadCount.setText(getResources().getString(R.string.library_detail_readCount) + data.accessNum);
        mLoveCount.setText(data.praiseNum + "");

        mSize.setText(data.fileSize);
        if (!TextUtils.isEmpty(data.fileType)) {
            HttpManager.getInstance().loadCommonImage(mType, data.fileType);
        }
        mTime.setText(data.createTime);
        mDes.setText(data.summary);
    }

    /**
     * Shared final step for both detail callbacks: allows the next request and hides the progress
     * bar.
     */
    protected void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgress);
    }

    @Override
    public void clear() {

    }

    /**
     * Reads the keys written by add; a missing int key gives 0 and a missing group id gives null.
     * A null bundle leaves all four fields at their current values.
     */
    @Override
    public void initArgs(Bundle args) {
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mDocId = args.getInt("doc_id");
            mPosition = args.getInt("position");
            mGroupId = args.getString("group_id");
        }
    }

    /**
     * Sends the like state with action type 3. isPraise is final so the callback can copy it into
     * WeikeLoveEvent.isPrised, which is posted only on success and for a position of 0 or more.
     */
    private void loveAction(int docId, int type, final int isPraise) {
        BaseFragment.BaseListJsonHandler<BaseResponse> response = new BaseFragment.BaseListJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    if (mPosition >= 0) {
                        WeikeLoveEvent event = new WeikeLoveEvent();
                        event.isPrised = isPraise;
                        event.position = mPosition;
                        EventBus.getDefault().post(event);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData, BaseResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

        };
        HttpManager.getInstance().loveAction(BaseApplication.mUserNo, type, docId, isPraise, null, response);
    }
}
