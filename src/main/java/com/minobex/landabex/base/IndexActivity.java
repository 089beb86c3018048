/*
 * Runs the app's home screen: a four-tab bar whose taps push a fragment into the root layout and
 * restyle the tabs, plus a popup for choosing the current group and some startup work. onCreate
 * registers with the event bus and starts background city and dictionary loading, location
 * updates, the update check and the WeChat registration. The AfterViews hook then records the root
 * ids, opens the tab asked for by the launch intent, refreshes the unread badge and routes any
 * push bundle to a detail fragment. mCurrentIndex links the tab methods: each compares against it
 * and changeTabBg rewrites it. Back presses pop the shared fragment stack or, when it is empty,
 * need a second press within two seconds to finish.
 */
package com.minobex.landabex.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.google.gson.Gson;
import com.landabex.CePing.ExamListFragment;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.minobex.landabex.R;
import com.minobex.landabex.active.ActiveDetailFragment;
import com.minobex.landabex.active.NewsDetailFragment;
import com.minobex.landabex.community.CommunityDetailFragment;
import com.minobex.landabex.community.CommunityListFragment;
import com.minobex.landabex.community.OfficialCommunityDetailFragment;
import com.minobex.landabex.custom.CircleView;
import com.minobex.landabex.event.GroupMessageEvent;
import com.minobex.landabex.event.TabChangeEvent;
import com.minobex.landabex.group.GroupListFragment;
import com.minobex.landabex.group.MyGroupFragment;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.login.RegistSuccessFragment;
import com.minobex.landabex.manager.CityManager;
import com.minobex.landabex.manager.CommunityMessageManager;
import com.minobex.landabex.manager.DictionaryManager;
import com.minobex.landabex.mode.CommunityMessage;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.response.GroupDetailResponse;
import com.minobex.landabex.mode.response.SelectGroupResponse;
import com.minobex.landabex.profile.MessageDetailFragment;
import com.minobex.landabex.profile.ProfileFragment;
import com.minobex.landabex.share.WrapWechat;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.weike.LibraryDetailFragment;
import com.minobex.landabex.weike.WeikeDetailPlayerFragment;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.http.Header;

/**
 * Bound to the index layout through AndroidAnnotations; the static launchers start IndexActivity_
 * rather than this class, so view fields and color resources are injected before initView runs.
 */
