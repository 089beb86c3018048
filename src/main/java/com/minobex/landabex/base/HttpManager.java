/*
 * Sends every server call the app makes through one shared instance. Each public method fills a
 * request object or a few name/value pairs, and post merges them into one JSON body for the
 * endpoint named after the method. Replies and failures both reach the caller's
 * ResponseHandlerInterface. Several list and create calls add the group chosen in BaseApplication,
 * and several others add this device's id or the platform code. Calling initHttpInfo before the
 * first request sets the timeout and the persistent cookie store. Image display, download and
 * cache clearing go through the shared ImageLoader, which is set up on its first use.
 */
package com.minobex.landabex.base;

import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.landabex.mode.Address;
import com.minobex.landabex.mode.DicMap;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.mode.request.ActiveApplyParams;
import com.minobex.landabex.mode.request.ActiveDetailParams;
import com.minobex.landabex.mode.request.CepingCommonParams;
import com.minobex.landabex.mode.request.CepingListCommonParams;
import com.minobex.landabex.mode.request.ChartListParams;
import com.minobex.landabex.mode.request.CommentListParams;
import com.minobex.landabex.mode.request.CommonListParams;
import com.minobex.landabex.mode.request.CommunityDetailParams;
import com.minobex.landabex.mode.request.CommunityListParams;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.request.CreateCommentParams;
import com.minobex.landabex.mode.request.CreateCommunityParams;
import com.minobex.landabex.mode.request.DeleteCommentParams;
import com.minobex.landabex.mode.request.DeleteComnunityParams;
import com.minobex.landabex.mode.request.ExamListParams;
import com.minobex.landabex.mode.request.FeedbackParams;
import com.minobex.landabex.mode.request.GroupProfileParams;
import com.minobex.landabex.mode.request.GroupSelectParams;
import com.minobex.landabex.mode.request.GroupTagListParams;
import com.minobex.landabex.mode.request.InformationDetailParams;
import com.minobex.landabex.mode.request.LibraryDetailParams;
import com.minobex.landabex.mode.request.LoveActionParams;
import com.minobex.landabex.mode.request.MessageListParams;
import com.minobex.landabex.mode.request.MessageReadParams;
import com.minobex.landabex.mode.request.MyCommunityListParams;
import com.minobex.landabex.mode.request.OfficialCommunityListParams;
import com.minobex.landabex.mode.request.PopwindowslistParams;
import com.minobex.landabex.mode.request.PraiseListParams;
import com.minobex.landabex.mode.request.PushBindParams;
import com.minobex.landabex.mode.request.QuerySchoolParams;
import com.minobex.landabex.mode.request.RegistParams;
import com.minobex.landabex.mode.request.SchoolListParams;
import com.minobex.landabex.mode.request.SchoolUpdateParams;
import com.minobex.landabex.mode.request.UpdateUserDicParams;
import com.minobex.landabex.mode.request.UpdateUserIntegerParams;
import com.minobex.landabex.mode.request.UpdateUserStringParams;
import com.minobex.landabex.mode.request.UserNoParams;
import com.minobex.landabex.mode.request.ViewActionParams;
import com.minobex.landabex.mode.request.WeikeDetailParams;
import com.minobex.landabex.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * The app's API client. Every call POSTs its arguments as JSON to sBaseUrl + "/api/" + the method
 * name and hands the reply to the caller's handler; images come from sBaseUrl + "/img/" + name.
 */
public class HttpManager {
    /**
     * The base for API and image addresses alike. It is public and mutable, so a new value applies
     * to every request and image address built after the change.
     */
    public static String sBaseUrl = "http://127.0.0.1:8080";
    /**
     * Set by initHttpInfo and null before that.
     */
    public static PersistentCookieStore mCookiStore;

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /**
     * In milliseconds, as setTimeout takes it: 15 seconds.
     */
    private static final int TIMEOUT = 15000;
    /** Platform code of this client (Android) for the mediaSource fields. */
    private static final int MEDIA_SOURCE = 1;

    /**
     * Created lazily by getInstance, which is synchronized so that two threads can't each build a
     * client.
     */
    private static HttpManager sInstance;
    /**
     * One client for every call, so the timeout and the cookie store set in initHttpInfo apply to
     * all requests.
     */
    private final AsyncHttpClient mClient = new AsyncHttpClient();
    private final Gson mGson = new Gson();

