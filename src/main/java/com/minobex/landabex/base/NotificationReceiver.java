/*
 * Handles taps on push notifications by reading the message fields from the "bundle" extra and
 * posting a GroupMessageEvent. When the app is in the foreground, it opens the matching detail
 * page inside the top activity's root container or changes the current group, then records an
 * analytics event named by tabName. When the app is in the background, the whole bundle goes to
 * IndexActivity.messageShow instead. getGroupProfile requests either the official group or one
 * group's details and makes the result the current group.
 */
package com.minobex.landabex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.minobex.landabex.R;
import com.minobex.landabex.active.ActiveDetailFragment;
import com.minobex.landabex.active.NewsDetailFragment;
import com.minobex.landabex.event.GroupMessageEvent;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.response.GroupDetailResponse;
import com.minobex.landabex.profile.MessageDetailFragment;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.weike.LibraryDetailFragment;
import com.minobex.landabex.weike.WeikeDetailPlayerFragment;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // These keys match the ones PushGetuiReceiver puts into the notification extras, including
        // the spelling "biss_type".
        Bundle bundle = intent.getBundleExtra("bundle");
        // Missing ids default to -1. A bussType of -1 matches no case, so nothing opens and
        // tabName stays empty.
        int assoId = bundle.getInt("asso_id", -1);
        String url = bundle.getString("url");
        int bussType = bundle.getInt("biss_type", -1);
        String groupId = bundle.getString("group_id");
        String groupName = bundle.getString("group_name");
        LogUtil.d("-- onReceiver getui push message initArgs assoId==" + assoId + "--bussType==" + bussType);
        String tabName = "";


        // Posted for every tap, before the foreground check.
        EventBus.getDefault().post(new GroupMessageEvent());

        // Each detail page is added to the top activity's mRootId, which requires that activity to
        // be a BaseActivity.
        if (CommonUtil.isRunningForeground(BaseApplication.mContext)) {
            switch (bussType) {
                case 0:// 活动
                    tabName = BaseApplication.getResString(R.string.active_list_title);
                    ActiveDetailFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, assoId, -1, groupId);
                    break;
                case 1:// 微课
                    tabName = BaseApplication.getResString(R.string.weike_list_title);
                    WeikeDetailPlayerFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, assoId, -1, groupId);
                    break;
                case 2:// 通知
                    tabName = BaseApplication.getResString(R.string.message_list_title);
                    MessageDetailFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, assoId, 0, url, null);
                    break;
                // Makes the group named in the push the current group; no page is opened.
                case 6:// 同意进入群组
                    tabName = "同意进入群组";
                    BaseApplication.changeGroupAction(new TGroup(groupId, groupName));
                    break;
                case 8:// 移出群组
                    tabName = "移出群组";
                    // If the user was removed from the group currently shown,
                    // getGroupProfile(null) takes the official-group branch and switches to that
                    // group. If the user was removed from another group, the message detail is
                    // shown as for a notice.
                    if (BaseApplication.mCurrentGroup != null && groupId != null && groupId.equals(BaseApplication.mCurrentGroup.groupId)) {
                        getGroupProfile(null);
                    } else {
                        MessageDetailFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, assoId, 0, url, null);
                    }
                    break;
                case 11:// 管理员消息
                    tabName = BaseApplication.getResString(R.string.message_admin_title);
                    MessageDetailFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, assoId, 0, url, null);
                    break;
                case 12:// 资讯
                    tabName = BaseApplication.getResString(R.string.news_list_title);
                    NewsDetailFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, assoId, -1, groupId);
                    break;
                case 13:// 图书馆
                    tabName = BaseApplication.getResString(R.string.found_library);
                    LibraryDetailFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, assoId, -1, groupId);
                    break;
            }
            // Sent for every foreground tap; unmatched types log an empty tabName.
            CommonUtil.umengEvent("push_message", "类型", tabName);
        } else {
            // In the background, display is left to IndexActivity with the unchanged bundle.
            IndexActivity.messageShow(context, bundle);
        }

    }

    /**
     * An empty or null groupId requests the official group; otherwise the details of that group
     * are requested. Either way, a successful reply with data becomes the current group through
     * changeGroupAction.
     */
    private void getGroupProfile(String groupId) {
        BaseJsonHandler<GroupDetailResponse> response = new BaseJsonHandler<GroupDetailResponse>() {
            // Overrides the base onStart with an empty body, so this request does not log its
            // start.
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GroupDetailResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // A server-reported failure shows its error message; a success with null data
                // changes nothing.
                if (CommonUtil.responseSuccess(response)) {
                    if (response.data != null) {
                        BaseApplication.changeGroupAction(response.data);
                    }
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GroupDetailResponse errorResponse) {
                // The super call shows the generic request-error toast.
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

            }

            @Override
            protected GroupDetailResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Success and failure bodies are parsed the same way; isFailure is not consulted.
                return new Gson().fromJson(rawJsonData, GroupDetailResponse.class);
            }
        };
        if (TextUtils.isEmpty(groupId)) {
            HttpManager.getInstance().officialGroup(BaseApplication.mUserNo, response);
        } else {
            HttpManager.getInstance().getGroupDetail(BaseApplication.mUserNo, groupId, response);
        }
    }

    /**
     * Base for the response handlers here: success does nothing, transport failures show a generic
     * error toast, and onStart logs the handler.
     */
    public abstract class BaseJsonHandler<T> extends BaseJsonHttpResponseHandler<T> {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
            BaseApplication.showToast("数据请求异常");
        }

        @Override
        public void onStart() {
            super.onStart();
            LogUtil.d("onStart showloading::" + this);

        }
    }
}