@EActivity(R.layout.index)
@SuppressLint({"HandlerLeak", "InflateParams"})
public class IndexActivity extends BaseActivity implements IWXAPIEventHandler,
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
	
	/**发现*/
	public static final int INDEX_TAB_FOUND = 0;
	/**社区*/
	public static final int INDEX_TAB_COMMUNITY = 1;
	/**测评*/
	public static final int INDEX_TAB_CEPING = 2;
	/**我的*/
	public static final int INDEX_TAB_PROFILE = 3;
	
	@ViewById(R.id.index_root)
	public RelativeLayout mRootLayout;
	
	// Its id becomes mRootFragmentId in initView, while mRootLayout's id becomes mRootId, the
	// container every tab fragment is added to.
	@ViewById(R.id.index_fragment_root)
	public RelativeLayout mFragmentLayout;

	@ViewById(R.id.index_tab_layout)
	public LinearLayout mIndexTabLayout;

	@ViewById(R.id.index_tab_found_layout)
	public RelativeLayout mTabFoundLayout;

	@ViewById(R.id.index_tab_ceping_layout)
	public RelativeLayout mTabCePingLayout;
	
	@ViewById(R.id.index_tab_community_layout)
	public RelativeLayout mTabCommunityLayout;

	@ViewById(R.id.index_tab_profile_layout)
	public RelativeLayout mTabProfileLayout;

	// Unread badge on the community tab; showMessageIcon toggles it between VISIBLE and INVISIBLE
	// and sets its count.
	@ViewById(R.id.index_tab_community_message_icon)
	public CircleView mNewMessageIcon;
	
	// -1 means no tab is highlighted yet, which tells changeTabBg there is no previous tab to
	// clear; the value is saved and restored across recreation under current_index.
	public int mCurrentIndex = -1;
	public int mLastIndex = -1;

	boolean mIsNewUser;
	/** 程序启动进来 */
	boolean mIsLaunch;
	/**用于判断oncreate方法，是否重新启动*/
	boolean mIsFirstCreate;
	boolean mShowMessage;
	// Starting tab taken from the tab_index extra in initArgs, defaulting to INDEX_TAB_FOUND.
	int mTabIndex;

	// Static, so it is shared by every instance; it stays true for two seconds after the first
	// back press on an empty fragment stack.
	private static Boolean isExit = false;

	long mExitTime;

	Dialog mUpdateDialog;

	@ColorRes(R.color.theme_red)
	int selectTabTextColor;

	@ColorRes(R.color.text_color_black)
	int unSelectTabTextColor;

	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	// Replaced with bd09ll in initLocation before the options are handed to the location client.
	private String tempcoor = "gcj02";
	
	boolean mIsLoading;
	// Created once by initGroupPopup and reused; showGroupPop swaps in freshly inflated content on
	// each opening.
	PopupWindow mPopUp;
	LayoutInflater mInflater;
	TextView mOfficialIcon;
	TextView mMyGroupMore;
	TextView mRecommendMore;
	LinearLayout mMyGroupLayout;
	RelativeLayout mGroupEmptyLayout;
	TextView mGroupEmptyTxt;
	TextView mGroupEmptyUnderLine;
	PoiSearch mPoiSearch;
	// Created at the end of onCreate; the popup's click handlers and its delayed group request
	// post through it, so those paths assume onCreate has already run.
	Handler mHandler;
	/*加入的群组*/
	public List<TGroup> mJoinGroups = new ArrayList<TGroup>();
	/*推荐的群组*/
	public List<TGroup> mRecommendGroups = new ArrayList<TGroup>();
	/*官方群组*/
	public TGroup mOfficialGroup = new TGroup();
	long mPressTwiceTime;
	/*群组弹出框 两边margin*/
	int mGroupPopMargin = CommonUtil.dip2px(50);
	int titleHeight = BaseApplication.getResDimen(R.dimen.common_title_height);
	// Popup width is the screen width minus one margin; for example a 1080 px screen with a 150 px
	// margin gives 930 px.
	int mGroupPopWidth = BaseApplication.mScreenWidth - mGroupPopMargin;
	// Height subtracts the title bar, the status bar and two margins; with a 1920 px screen, a 144
	// px title, a 72 px status bar and a 150 px margin that is 1920 - 144 - 72 - 300 = 1404 px.
	int mGroupPopHeight = BaseApplication.mScreenHeight - titleHeight
			- BaseApplication.mStatusBarHeight - mGroupPopMargin * 2;
	/**标签的边距 */
	int joinGroupMargin = CommonUtil.dip2px(15);
	/**上下的边距 */
	int joinGroupMarginTop = CommonUtil.dip2px(5);
	/**图片间隔 */
	int imagePadding = CommonUtil.dip2px(10);
	/** 标签的名字和图标的边距 */
	int nameMarginTop = CommonUtil.dip2px(-5);
	/** 标签的宽度 */
	int productImgWidth = (BaseApplication.mScreenWidth - joinGroupMargin * 5 - imagePadding * 9) / 3;
	/** 标签的图标宽度 */
	int iconWidth = CommonUtil.dip2px(16);
	/** 标签的图标边距 */
	int iconMargin = (productImgWidth - iconWidth) / 2;

	// Runs once the views are injected; it must set mRootId before any tab method adds a fragment.
	@AfterViews
	public void initView() {
		LogUtil.d("--initView execute:"+ mCurrentIndex);
		mRootId = mRootLayout.getId();
		mRootFragmentId = mFragmentLayout.getId();
		// Only on a fresh start, so a recreated activity does not stack a second tab fragment over
		// the restored ones.
		if (mIsFirstCreate) {
			if (mTabIndex == INDEX_TAB_COMMUNITY) {
				gotoCommunity();
			} else if (mTabIndex == INDEX_TAB_PROFILE) {
				gotoProfile();
			} else if (mTabIndex == INDEX_TAB_CEPING) {
				gotoceping();
			} else {
				// Any tab index other than the three above, including out-of-range values, lands
				// on the found tab; here the highlight is set before the fragment is added.
				changeTabBg(INDEX_TAB_FOUND);
				FoundFragment.add(mRootId);
			}
		}
		
		// The badge is refreshed from stored unread messages before any push bundle in the intent
		// is opened.
		pushAction();
		gotoMessage();
	}

	// Builds the intent from the application context but starts it from the given context;
	// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it, and a null context starts
	// nothing. gotoMessage reads the bundle back under the key bundle.
	public static void messageShow(Context mActivity,Bundle bundle) {
		Intent intent = new Intent(BaseApplication.mContext, IndexActivity_.class);
		intent.putExtra("bundle", bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (mActivity != null) {
			mActivity.startActivity(intent);
		}
	}
	
	// Shorthand that treats the start as a launch and opens the found tab.
	public static void show(boolean isNewUser) {
		show(isNewUser, true);
	}
	
	public static void show(boolean isNewUser, boolean isLaunch) {
		show(isNewUser, isLaunch, INDEX_TAB_FOUND);
	}

	/**
	 * 启动/显示首页
	 * @param isNewUser
	 * @param isLaunch
	 * @param tabIndex 跳到哪个标签
	 */
	public static void show(boolean isNewUser, boolean isLaunch, int tabIndex) {
		// These three extras are read back in initArgs under the same keys.
		Intent intent = new Intent(BaseApplication.mContext, IndexActivity_.class);
		intent.putExtra("is_new_user", isNewUser);
		intent.putExtra("is_launch", isLaunch);
		intent.putExtra("tab_index", tabIndex);

		// With no current activity recorded the intent is dropped and nothing opens.
		if (BaseApplication.mCurrentActivity != null) {
			BaseApplication.mCurrentActivity.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive posts; onDestroy unregisters to match.
		EventBus.getDefault().register(this);

		// When BaseApplication.checkGroup reports false, the official group is requested; a null
		// id routes getGroupProfile to the official-group endpoint, and success switches to that
		// group.
		if (!BaseApplication.checkGroup()) {
			getGroupProfile(null);
		}

		mInflater = LayoutInflater.from(this);
		if (savedInstanceState==null) {
			mIsFirstCreate = true;
		}else {
			mIsFirstCreate = false;
		}

		LogUtil.d("channel value=="+CommonUtil.getChannelValue());
		
		//初始化城市数据
		new InitCityTask().execute();

		new InitDictionaryTask().execute();
		
		// The location client belongs to the application; its options must be set by initLocation
		// before start, and onDestroy stops it.
		mLocationClient = ((BaseApplication) getApplication()).mLocationClient;
		initLocation();
		mLocationClient.start();

		// Lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UpdateConfig.setDebug(true);
		
		// 向微信注册
		WrapWechat.getInstance().registAppId(this);
		
		mHandler = new Handler();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Remembers the highlighted tab so onRestoreInstanceState can re-highlight it after
		// recreation.
		outState.putInt("current_index", mCurrentIndex);
		LogUtil.d("--execute onSaveInstanceState:"+ mCurrentIndex);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			// getInt falls back to 0, the found tab, if the key is missing; changeTabBg then
			// restyles the tab bar for the restored index.
			mCurrentIndex = savedInstanceState.getInt("current_index");
			changeTabBg(mCurrentIndex);
		}
		LogUtil.d("--execute onRestoreInstanceState:"+ savedInstanceState+","+mCurrentIndex);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void pushAction()
	{
		// Parses every unread message, but the badge count comes from the first message's
		// tcUreadNum only; with no unread messages the badge is left as it was.
		List<CommunityMessage> communityMessageList = CommunityMessageManager.getInstance().queryUnRead();
		if(communityMessageList!=null&&communityMessageList.size()>0)
		{
			int pushMessageSize =communityMessageList.size();
			for(int i=0;i<pushMessageSize;i++){
				communityMessageList.get(i).parseObject();
			}
			showMessageIcon(communityMessageList.get(0).tcUreadNum);
		}else{
			return;
		}
	}
	
	public void gotoMessage()
	{
		String value = "";
		if(getIntent()!=null)
		{
			// Present only when the activity was started through messageShow.
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if(bundle!=null){
				// A missing type reads as -1 and matches no case, so nothing opens, but the
				// analytics event below is still sent.
				int mBussType = bundle.getInt("biss_type",-1);
				int mAssoId = bundle.getInt("asso_id",-1);
				String url = bundle.getString("url");
				String groupId = bundle.getString("group_id");
				String groupName = bundle.getString("group_name");
				switch(mBussType)
				{
				case 0:
					value = BaseApplication.getResString(R.string.active_list_title);
					// Detail fragments go into the root of whatever activity is on top, which may
					// not be this one.
					ActiveDetailFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId, mAssoId,-1,groupId);
					break;
				case 1://微课
					value = BaseApplication.getResString(R.string.weike_list_title);
					WeikeDetailPlayerFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId, mAssoId,-1,groupId);
					break;
				case 2:
					value = BaseApplication.getResString(R.string.message_list_title);
					MessageDetailFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId, mAssoId, 0, url,null);
					break;
				case 11:
					value = BaseApplication.getResString(R.string.message_admin_title);
					MessageDetailFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId, mAssoId, 0, url,null);
					break;
				case 12:
					value = BaseApplication.getResString(R.string.news_list_title);
					NewsDetailFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId, mAssoId, -1,groupId);
					break;
				case 13:
					value = BaseApplication.getResString(R.string.found_library);
					LibraryDetailFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId, mAssoId, -1, groupId);
					break;
				case 6://同意入群
					value = "同意进入群组";
					// The push carries the group id and name, from which a TGroup is built and
					// made current.
					BaseApplication.changeGroupAction(new TGroup(groupId,groupName));
					break;
				case 8://移出群组
					value = "移出群组";
					//判断是否为当前群组
					if(BaseApplication.mCurrentGroup!=null
							&&groupId!=null
							&&groupId.equals(BaseApplication.mCurrentGroup.groupId))
					{
						//切换到官方组
						getGroupProfile(null);
						break;
					}
					MessageDetailFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId, mAssoId, 0, url,null);
					break;
				}
				CommonUtil.umengEvent("push_message", "类型", value);
			}
		}
		 
	}
	
	public void showMessageIcon(int count)
	{
		// Only VISIBLE and INVISIBLE are toggled, so a badge in any other visibility state is left
		// as is; the count text and red background are set in every case.
		if(count>0&&mNewMessageIcon.getVisibility() == View.INVISIBLE){
			mNewMessageIcon.setVisibility(View.VISIBLE);
		}
		if(count==0&&mNewMessageIcon.getVisibility() == View.VISIBLE){
			mNewMessageIcon.setVisibility(View.INVISIBLE);
		}
		mNewMessageIcon.setNotifiText(count);
		mNewMessageIcon.setBackgroundColor(BaseApplication.getResColor(R.color.theme_red));
	}

	@Click(R.id.index_tab_found_layout)
	public void gotoFound() {
		// Tags are parsed as integers, so a non-numeric tag throws NumberFormatException; tapping
		// the tab already shown does nothing.
		int tag = Integer.valueOf(mTabFoundLayout.getTag().toString());
		if (mCurrentIndex != tag){
			FoundFragment.add(mRootId);
			changeTabBg(tag);
		}
	}

	@Click(R.id.index_tab_ceping_layout)
	public void gotoceping() {
		int tag = Integer.valueOf(mTabCePingLayout.getTag().toString());
		if (mCurrentIndex != tag){
			ExamListFragment.add(mRootId);
			changeTabBg(tag);
		}
	}
	
	@Click(R.id.index_tab_community_layout)
	public void gotoCommunity() {
		// Unlike the found and ceping tabs, re-tapping this tab still calls changeTabBg, which
		// only restyles the same tab again.
		int tag = Integer.valueOf(mTabCommunityLayout.getTag().toString());
		if (tag != mCurrentIndex){
			CommunityListFragment.add(mRootId);
		}
		changeTabBg(tag);
	}

	@Click(R.id.index_tab_profile_layout)
	public void gotoProfile() {
		int tag = Integer.valueOf(mTabProfileLayout.getTag().toString());
		if (tag != mCurrentIndex){
			ProfileFragment.add(mRootId);
		}
		changeTabBg(tag);

	}
	
	/**
	 * PopUp的显示隐藏
	 */
	public void showGroupPop() {
		
		// A second call while the popup is showing closes it, so the same method opens and closes
		// the group picker.
		if (mPopUp != null && mPopUp.isShowing()){
			mPopUp.dismiss();
		} else {
			// A new layout is inflated each time and the view fields are reassigned to it, so
			// fillGroupLayout always writes into the content currently shown.
			View groupLayout = mInflater.inflate(R.layout.group, null,false);
			mMyGroupLayout = (LinearLayout) groupLayout.findViewById(R.id.group_my_group_layout);
			mGroupEmptyLayout = (RelativeLayout) groupLayout.findViewById(R.id.group_empty_layout);
			mGroupEmptyTxt = (TextView) groupLayout.findViewById(R.id.group_empty_txt);
			mGroupEmptyUnderLine = (TextView) groupLayout.findViewById(R.id.group_empty_under_line);
			
			mOfficialIcon = (TextView) groupLayout.findViewById(R.id.group_official_value);
			mMyGroupMore = (TextView) groupLayout.findViewById(R.id.group_my_group_more);
			mRecommendMore = (TextView) groupLayout.findViewById(R.id.group_recommend_more);
			mMyGroupMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopUp.dismiss();
					// Waits 100 ms after the dismissal before opening the next screen; without a
					// login, the login screen opens instead of the user's group list.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (BaseApplication.checkLogin()) {
								MyGroupFragment.add(mRootId);
							} else {
								LoginActivity.show();
							}

						}
					}, 100);
					
				}
			});

			mRecommendMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopUp.dismiss();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							GroupListFragment.add(mRootId);
						}
					}, 100);
					
				}
			});
			// The group list is requested 300 ms after the popup opens; its response fills the
			// views just inflated.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					selectGroup();
				}
			}, 300);
			if (mPopUp == null){
				initGroupPopup();
			}
			mPopUp.setContentView(groupLayout);
			// 操作透明度
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			// Placed at the top-left of the root, shifted down by the title bar plus the status
			// bar so the popup starts just under the title.
			mPopUp.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, 0, BaseApplication.getResDimen(R.dimen.common_title_height)+ BaseApplication.mStatusBarHeight);
			
		}

	}

	public void initGroupPopup(){
		// Being focusable with a transparent background drawable is what lets taps outside the
		// popup, and the back key, dismiss it.
		mPopUp = new PopupWindow(mGroupPopWidth, mGroupPopHeight);
				
		mPopUp.setAnimationStyle(R.style.AnimationFade);
		// 产生背景，使用户能使用主android硬件上的后退按钮
		mPopUp.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopUp.setFocusable(true);
		// 产生背景-透明，使其范围为外部点击范围可弹出pop
		mPopUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopUp.setOutsideTouchable(true);
		
		// Every dismissal, whether by tap, back key or code, restores full window opacity here.
		mPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private void selectGroup() {

		BaseJsonHandler<SelectGroupResponse> response = new BaseJsonHandler<SelectGroupResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, SelectGroupResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// On success the official group is replaced only if the list returned for it is
				// non-empty, while the recommended and joined lists are replaced outright and may
				// become null, a case fillGroupLayout handles for the joined list.
				if (CommonUtil.responseSuccess(response)) {
					if (response.getData() != null) {
						if (response.getData().gf != null
								&& response.getData().gf.size() > 0) {
							mOfficialGroup = response.getData().gf.get(0);
						}
						mRecommendGroups = response.getData().tjs;
						mJoinGroups = response.getData().joins;
						fillGroupLayout();
					}

				} else {
					// A refused request shows the server's message and resets the loading flag, as
					// the failure path does.
					BaseApplication.showToast(response.getErrMsg());
					afterLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					SelectGroupResponse errorResponse) {
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			protected SelectGroupResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// The raw body is parsed with Gson into the response type handed to onSuccess.
				return new Gson().fromJson(rawJsonData,
						SelectGroupResponse.class);
			}

		};

		HttpManager.getInstance().selectGroup(BaseApplication.mUserNo, response);
	}
	
	public void fillGroupLayout() {

		// Clears the rows from any earlier fill before rebuilding.
		mMyGroupLayout.removeAllViews();
		if (mOfficialGroup != null)
		{
			mOfficialIcon.setText(mOfficialGroup.name);
			Drawable drawableOn = getResources().getDrawable(R.drawable.group_official_on); 
			Drawable drawableOff = getResources().getDrawable(R.drawable.group_official_off); 
            //这一步必须要做,否则不会显示.
            drawableOn.setBounds(0, 0, drawableOn.getMinimumWidth(), drawableOn.getMinimumHeight());
            drawableOff.setBounds(0, 0, drawableOff.getMinimumWidth(), drawableOff.getMinimumHeight());
         	// The official group shows the on icon when it is already current; otherwise it shows
         	// the off icon and a tap dismisses the popup and switches to it.
         	if(BaseApplication.mCurrentGroup!=null&&BaseApplication.mCurrentGroup.groupId.equals(mOfficialGroup.groupId))
    		{
         		mOfficialIcon.setCompoundDrawables(null, null, drawableOn, null);
    		}else
    		{
    			//去切换
    			mOfficialIcon.setCompoundDrawables(null, null, drawableOff, null);
    			mOfficialIcon.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					mPopUp.dismiss();
    					BaseApplication.changeGroupAction(mOfficialGroup);
    				}
    			});
    		}
	        
		}
		// Three states: logged in with joined groups lists them; logged in with none shows an
		// empty notice with no click action; logged out shows a login prompt that opens the login
		// screen.
		if (BaseApplication.checkLogin()) {
			if (mJoinGroups != null && mJoinGroups.size() > 0) {
				mGroupEmptyLayout.setVisibility(View.GONE);
				mMyGroupLayout.setPadding(0,0,0,joinGroupMargin);
				fillJoinLayout(mMyGroupLayout);
			} else {
				//没有加入群组
				int emptyViewWidth = BaseApplication.getResDimen(R.dimen.group_empty_view_width);
				// Centers the empty view; with a 930 px popup and a 600 px view the left margin is
				// (930 - 600) / 2 = 165 px.
				int emptyViewMarginLeft = (mGroupPopWidth - emptyViewWidth)/2;
				mMyGroupLayout.setPadding(0, joinGroupMargin, 0, joinGroupMargin);
				LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(emptyViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				imgLp.setMargins(emptyViewMarginLeft, 0, 0, 0);
				mGroupEmptyLayout.setVisibility(View.VISIBLE);
				mMyGroupLayout.addView(mGroupEmptyLayout,imgLp);
				mGroupEmptyTxt.setText(R.string.group_add_empty);
				mGroupEmptyLayout.setOnClickListener(null);
				mGroupEmptyUnderLine.setVisibility(View.GONE);
			}
		}else {
			int emptyViewWidth = BaseApplication.getResDimen(R.dimen.group_empty_view_width);
			int emptyViewMarginLeft = (mGroupPopWidth - emptyViewWidth)/2;
			mMyGroupLayout.setPadding(0, joinGroupMargin, 0, joinGroupMargin);
			RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(emptyViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imgLp.setMargins(emptyViewMarginLeft, 0, 0, 0);
			mGroupEmptyLayout.setVisibility(View.VISIBLE);
			mMyGroupLayout.addView(mGroupEmptyLayout,imgLp);
			mGroupEmptyTxt.setText("立即登录");
			mGroupEmptyUnderLine.setVisibility(View.VISIBLE);
			// Dismisses first, then opens the login screen 100 ms later, as the other popup links
			// do.
			mGroupEmptyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopUp.dismiss();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
						  LoginActivity.show();
						}
					}, 100);
				}
			});
		}
		

	}
	
	public void afterLoading() {
		
		// Clears the loading flag; called on both the refused and the failed group requests.
		mIsLoading = false;

	}
	
	
	public void fillJoinLayout(LinearLayout layout) {
		layout.removeAllViews();
		// Builds one row per joined group, each with its avatar, name and member count, and a tap
		// on a row makes that group current.
		int size = mJoinGroups.size();
		for (int i=0;i<size;i++) {
			final TGroup group = mJoinGroups.get(i);
			RelativeLayout item = (RelativeLayout) mInflater.inflate(R.layout.recommend_group_item, null);
			ImageView image = (ImageView) item.findViewById(R.id.recommend_group_item_image);
			TextView name = (TextView) item.findViewById(R.id.recommend_group_item_name);
			TextView count = (TextView) item.findViewById(R.id.recommend_group_item_member_count);
			ImageView addIcon = (ImageView) item.findViewById(R.id.recommend_group_item_add_icon);
			// The avatar URL gets a 20 by 20 crop suffix, with the group logo drawable as the
			// fallback image.
			HttpManager.getInstance().loadEditAvatar(image, group.imgIdxName+ CommonUtil.buildCropUrl(20, 20), R.drawable.group_logo);
			name.setText(group.name);
			// The member count is wrapped in parentheses, so a memberCn of 12 reads (12).
			count.setText("(" + group.memberCn + ")");
			// The on icon marks the group that is already current; all others show off.
			if (BaseApplication.mCurrentGroup != null && group.groupId.equals(BaseApplication.mCurrentGroup.groupId)) {
				addIcon.setImageResource(R.drawable.group_official_on);
			} else {
				addIcon.setImageResource(R.drawable.group_official_off);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopUp.dismiss();
					BaseApplication.changeGroupAction(group);
				}
			});
			layout.setId(i + 1);
			RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(item, layoutLp);
		}
	}
	
	/**
	 * 改变选项卡的样式
	 * 
	 * @param tag
	 *            要选中的选项卡下标
	 */
	public void changeTabBg(int tag) {
		LogUtil.d("--changeTabBg=="+tag);
		// The previous tab is cleared only when one is recorded; each tab's first child carries
		// the selected state and its second child must be a TextView for the text color.
		if (mCurrentIndex != -1) {
			RelativeLayout lastTab = (RelativeLayout) mIndexTabLayout.getChildAt(mCurrentIndex);
			lastTab.getChildAt(0).setSelected(false);
			if(mCurrentIndex == 3)
			{
				((TextView)lastTab.getChildAt(1)).setTextColor(unSelectTabTextColor);
			}else {
				((TextView)lastTab.getChildAt(1)).setTextColor(unSelectTabTextColor);
			}
			
		}
		
		// For example, moving from 0 to 2 clears child 0, selects child 2 and stores 2; an index
		// past the last child leaves currentTab null and fails here.
		RelativeLayout currentTab = (RelativeLayout) mIndexTabLayout.getChildAt(tag);
		currentTab.getChildAt(0).setSelected(true);
		((TextView)currentTab.getChildAt(1)).setTextColor(selectTabTextColor);
		mCurrentIndex = tag;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The top of the fragment stack decides what back does; with nothing stacked, the
			// double-press exit applies.
			if (mFragmentStack.size() > 0) {
				if (mFragmentStack.get(mFragmentStack.size()-1) instanceof RegistSuccessFragment) {
					// The registration success screen cannot be left with back; a toast is shown
					// and the fragment stays.
					BaseApplication.showToast(R.string.regist_success_nick_reqired);
				}else if(mFragmentStack.get(mFragmentStack.size()-1) instanceof CommunityDetailFragment){
					CommunityDetailFragment fragment = (CommunityDetailFragment) mFragmentStack.get(mFragmentStack.size()-1);
					// On these detail screens the first back press only clears the open input box,
					// and a later press removes the fragment.
					if (fragment.isShowInput()){
						fragment.clear();
					}else{
						remove(mRootId, mFragmentStack.get(mFragmentStack.size()-1));
					}
				}else if(mFragmentStack.get(mFragmentStack.size()-1) instanceof OfficialCommunityDetailFragment){
					OfficialCommunityDetailFragment fragment = (OfficialCommunityDetailFragment) mFragmentStack.get(mFragmentStack.size()-1);
					if (fragment.isShowInput()){
						fragment.clear();
					}else{
						remove(mRootId, mFragmentStack.get(mFragmentStack.size()-1));
					}
					
				} else {
					remove(mRootId, mFragmentStack.get(mFragmentStack.size()-1));
				}
			} else {
				exitByDoubleClick();
			}
		}

		return false;
	}

	@Override
	public void initArgs() {
		// Reads the extras written by the show methods, with defaults when absent: not a new user,
		// found tab, not a launch.
		mIsNewUser = getIntent().getBooleanExtra("is_new_user", false);
		mTabIndex = getIntent().getIntExtra("tab_index", INDEX_TAB_FOUND);
		mIsLaunch = getIntent().getBooleanExtra("is_launch", false);
		mShowMessage = getIntent().getBooleanExtra("show_message", false);
	}

	@Override
	public void clear() {
		// Forgets the tab fragment and the fragment stack, and empties the shared HTTP cookie
		// store.
		mTabCurrentFragment = null;
		mFragmentStack.clear();
		HttpManager.mCookiStore.clear();
	}

	// ------------微信回调---------------

	@Override
	public void onReq(BaseReq req) {
		// Every request type falls to the default case, so WeChat requests cause no action here.
		switch (req.getType()) {
		default:
			break;
		}
		
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	private void getGroupProfile(String groupId) {

		BaseJsonHandler<GroupDetailResponse> response = new BaseJsonHandler<GroupDetailResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, GroupDetailResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);

				if (CommonUtil.responseSuccess(response)) {
					if (response.data != null) {
						// Success with data makes the returned group current through
						// BaseApplication.changeGroupAction.
						BaseApplication.changeGroupAction(response.data);
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					GroupDetailResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			protected GroupDetailResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return new Gson().fromJson(rawJsonData,
						GroupDetailResponse.class);
			}

		};

		// Null or empty ids ask for the official group; any other id asks for that group's
		// details.
		if (TextUtils.isEmpty(groupId)) {
			HttpManager.getInstance().officialGroup(BaseApplication.mUserNo, response);
		} else {
			HttpManager.getInstance().getGroupDetail(BaseApplication.mUserNo, groupId, response);
		}
	}

	/**
	 * 快速点两下退出程序
	 */
	private void exitByDoubleClick(){
		// First press sets the flag, shows a toast and starts a Timer that clears the flag after
		// 2000 ms on the timer's thread; a press while the flag is set finishes the activity.
		// Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s only show the toast again.
		if (isExit == false) {
			isExit = true;
			// 准备退出
			BaseApplication.showToast(R.string.show_exit_desc);
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000);
		} else {
			finish();
		}
	}
	
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(tempMode);//设置定位模式

		// Asks for results in bd09ll coordinates instead of the gcj02 default.
		tempcoor = "bd09ll";
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度，默认值gcj02

		int span=50000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为50000ms

		// Requests address data along with each location.
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
	}
	
	// EventBus delivers posts of any type here on the main thread; unread community messages
	// refresh the badge, a group message event closes an open popup, and a tab change only acts
	// for the community tab.
	public void onEventMainThread(Object object) {
		if (object instanceof CommunityMessage) {
			pushAction();
		}else if (object instanceof GroupMessageEvent) {
			if (mPopUp != null && mPopUp.isShowing()){
				mPopUp.dismiss();
			}
		} else if (object instanceof TabChangeEvent) {
			TabChangeEvent event = (TabChangeEvent) object;
			if (event.index == INDEX_TAB_COMMUNITY) {
				gotoCommunity();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the application's location client before leaving the event bus and finishing
		// teardown.
		mLocationClient.stop();
		
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or no match shows a not-found toast; a clean result returns with no
		// further action.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			// Joins the suggested cities with a comma after each, so cities A and B give the
			// prefix, then A,B, then the suffix.
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Any error code shows the not-found toast; otherwise the place name and address are
		// toasted as name: address.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// Returns early when there are no suggestions; when there are, the method still does
		// nothing.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
	}
	
	// Static nested tasks hold no reference to the activity; this one runs the city data setup on
	// a background thread.
	private static class InitCityTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			CityManager.getInstance().initCityData();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			
		}
	}

	private static class InitDictionaryTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// checkLogin runs before the dictionary setup on the same background thread, and its
			// result is not used.
			BaseApplication.checkLogin();
			DictionaryManager.getInstance().initDictionaryData();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}
}
