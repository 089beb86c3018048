/*
 * Launch screen: it starts analytics and push and requests the official group when none is set.
 * After 1.5 seconds it opens either the first-run guide or IndexActivity, finishing itself in both
 * cases.
 */
package com.minobex.landabex.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.minobex.landabex.R;
import com.minobex.landabex.manager.GroupManager;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.response.GroupDetailResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.apache.http.Header;

@EActivity(R.layout.splash)
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // umeng
        MobclickAgent.updateOnlineConfig(BaseApplication.mContext);
        // Automatic activity duration tracking is switched off.
        MobclickAgent.openActivityDurationTrack(false);

        // 第三方推送初始化
        PushManager.getInstance().initialize(this.getApplicationContext());
        
        
        //登陆逻辑
        BaseApplication.checkLogin();
        // The group request runs alongside the 1500 ms delay; navigation does not wait for its
        // reply.
        if(!BaseApplication.checkGroup()){
        	officialGroup();
        }
        
    }

    @Override
    public void initArgs() {

    }

    @Override
    public void clear() {

    }

    @AfterViews
    public void gotoMain() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // GuideActivity clears this flag while it builds its pages.
                if (SharedPreferencesUtil.isFirstOpen()) {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity_.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                } else {
                    IndexActivity.show(false, true);
                    SplashActivity.this.finish();
                }

            }
        }, 1500);
    }

	/**
	 * On success the returned group is marked selected (isSelect=1), tied to mUserNo, made
	 * current, and written to GroupManager after its TGroup entries are cleared. A failure status
	 * shows the server message; a success with null data changes nothing.
	 */
	public void officialGroup() {
		BaseJsonHandler<GroupDetailResponse> response= new BaseJsonHandler<GroupDetailResponse>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, GroupDetailResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (response.data != null) {
						response.data.isSelect=1;
						response.data.userNo=BaseApplication.mUserNo;
						BaseApplication.mCurrentGroup = response.data;
						GroupManager.getInstance().clear(TGroup.class);
						GroupManager.getInstance().insert(response.data);
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
			}
			@Override
			protected GroupDetailResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return new Gson().fromJson(rawJsonData, GroupDetailResponse.class);
			}
		};
		HttpManager.getInstance().officialGroup(BaseApplication.mUserNo,response);
	}

}