    /**
     * Callback for downLoadImage. loadError always gets the same fixed message, not the cause of
     * the failure.
     */
    public interface LoadImageViewResponse {
        void loadFinish(Bitmap bitmap);

        void loadError(String msg);
    }

    public static synchronized HttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpManager();
        }
        return sInstance;
    }

    /**
     * Reads BaseApplication.mContext, so it has to run after that is set.
     */
    public void initHttpInfo() {
        mClient.setTimeout(TIMEOUT);
        // The store keeps cookies in the app's preferences, so a server session set by login
        // outlives an app restart.
        mCookiStore = new PersistentCookieStore(BaseApplication.mContext);
        mClient.setCookieStore(mCookiStore);
    }

    /** POSTs params (may be null) as JSON, with the name/value pairs in fields added to it. */
    private void post(String api, Object params, ResponseHandlerInterface handler, Object... fields) {
        // Gson turns the request object's fields into the body's keys. With null params the body
        // starts empty, so login and the other pair-only calls send just their pairs.
        JsonObject json = params == null ? new JsonObject() : mGson.toJsonTree(params).getAsJsonObject();
        // fields alternate name and value: ("mobile", m, "type", 2) adds mobile, then type. A
        // trailing name with no value is skipped by the i + 1 bound, and a name that params
        // already set is replaced by the later add.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            json.add((String) fields[i], mGson.toJsonTree(fields[i + 1]));
        }
        // A default Gson doesn't serialize nulls, so null fields and null pair values, such as a
        // missing group id, are left out of the body instead of being sent as null.
        String body = mGson.toJson(json);
        LogUtil.d("--http " + api);
        try {
            // The entity holds the UTF-8 bytes with the JSON content type, which is also passed to
            // post as the request's type.
            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType(JSON_TYPE);
            mClient.post(BaseApplication.mContext, sBaseUrl + "/api/" + api, entity, JSON_TYPE, handler);
        } catch (Exception e) {
            // A failure to build the request reaches the same handler as a network failure, with
            // status 0 and no headers or body. Callers therefore need only one failure path.
            handler.sendFailureMessage(0, null, null, e);
        }
    }

    /** The group the user has chosen (the feed and the found lists are that group's), or null. */
    private static String currentGroupId() {
        // Read at call time, so a list fetched right after switching groups already uses the new
        // group.
        return BaseApplication.mCurrentGroup == null ? null : BaseApplication.mCurrentGroup.groupId;
    }

    /**
     * The device's ANDROID_ID. regist, getMessageList and viewAction send it as equipId.
     */
    private static String equipId() {
        return Settings.Secure.getString(BaseApplication.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Fills the paging fields shared by list requests and returns the object it was given. That
     * lets callers such as getMessageList cast the result back to their own subclass. start and
     * limit are sent as given.
     */
    private static CommonListParams listParams(CommonListParams p, String userNo, int start, int limit, String word, List<Conds> conds) {
        p.userNo = userNo;
        p.start = start;
        p.limit = limit;
        p.word = word;
        p.conds = conds;
        return p;
    }

    /**
     * Builds an exam statistics request from the exam's ksid, schoolid and njid. Calls that are
     * not per class pass bjid -1, and teid is set only when given, so null leaves the request
     * object's own value.
     */
    private static CepingCommonParams ceping(Exam exam, int bjid, String teid) {
        CepingCommonParams p = new CepingCommonParams();
        p.ksid = exam.ksid;
        p.schoolid = exam.schoolid;
        p.njid = exam.njid;
        p.bjid = bjid;
        if (teid != null) p.teid = teid;
        return p;
    }

    /**
     * Like ceping, but for the list-shaped statistics. It sets no teacher and takes stlx, the
     * question type from CONSTANT, which may be null.
     */
    private static CepingListCommonParams cepingList(Exam exam, int bjid, String stlx) {
        CepingListCommonParams p = new CepingListCommonParams();
        p.ksid = exam.ksid;
        p.schoolid = exam.schoolid;
        p.njid = exam.njid;
        p.bjid = bjid;
        p.stlx = stlx;
        return p;
    }

    // ---------------- user ----------------

    public void login(String loginName, String password, ResponseHandlerInterface handler) {
        // Sent as bare pairs with no request object.
        post("login", null, handler, "loginName", loginName, "password", password);
    }

    public void thirdLogin(int source, String sourceId, String nick, int sex, String url, ResponseHandlerInterface handler) {
        post("thirdLogin", null, handler, "source", source, "sourceId", sourceId, "nick", nick, "sex", sex, "url", url);
    }

    public void getValidateNo(String mobile, int type, ResponseHandlerInterface handler) {
        post("getValidateNo", null, handler, "mobile", mobile, "type", type);
    }

    public void regist(String mobile, String password, String validateNo, String smsId, ResponseHandlerInterface handler) {
        // Besides the form fields, registration sends the platform code and the device id.
        RegistParams p = new RegistParams();
        p.setMobile(mobile);
        p.setPassword(password);
        p.setValidateNo(validateNo);
        p.smsId = smsId;
        p.setMediaSource(MEDIA_SOURCE);
        p.setEquipId(equipId());
        post("regist", p, handler);
    }

    public void resetPasswordValidate(String mobile, String validateNo, String smsId, ResponseHandlerInterface handler) {
        post("resetPasswordValidate", null, handler, "mobile", mobile, "validateNo", validateNo, "smsId", smsId);
    }

    public void resetPassword(String mobile, String validateNo, String password, String smsId, ResponseHandlerInterface handler) {
        post("resetPassword", null, handler, "mobile", mobile, "validateNo", validateNo, "password", password, "smsId", smsId);
    }

    public void bindMobile(String mobile, String validateNo, int type, String smsId, String password, ResponseHandlerInterface handler) {
        post("bindMobile", null, handler, "mobile", mobile, "validateNo", validateNo, "type", type, "smsId", smsId, "password", password);
    }

    public void modifyPassword(String userNo, String oldPassword, String newPassword, ResponseHandlerInterface handler) {
        post("modifyPassword", null, handler, "userNo", userNo, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    /** Binding sends this device's push ids; unbinding sends them empty. */
    public void bindPush(boolean isBind, ResponseHandlerInterface handler) {
        // The user and the push ids are read from BaseApplication, not taken as arguments, so the
        // call reflects whatever those fields hold at the moment.
        PushBindParams p = new PushBindParams();
        p.userNo = BaseApplication.mUserNo;
        p.mediaSource = MEDIA_SOURCE;
        p.tsUserId = isBind ? BaseApplication.mPushUserId : "";
        p.tsChannelId = isBind ? BaseApplication.mPushChannelId : "";
        post("bindPush", p, handler);
    }

    public void getUserInfo(String userNo, ResponseHandlerInterface handler) {
        UserNoParams p = new UserNoParams();
        p.setUserNo(userNo);
        post("getUserInfo", p, handler);
    }

    /** type says how value is sent: CONSTANT.UPDATE_TYPE_STRING, _INT or _DIC (a dictionary key). */
    public void updateUserInfo(String userNo, String key, String value, int type, ResponseHandlerInterface handler) {
        // value always arrives as text. For _INT and _DIC it is parsed, so a non-numeric value
        // throws NumberFormatException before anything is sent. Any type other than these two goes
        // out as a string.
        if (type == CONSTANT.UPDATE_TYPE_INT) {
            UpdateUserIntegerParams p = new UpdateUserIntegerParams();
            p.userNo = userNo;
            p.key = key;
            p.value = Integer.parseInt(value);
            post("updateUserInfo", p, handler);
        } else if (type == CONSTANT.UPDATE_TYPE_DIC) {
            UpdateUserDicParams p = new UpdateUserDicParams();
            p.userNo = userNo;
            p.key = key;
            // A dictionary value is sent by key alone, with no name.
            p.value = new DicMap(Integer.parseInt(value), null);
            post("updateUserInfo", p, handler);
        } else {
            UpdateUserStringParams p = new UpdateUserStringParams();
            p.userNo = userNo;
            p.key = key;
            p.value = value;
            post("updateUserInfo", p, handler);
        }
    }

    /** Sends only the parts given: a null province or city is left out. */
    public void updateAddressSchool(String userNo, DicMap province, DicMap city, DicMap county, String schoolCode,
            String schoolName, ResponseHandlerInterface handler) {
        // names and values run in parallel, and a pair is kept only when its value is non-null.
        // With city null, key becomes [province, county, school], with the values in the same
        // order.
        String[] names = {"province", "city", "county", "school"};
        // The school entry is always built, so schoolCode must be a number string; a null or
        // non-numeric code throws here, before anything is filtered or sent.
        Object[] values = {province, city, county, new DicMap(Integer.parseInt(schoolCode), schoolName)};
        List<String> keys = new ArrayList<String>();
        List<Object> vals = new ArrayList<Object>();
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                keys.add(names[i]);
                vals.add(values[i]);
            }
        }
        SchoolUpdateParams p = new SchoolUpdateParams();
        p.userNo = userNo;
        p.key = keys.toArray(new String[keys.size()]);
        p.value = vals.toArray();
        post("updateAddressSchool", p, handler);
    }

    public void querySchool(String userNo, int areaCode, int type, ResponseHandlerInterface handler) {
        QuerySchoolParams p = new QuerySchoolParams();
        p.userNo = userNo;
        p.areaCode = areaCode;
        p.type = type;
        post("querySchool", p, handler);
    }

    public void feedback(String userNo, int type, String content, String contact, ResponseHandlerInterface handler) {
        FeedbackParams p = new FeedbackParams();
        p.userNo = userNo;
        p.type = type;
        p.content = content;
        p.contact = contact;
        post("feedback", p, handler);
    }

    public void getMessageList(String userNo, int start, int limit, String word, List<Conds> conds, ResponseHandlerInterface handler) {
        // The cast holds because listParams returns the same MessageListParams it was given. The
        // device id is added on top of the paging fields.
        MessageListParams p = (MessageListParams) listParams(new MessageListParams(), userNo, start, limit, word, conds);
        p.equipId = equipId();
        post("getMessageList", p, handler);
    }

    public void messageRead(String userNo, int sysMesId, String groupId, ResponseHandlerInterface handler) {
        MessageReadParams p = new MessageReadParams();
        p.userNo = userNo;
        // sysMesId and groupId go as extra pairs beside the request object's userNo.
        post("messageRead", p, handler, "sysMesId", sysMesId, "groupId", groupId);
    }

    // ---------------- group ----------------

    public void selectGroup(String userNo, ResponseHandlerInterface handler) {
        GroupSelectParams p = new GroupSelectParams();
        p.userNo = userNo;
        post("selectGroup", p, handler);
    }

    public void officialGroup(String userNo, ResponseHandlerInterface handler) {
        post("officialGroup", null, handler, "userNo", userNo);
    }

    public void getGroupDetail(String userNo, String groupId, ResponseHandlerInterface handler) {
        GroupProfileParams p = new GroupProfileParams();
        p.userNo = userNo;
        p.groupId = groupId;
        post("getGroupDetail", p, handler);
    }

    /** applyUser carries the applicant's province, city, name, mobile and email; null sends none. */
    public void groupApply(String userNo, String groupId, User applyUser, String remark, ResponseHandlerInterface handler) {
        GroupProfileParams p = new GroupProfileParams();
        p.userNo = userNo;
        p.groupId = groupId;
        if (applyUser != null) {
            // A missing province or city goes out as key -1. remark is passed only through
            // bindApplyInfo, so when applyUser is null the remark is not sent either.
            p.bindApplyInfo(applyUser.province == null ? -1 : applyUser.province.key,
                    applyUser.city == null ? -1 : applyUser.city.key,
                    applyUser.userName, applyUser.mobile, applyUser.email, remark);
        }
        post("groupApply", p, handler);
    }

    public void groupExit(String userNo, String groupId, String interVer, ResponseHandlerInterface handler) {
        GroupProfileParams p = new GroupProfileParams();
        p.userNo = userNo;
        p.groupId = groupId;
        p.interVer = interVer;
        post("groupExit", p, handler);
    }

    public void getGroupList(String userNo, int start, int limit, String word, List<Conds> conds, ResponseHandlerInterface handler) {
        post("getGroupList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
    }

    public void getJoinList(String userNo, int start, int limit, String word, List<Conds> conds, ResponseHandlerInterface handler) {
        post("getJoinList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
    }

    public void getGroupTagList(String userNo, ResponseHandlerInterface handler) {
        GroupTagListParams p = new GroupTagListParams();
        p.userNo = userNo;
        post("getGroupTagList", p, handler);
    }

    public void getGroupMemberList(String userNo, String groupId, int start, int limit, String word, List<Conds> conds,
            ResponseHandlerInterface handler) {
        // groupId is added as an extra pair on top of the shared paging fields.
        post("getGroupMemberList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler,
                "groupId", groupId);
    }

    // ---------------- community ----------------

    public void getCommunityList(String userNo, int start, int limit, String word, List<Conds> conds, int isTop,
            ResponseHandlerInterface handler) {
        CommunityListParams p = new CommunityListParams();
        p.userNo = userNo;
        p.start = start;
        p.limit = limit;
        p.word = word;
        p.conds = conds;
        p.isTop = isTop;
        // The group is always the one currently chosen in BaseApplication, whereas
        // getMyCommunityList and deleteCommunity take it as an argument.
        post("getCommunityList", p, handler, "groupId", currentGroupId());
    }

    public void getOfficialCommunityList(String userNo, int start, int limit, String word, List<Conds> conds,
            ResponseHandlerInterface handler) {
        OfficialCommunityListParams p = new OfficialCommunityListParams();
        p.userNo = userNo;
        p.start = start;
        p.limit = limit;
        p.word = word;
        p.conds = conds;
        post("getOfficialCommunityList", p, handler);
    }

    public void getMyCommunityList(String userNo, String toUserNo, String groupId, int start, int limit, String word,
            List<Conds> conds, boolean isUser, ResponseHandlerInterface handler) {
        MyCommunityListParams p = (MyCommunityListParams) listParams(new MyCommunityListParams(), userNo, start, limit, word, conds);
        p.toUserNo = toUserNo;
        // The flag is sent as 1 or 0.
        p.isUser = isUser ? 1 : 0;
        post("getMyCommunityList", p, handler, "groupId", groupId);
    }

    public void getCommunityMessageList(String userNo, int start, int limit, String word, List<Conds> conds,
            ResponseHandlerInterface handler) {
        post("getCommunityMessageList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
    }

    public void readCommunityMessage(String userNo, ResponseHandlerInterface handler) {
        post("readCommunityMessage", null, handler, "userNo", userNo);
    }

    public void createCommunity(String userNo, String content, int isAnous, Address address, String[] qnIds,
            ResponseHandlerInterface handler) {
        CreateCommunityParams p = new CreateCommunityParams();
        p.userNo = userNo;
        p.content = content;
        p.isAnous = isAnous;
        p.address = address;
        p.qnIds = qnIds;
        // Posts into the currently chosen group. content, isAnous, address and qnIds are sent as
        // given.
        post("createCommunity", p, handler, "groupId", currentGroupId());
    }

    public void deleteCommunity(String userNo, int tcId, String groupId, ResponseHandlerInterface handler) {
        DeleteComnunityParams p = new DeleteComnunityParams();
        p.userNo = userNo;
        p.tcId = tcId;
        post("deleteCommunity", p, handler, "groupId", groupId);
    }

    public void getCommunityDetail(String userNo, int tcId, String interVer, ResponseHandlerInterface handler) {
        CommunityDetailParams p = new CommunityDetailParams();
        p.userNo = userNo;
        p.tcId = tcId;
        p.interVer = interVer;
        post("getCommunityDetail", p, handler);
    }

    public void getCommentList(String userNo, String word, List<Conds> conds, int start, int limit, int tcId,
            ResponseHandlerInterface handler) {
        CommentListParams p = (CommentListParams) listParams(new CommentListParams(), userNo, start, limit, word, conds);
        p.tcId = tcId;
        post("getCommentList", p, handler);
    }

    /** toUserNo and tcComId name the comment replied to; null and 0 for a plain comment. */
    public void createComment(String userNo, int tcId, String content, String toUserNo, int tcComId,
            ResponseHandlerInterface handler) {
        CreateCommentParams p = new CreateCommentParams();
        p.userNo = userNo;
        p.tcId = tcId;
        p.content = content;
        p.toUserNo = toUserNo;
        p.tcComId = tcComId;
        // A plain comment sends toUserNo null, which is dropped from the body, and tcComId 0.
        post("createComment", p, handler);
    }

    public void deleteComment(String userNo, int tcComId, ResponseHandlerInterface handler) {
        DeleteCommentParams p = new DeleteCommentParams();
        p.userNo = userNo;
        p.tcComId = tcComId;
        post("deleteComment", p, handler);
    }

    public void getPraiseList(String userNo, int tcId, int start, int limit, String word, List<Conds> conds,
            ResponseHandlerInterface handler) {
        PraiseListParams p = new PraiseListParams();
        p.userNo = userNo;
        p.tcId = tcId;
        p.start = start;
        p.limit = limit;
        p.word = word;
        p.conds = conds;
        post("getPraiseList", p, handler);
    }

    // ---------------- actions on items ----------------

    public void loveAction(String userNo, int assoType, int assoId, int isPraise, String groupId, ResponseHandlerInterface handler) {
        LoveActionParams p = new LoveActionParams();
        p.userNo = userNo;
        p.mediaSource = MEDIA_SOURCE;
        p.assoType = assoType;
        p.assoId = assoId;
        p.isPraise = isPraise;
        // isPraise follows CONSTANT: LOVE_ACTION (1) praises and UNLOVE_ACTION (0) withdraws. The
        // platform code and groupId go with it.
        post("loveAction", p, handler, "groupId", groupId);
    }

    public void viewAction(String userNo, int assoType, int assoId, String groupId, ResponseHandlerInterface handler) {
        ViewActionParams p = new ViewActionParams();
        p.userNo = userNo;
        // Views also carry the device id, which loveAction and playAction don't send.
        p.equipId = equipId();
        p.mediaSource = MEDIA_SOURCE;
        p.assoType = assoType;
        p.assoId = assoId;
        post("viewAction", p, handler, "groupId", groupId);
    }

    public void playAction(String userNo, int assoType, int assoId, String groupId, ResponseHandlerInterface handler) {
        // Sent as bare pairs; a null groupId is left out.
        post("playAction", null, handler, "userNo", userNo, "assoType", assoType, "assoId", assoId, "groupId", groupId);
    }

    // ---------------- active, news, library, weike ----------------

    public void getActiveList(String userNo, int start, int limit, List<Integer> orgIds, List<Conds> conds, int isAdt,
            ResponseHandlerInterface handler) {
        // This overload filters by orgIds and sends no search word. The other sends a word but no
        // orgIds. Both add isAdt and the chosen group.
        post("getActiveList", listParams(new CommonListParams(), userNo, start, limit, null, conds), handler,
                "orgIds", orgIds, "isAdt", isAdt, "groupId", currentGroupId());
    }

    public void getActiveList(String userNo, int start, int limit, String word, List<Conds> conds, int isAdt,
            ResponseHandlerInterface handler) {
        post("getActiveList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler, "isAdt", isAdt,
                "groupId", currentGroupId());
    }

    public void getActiveDetail(String userNo, int actId, ResponseHandlerInterface handler) {
        ActiveDetailParams p = new ActiveDetailParams();
        p.userNo = userNo;
        p.actId = actId;
        post("getActiveDetail", p, handler);
    }

    public void activeApply(String userNo, int actId, String userName, String mobile, String email, ResponseHandlerInterface handler) {
        ActiveApplyParams p = new ActiveApplyParams();
        p.userNo = userNo;
        p.actId = actId;
        p.userName = userName;
        p.mobile = mobile;
        p.email = email;
        post("activeApply", p, handler);
    }

    public void getNewsList(String userNo, int start, int limit, String word, List<Conds> conds, int isAdverts,
            ResponseHandlerInterface handler) {
        // Same shape as the other feed lists, with isAdverts in place of isAdt.
        post("getNewsList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler, "isAdverts", isAdverts,
                "groupId", currentGroupId());
    }

    public void getNewsDetail(String userNo, int newsId, ResponseHandlerInterface handler) {
        InformationDetailParams p = new InformationDetailParams();
        p.userNo = userNo;
        p.newsId = newsId;
        post("getNewsDetail", p, handler);
    }

    public void getLibraryList(String userNo, int start, int limit, String word, List<Conds> conds, int isAdt,
            ResponseHandlerInterface handler) {
        // Library and weike lists follow the active list: paging fields, isAdt and the chosen
        // group.
        post("getLibraryList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler, "isAdt", isAdt,
                "groupId", currentGroupId());
    }

    public void getLibraryDetail(String userNo, int docId, String groupId, ResponseHandlerInterface handler) {
        LibraryDetailParams p = new LibraryDetailParams();
        p.userNo = userNo;
        p.docId = docId;
        // The detail calls for library and weike take the group as an argument instead of reading
        // the chosen one.
        post("getLibraryDetail", p, handler, "groupId", groupId);
    }

    public void getWeikeList(String userNo, int start, int limit, String word, List<Conds> conds, int isAdt,
            ResponseHandlerInterface handler) {
        post("getWeikeList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler, "isAdt", isAdt,
                "groupId", currentGroupId());
    }

    public void getWeikeDetail(String userNo, int coseId, String groupId, ResponseHandlerInterface handler) {
        WeikeDetailParams p = new WeikeDetailParams();
        p.userNo = userNo;
        p.coseId = coseId;
        post("getWeikeDetail", p, handler, "groupId", groupId);
    }

    public void getpopwindowsList(String userNo, String modelName, String attrName, int key, ResponseHandlerInterface handler) {
        PopwindowslistParams p = new PopwindowslistParams();
        p.userNo = userNo;
        p.modelName = modelName;
        p.attrName = attrName;
        p.key = key;
        post("getpopwindowsList", p, handler);
    }

    // ---------------- CePing ----------------

    public void getExamList(String ksrqb, String ksrqe, String teid, String mobile, int start, int limit,
            ResponseHandlerInterface handler) {
        // Unlike the feed lists, this sends no user number, only the date fields, teacher and
        // mobile with paging.
        ExamListParams p = new ExamListParams();
        p.ksrqb = ksrqb;
        p.ksrqe = ksrqe;
        p.teid = teid;
        p.mobile = mobile;
        p.start = start;
        p.limit = limit;
        post("getExamList", p, handler);
    }

    public void getSchoolList(int start, int limit, ResponseHandlerInterface handler) {
        SchoolListParams p = new SchoolListParams();
        p.start = start;
        p.limit = limit;
        post("getSchoolList", p, handler);
    }

    public void getChartList(String userNo, String schId, String examId, int njId, int eType, ResponseHandlerInterface handler) {
        ChartListParams p = new ChartListParams();
        p.userNo = userNo;
        p.schId = schId;
        p.examId = examId;
        p.njId = njId;
        p.eType = eType;
        post("getChartList", p, handler);
    }

    /**
     * The per-class statistics calls all share one request built by ceping; only the endpoint
     * changes.
     */
    public void getClassAverageScoreTrend(Exam exam, int bjid, ResponseHandlerInterface handler) {
        post("getClassAverageScoreTrend", ceping(exam, bjid, null), handler);
    }

    public void getClassAverageScore(Exam exam, int bjid, ResponseHandlerInterface handler) {
        post("getClassAverageScore", ceping(exam, bjid, null), handler);
    }

    public void getClassRankRange(Exam exam, int bjid, ResponseHandlerInterface handler) {
        post("getClassRankRange", ceping(exam, bjid, null), handler);
    }

    public void getKnowledgeRescourse(Exam exam, ResponseHandlerInterface handler) {
        // Sent with bjid -1 and no teacher.
        post("getKnowledgeRescourse", ceping(exam, -1, null), handler);
    }

    public void getKnowledgeWrongStatic(Exam exam, int bjid, ResponseHandlerInterface handler) {
        post("getKnowledgeWrongStatic", ceping(exam, bjid, null), handler);
    }

    public void getStudentScoreRange(Exam exam, int bjid, ResponseHandlerInterface handler) {
        post("getStudentScoreRange", ceping(exam, bjid, null), handler);
    }

    public void getSubjectSummaryTarget(Exam exam, int bjid, ResponseHandlerInterface handler) {
        post("getSubjectSummaryTarget", ceping(exam, bjid, null), handler);
    }

    public void getSubjectWrongStatic(Exam exam, int bjid, ResponseHandlerInterface handler) {
        post("getSubjectWrongStatic", ceping(exam, bjid, null), handler);
    }

    public void getTeacherAverageScore(Exam exam, String teid, ResponseHandlerInterface handler) {
        // The teacher statistics calls send bjid -1 with the teacher's id.
        post("getTeacherAverageScore", ceping(exam, -1, teid), handler);
    }

    public void getTeacherKnowledgeWrong(Exam exam, String teid, ResponseHandlerInterface handler) {
        post("getTeacherKnowledgeWrong", ceping(exam, -1, teid), handler);
    }

    public void getBestKnowledge(Exam exam, String teid, ResponseHandlerInterface handler) {
        post("getBestKnowledge", ceping(exam, -1, teid), handler);
    }

    public void getWorstKnowledge(Exam exam, String teid, ResponseHandlerInterface handler) {
        post("getWorstKnowledge", ceping(exam, -1, teid), handler);
    }

    public void getStudentScore(Exam exam, int bjid, int start, int limit, ResponseHandlerInterface handler) {
        // stlx is null here, so it is left out of the body; start and limit page the results.
        CepingListCommonParams p = cepingList(exam, bjid, null);
        p.start = start;
        p.limit = limit;
        post("getStudentScore", p, handler);
    }

    public void getSubjectCollectRate(Exam exam, String stlx, int bjid, ResponseHandlerInterface handler) {
        post("getSubjectCollectRate", cepingList(exam, bjid, stlx), handler);
    }

    // ---------------- files and images ----------------

    public void fileUpload(String filePath, ResponseHandlerInterface handler) {
        // A multipart upload instead of JSON, so post is not used. The file goes under "file",
        // with the logged-in user number beside it.
        RequestParams params = new RequestParams();
        try {
            params.put("file", new File(filePath));
        } catch (FileNotFoundException e) {
            handler.sendFailureMessage(0, null, null, e);
            return;
        }
        params.put("userNo", BaseApplication.mUserNo);
        mClient.post(BaseApplication.mContext, sBaseUrl + "/api/fileUpload", params, handler);
    }

    /** The address of a stored image: a full http address stays as it is. */
    private static String buildImageUrl(String name) {
        // Empty names and full http or https addresses pass through unchanged, so callers can mix
        // stored names with absolute addresses. For example, "a.jpg" becomes sBaseUrl +
        // "/img/a.jpg".
        if (TextUtils.isEmpty(name) || name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        return sBaseUrl + "/img/" + name;
    }

    private ImageLoader imageLoader() {
        // ImageLoader is a process-wide singleton. It is configured here only on first use, with
        // memory and disk caching as the default for every display call that brings no options.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
            loader.init(new ImageLoaderConfiguration.Builder(BaseApplication.mContext)
                    .defaultDisplayImageOptions(options).build());
        }
        return loader;
    }

    public void loadCommonImage(ImageView imageView, String name) {
        imageLoader().displayImage(buildImageUrl(name), imageView);
    }

    public void loadCommonImage(ImageView imageView, String name, ImageLoadingListener listener) {
        imageLoader().displayImage(buildImageUrl(name), imageView, listener);
    }

    /** Shows defaultRes while loading and when the image is missing or fails. */
    public void loadEditAvatar(ImageView imageView, String name, int defaultRes) {
        // These options replace the loader's defaults for this call, so the memory and disk
        // caching is set again here.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(defaultRes)
                .showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
                .cacheInMemory(true).cacheOnDisc(true).build();
        imageLoader().displayImage(buildImageUrl(name), imageView, options);
    }

    public void downLoadImage(String name, final LoadImageViewResponse response) {
        imageLoader().loadImage(buildImageUrl(name), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load that carries no bitmap is reported as an error as well.
                if (loadedImage != null) {
                    response.loadFinish(loadedImage);
                } else {
                    response.loadError("图片下载失败");
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                response.loadError("图片下载失败");
            }
        });
    }

    /**
     * The loader is shared, so this empties the memory and disk caches for every image the app
     * shows through it, not only those loaded by this class.
     */
    public void clearImageCache() {
        imageLoader().clearMemoryCache();
        imageLoader().clearDiscCache();
    }
}
