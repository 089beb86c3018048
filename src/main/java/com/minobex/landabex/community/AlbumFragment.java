/*
 * Lets the user pick pictures from the device's albums, up to a combined total of nine. add()
 * creates the fragment with its container id, initArgs() keeps that id for backAction(),
 * onCreate() prepares AlbumHelper, and initView() fills the grid with every image on first load.
 * The album button opens a bottom dialog of buckets that swaps the grid's data. The finish button
 * appends the grid adapter's picks to the static Bimp.drr list and posts that list on EventBus.
 * Bimp.drr is shared with other screens, so the counts shown here include pictures chosen earlier.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.album.AlbumHelper;
import com.minobex.landabex.album.Bimp;
import com.minobex.landabex.album.BitmapCache;
import com.minobex.landabex.album.ImageBucket;
import com.minobex.landabex.album.ImageGridAdapter;
import com.minobex.landabex.album.ImageItem;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.event.SelectPictureEvent;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.mode.Idxe;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@SuppressLint("InflateParams")
@EFragment(R.layout.album)
public class AlbumFragment extends NeedLoginFragment{
    final static String TAG = "album";
    @ViewById(R.id.album_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.album_grid_view)
    GridView mGridView;
    LayoutInflater mInflater;
    @ViewById(R.id.album_finish)
    TextView mFinishAction;
    @StringRes(R.string.album_select_finish)
    String mFinishStr;
    @ViewById(R.id.album_select)
    TextView mSelectTxt;
    /**
     * True until a view has been created once; onCreateView sets it from whether mRootLayout has
     * been injected yet, and initView only builds the adapter when it is true.
     */
    boolean mIsFirstLoad = true;
    Dialog mAlbumDialog;
    /**
     * Handed to the grid adapter; a message with arg1 of 0 shows the nine-picture limit toast, and
     * any other arg1 is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 == 0)
                BaseApplication.showToast("最多选9张");
        }
    };

    List<ImageItem> mImages = new ArrayList<ImageItem>();
    List<Idxe> mIdxes = new ArrayList<Idxe>();
    ImageGridAdapter mImageGridAdapter;
    /**
     * Index of the album currently shown within the dialog's bucket list. It is passed to
     * getImagesBucketList and used to clear the old bucket's selected flag when another is picked.
     */
    int mSelectPosition = 0;
    BitmapCache mCache=new BitmapCache();

    public static void add(int containerViewId) {
        Bundle extra = new Bundle();
        extra.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment
                .instantiate(BaseApplication.mContext, AlbumFragment_.class.getName(), extra);
        ((BaseActivity)BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is initialised before super.onCreate so it is ready when initView queries
        // images.
        AlbumHelper.getHelper().init(BaseApplication.mContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // mRootLayout is injected only after a view exists, so null here means first creation;
        // returning null then lets the layout named in @EFragment be inflated.
        mIsFirstLoad = (mRootLayout == null);
        // On a later creation the old root view is reused, and it must first leave its previous
        // parent because a View can belong to only one parent at a time.
        if (mRootLayout != null) {
            ViewGroup parent = (ViewGroup) mRootLayout.getParent();
            if (parent != null) {
                parent.removeView(mRootLayout);
            }
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // A reused view keeps its adapter and selections, so the grid is built only once.
        if (mIsFirstLoad) {
            mImages = AlbumHelper.getHelper().getImagesAllList(true);
            mImageGridAdapter = new ImageGridAdapter(mInflater, mImages, mHandler);
            // The label shows pictures already in Bimp.drr against the limit of 9; for example, 2
            // earlier picks give the format arguments 2 and 9.
            mFinishAction.setText(String.format(mFinishStr, Bimp.drr.size(), 9));
            mImageGridAdapter.setTextCallback(new ImageGridAdapter.TextCallback() {
                @Override
                public void onListen(int count) {
                    // count comes from the adapter's current selection; with 2 earlier picks and 3
                    // now ticked, the label is formatted with 5 and 9.
                    mFinishAction.setText(String.format(mFinishStr, Bimp.drr.size() + count, 9));
                }
            });
            mGridView.setAdapter(mImageGridAdapter);
        }
    }

    @Click({R.id.album_title_back, R.id.album_finish, R.id.album_select})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.album_title_back:
                // Back discards this screen's selection and leaves Bimp.drr unchanged.
                clearSelect();
                backAction(mFragmentId);
                break;
            case R.id.album_finish:
                // The selection is published before the fragment is removed.
                finish();
                backAction(mFragmentId);
                break;
            case R.id.album_select:
                // 显示相册
                showAlbumDialog();
                break;
            default:  break;
        }
    }

    @SuppressLint("InflateParams")
    public void showAlbumDialog() {
        final RelativeLayout albumLayout = (RelativeLayout) mInflater.inflate(R.layout.album_pop, null);
        // A new dialog is built only when none is visible, so repeated taps do not stack dialogs;
        // in that case the layout inflated above goes unused.
        if (mAlbumDialog == null || !mAlbumDialog.isShowing()) {
            mAlbumDialog = new Dialog(BaseApplication.mCurrentActivity, R.style.fullscreendialog);
            mAlbumDialog.setCanceledOnTouchOutside(true);// 触摸弹窗外关闭窗口
            mAlbumDialog.setContentView(albumLayout);
            final ListView listView = (ListView) albumLayout.findViewById(R.id.album_pop_list);
            final AlbumListAdapter adapter = new AlbumListAdapter(mCache);
            // The bucket list is fetched fresh on every opening, with the current index passed in.
            // The item callback below indexes this same list.
            final List<ImageBucket> bucketList = AlbumHelper.getHelper().getImagesBucketList(false, mSelectPosition);
            adapter.setData(bucketList);
            adapter.setAdatperCallBack(new AlbumListAdapter.AdapterCallBack() {
                @Override
                public void onItemClick(ImageBucket bucket, int position) {
                    // Clears the flag on the previously chosen bucket before marking the new one,
                    // so the earlier row loses its select icon.
                    bucketList.get(mSelectPosition).isSelected = false;
                    bucketList.get(position).isSelected = true;
                    mSelectPosition = position;
                    mImageGridAdapter.setData(bucket.imageList);
                    mSelectTxt.setText(bucket.bucketName);
                    mAlbumDialog.dismiss();
                }
            });
            listView.setAdapter(adapter);
            Window window = mAlbumDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The dialog spans the screen width and two thirds of its height, anchored at the
            // bottom; a 1920-pixel-high screen gives 1280 pixels.
            window.setLayout(BaseApplication.mScreenWidth, BaseApplication.mScreenHeight * 2 / 3);
            window.setGravity(Gravity.BOTTOM); // 窗口出现在布局哪边
            window.setWindowAnimations(R.style.dialog_from_bottom);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mAlbumDialog.show();
        }
    }

    public void finish() {
        // 通知发表说说界面更新图片列表
        ArrayList<String> list = new ArrayList<String>();
        // The adapter map's values are the chosen file paths, copied in the map's iteration order.
        Collection<String> c = mImageGridAdapter.map.values();
        Iterator<String> it = c.iterator();
        for (; it.hasNext(); ) {
            list.add(it.next());
        }

        if (Bimp.act_bool) {
            Bimp.act_bool = false;
        }
        // Appends only while Bimp.drr holds fewer than 9 entries and drops the rest; with 7
        // already present and 4 selected, only the first 2 are added.
        for (int i = 0; i < list.size(); i++) {
            if (Bimp.drr.size() < 9) {
                Bimp.drr.add(list.get(i));
            }
        }
        SelectPictureEvent event = new SelectPictureEvent();
        // The event carries the Bimp.drr list object itself, so receivers see later changes to it.
        event.filePaths = Bimp.drr;
        EventBus.getDefault().post(event);
    }

    public void clearSelect() {
        mImageGridAdapter.clearSelect();
    }

    @Override
    public void clear() {

    }

    @Override
    public void initArgs(Bundle extra) {
        if (extra != null) {
            mFragmentId = extra.getInt("fragment_id");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
