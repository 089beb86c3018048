/*
 * Shows one downloaded document in a WebView. add packs the container id, file address and type
 * into a Bundle, creates the annotation-generated subclass and hands it to the current activity,
 * and initArgs reads the same keys back. The root layout is kept across view rebuilds and the file
 * is loaded only on the first build, so a returning fragment keeps its page instead of reloading
 * it.
 */
package com.minobex.landabex.weike;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 描述:文档阅读Fragment
 */
@EFragment(R.layout.library_deatil_reader)
public class LibraryDetailReaderFragment extends BaseFragment {
    private final static String TAG = "library_detail_reader";
    @ViewById(R.id.library_detail_reader_root)
    LinearLayout mLayoutRoot;
    @ViewById(R.id.library_detail_reader_wv)
    WebView mWebView;

    private String file;
    private String type;

    /**
     * Container id given to add; the header's back click passes it to backAction.
     */
    private int mFragmentId;

    /**
     * True until the injected root exists; initView checks it so the page is loaded once.
     */
    boolean isFirstLoad = true;

    public static void add(int fragmentId, String file, String type) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", fragmentId);
        args.putString("obj", file);
        args.putString("type", type);
        // The generated subclass with the trailing underscore is the one that injects the views
        // and click handlers, so it is instantiated instead of this class.
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, LibraryDetailReaderFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mLayoutRoot is still null on the first build and is set by injection afterwards, so this
        // tells a fresh view from a reused one.
        isFirstLoad = mLayoutRoot == null;
        // A reused root may still be attached to its old parent; detaching it is required before it
        // can be returned and added again.
        if (mLayoutRoot != null && mLayoutRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLayoutRoot.getParent()).removeView(mLayoutRoot);
        }
        return mLayoutRoot;
    }

    @Click(R.id.header_left_img)
    public void actionClick(View v) {
        backAction(mFragmentId);
    }

    @AfterViews
    public void initView() {
        if (isFirstLoad) {
            // The file value is the downloaded document's file address, loaded as it is.
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.loadUrl(file);
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public void initArgs(Bundle args) {
        // Missing keys leave 0 for the id and null for the strings.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            file = args.getString("obj");
            type = args.getString("type");
        }
    }
}
