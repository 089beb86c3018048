/*
 * Discovery tab page: it shows a title built from the current group's name and sends taps either
 * to other list fragments, opened inside the same tab container, or to a change of the current
 * group. The container id comes in as the "fragment_id" argument, which add() sets and initArgs()
 * reads back, and it is then passed to every list fragment opened from here. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, so the title follows
 * ChangeGroupEvent posts only between those two calls.
 */
package com.minobex.landabex.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.active.ActiveListFragment;
import com.minobex.landabex.active.NewsListFragment;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.event.TabChangeEvent;
import com.minobex.landabex.group.GroupListFragment;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.weike.LibraryListFragment;
import com.minobex.landabex.weike.WeikeListFragment;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.found)
public class FoundFragment extends BaseFragment {
    /**
     * Tag used both to look up an existing instance and to register the fragment through addInTab.
     */
    private static final String TAG = "found_fragment";
    /**
     * Container id of the hosting tab, passed to each list fragment's add() so it opens in the
     * same container; it stays 0 if initArgs() receives null arguments.
     */
    private int mFragmentId;
    /**
     * While this is true, initView() fills in the title; nothing in this class sets it to false.
     */
    public boolean isFirstLoad = true;

    @ViewById(R.id.found_list_title)
    TextView mFTitle;

    @ViewById(R.id.found_information_consult)
    TextView mconsult;

    @ViewById(R.id.found_information_active)
    TextView mFInformationActive;

    @ViewById(R.id.found_weike)
    TextView mFweike;

    @ViewById(R.id.found_library)
    TextView mFLibrary;

    @ViewById(R.id.found_root)
    LinearLayout mLayoutRoot;
    
    @ViewById(R.id.found_title_opengroup)
	ImageView mOpenGroup;

    /**
     * Reuses a fragment already registered under TAG in the current activity. Only a newly
     * instantiated fragment receives args, so a reused one keeps its earlier fragment_id.
     * BaseApplication.mCurrentActivity must be a BaseActivity, or the cast throws.
     */
    public static void add(int mRootId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", mRootId);
        Fragment fragment = ((BaseActivity) BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
        if(fragment == null){
            fragment =  Fragment.instantiate(BaseApplication.mContext, FoundFragment_.class.getName(), args);
        }
        ((BaseActivity) BaseApplication.mCurrentActivity).addInTab(mRootId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; without that call the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mIsLoading is true only when no root view is bound yet, that is, on the first creation;
        // later passes reuse the earlier view.
        mIsLoading = mLayoutRoot == null;
        // 不添加该代码，会有mLayoutRoot已经有一个parent的错误
        if (mLayoutRoot != null) {
            ((ViewGroup) mLayoutRoot.getParent()).removeAllViews();
        }
        return mLayoutRoot;
    }

    @AfterViews
    public void initView() {
        // Example: a group named "Class 3" gives "Class 3 · " followed by the found_list_title
        // string. With no current group, the layout's own title text stays.
        if (isFirstLoad && BaseApplication.mCurrentGroup != null) {
            mFTitle.setText(BaseApplication.mCurrentGroup.name + " · "
                    + BaseApplication.getResString(R.string.found_list_title));
        }
    }

    /**
     * EventBus calls methods with this name on the main thread. Because the parameter is Object,
     * every posted event arrives here, and the instanceof test keeps only ChangeGroupEvent.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof ChangeGroupEvent
                && BaseApplication.mCurrentGroup != null) {
            mFTitle.setText(BaseApplication.mCurrentGroup.name + " · "
                    + BaseApplication.getResString(R.string.found_list_title));
        }
    }

    @Click({R.id.found_title_opengroup, R.id.found_information_consult, R.id.found_information_active, R.id.found_weike,R.id.found_library,
            R.id.found_recommend_group_baby, R.id.found_recommend_group_food, R.id.found_recommend_group_joke,
            R.id.found_recommend_group_picture, R.id.found_recommend_group_sport, R.id.found_recommend_group_found})
    public void actionClick(View v) {
        // Set only by the recommended-group cases, from string resources.
        String groupName = null;
        switch (v.getId()) {
        
        // Requires the host activity to be IndexActivity; the cast throws otherwise.
        case R.id.found_title_opengroup:
            ((IndexActivity) getActivity()).showGroupPop();
            break;
            case R.id.found_weike:
            WeikeListFragment.add(mFragmentId);
            break;
            
            case R.id.found_library:
                LibraryListFragment.add(mFragmentId);
                    break;

        case R.id.found_information_consult:// 每个班级导师的新闻资讯
            NewsListFragment.add(mFragmentId);
            break;
        case R.id.found_information_active:// 每个班级的活动
            ActiveListFragment.add(mFragmentId);
            break;
        // Recommended-group buttons: the view's tag carries the group id, so each of these views
        // must have a tag because toString() is called on it. The name comes from resources. After
        // the group is switched, TabChangeEvent(1) is posted to move to tab index 1.
        case R.id.found_recommend_group_sport:
            groupName = BaseApplication.getResString(R.string.found_recommend_group_sport_name);
            BaseApplication.changeGroupAction(new TGroup(v.getTag().toString(),groupName));
            EventBus.getDefault().post(new TabChangeEvent(1));
            break;
        case R.id.found_recommend_group_baby:
            groupName = BaseApplication.getResString(R.string.found_recommend_group_baby_name);
            BaseApplication.changeGroupAction(new TGroup(v.getTag().toString(),groupName));
            EventBus.getDefault().post(new TabChangeEvent(1));
            break;
        case R.id.found_recommend_group_picture:
            groupName = BaseApplication.getResString(R.string.found_recommend_group_picture_name);
            BaseApplication.changeGroupAction(new TGroup(v.getTag().toString(),groupName));
            EventBus.getDefault().post(new TabChangeEvent(1));
            break;
        case R.id.found_recommend_group_joke:
            groupName = BaseApplication.getResString(R.string.found_recommend_group_joke_name);
            BaseApplication.changeGroupAction(new TGroup(v.getTag().toString(),groupName));
            EventBus.getDefault().post(new TabChangeEvent(1));
            break;
        case R.id.found_recommend_group_food:
            groupName = BaseApplication.getResString(R.string.found_recommend_group_food_name);
            BaseApplication.changeGroupAction(new TGroup(v.getTag().toString(),groupName));
            EventBus.getDefault().post(new TabChangeEvent(1));
            break;
        // Opens the full group list instead of switching group.
        case R.id.found_recommend_group_found:
            GroupListFragment.add(mFragmentId);
            break;
        default:
            break;
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initArgs(Bundle args) {
        // Null arguments leave mFragmentId at its previous value, which is 0 by default.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
        }
    }

    @Override
    public void clear() {

    }

}
