/*
 * Shows a form for applying to join a group, prefilled from the current user, and sends the
 * application. add passes a container id and the GroupProfileFragment that opened it, and initArgs
 * reads them back; onCreate registers on EventBus and onDestroy unregisters. setView copies the
 * user's address, name, phone and email into the form and locks fields that already have values,
 * while onEventMainThread refills them after an info update or replaces province and city after an
 * address pick. Sending requires the four main fields, posts the application, and on a successful
 * reply updates the profile's group status, copies the entered values into the current user, posts
 * ChangeGroupEvent and goes back.
 */
package com.minobex.landabex.group;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.event.SelectAddressEvent;
import com.minobex.landabex.event.UpdateInfoEvent;
import com.minobex.landabex.login.BindMobileFragment;
import com.minobex.landabex.mode.DicMap;
import com.minobex.landabex.mode.Dictionary;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.mode.response.GroupDetailResponse;
import com.minobex.landabex.profile.SelectAddressFragment;
import com.minobex.landabex.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * add instantiates the generated GroupApplyValidateFragment_ subclass, which injects the annotated
 * views and then runs initView.
 */
@EFragment(R.layout.group_validate)
public class GroupApplyValidateFragment extends BaseFragment {

    private static final String TAG = "Group_apply_validate";
    /**
     * Container id used to add this fragment, to open the address and phone screens, and to go
     * back.
     */
    private int mFragmentId;
    /**
     * Screen whose group supplies the id sent with the application and whose status is updated
     * after a successful reply; it travels through the Bundle as Serializable.
     */
    private GroupProfileFragment profileFragment;
    /**
     * Address sent with the application; setView loads it from the current user and a city
     * selection event replaces it.
     */
    private DicMap province;
    private DicMap city;

    @ViewById(R.id.group_validate_title_back)
    ImageView mActionBack;
    @ViewById(R.id.group_validate_title_send)
    TextView mActionSend;
    @ViewById(R.id.group_validate_root)
    LinearLayout mLayoutRoot;
    @ViewById(R.id.group_validate_address)
    TextView mAddress;
    @ViewById(R.id.group_validate_name)
    EditText mName;
    @ViewById(R.id.group_validate_phone)
    TextView mPhone;
    @ViewById(R.id.group_validate_email)
    EditText mEmail;
    @ViewById(R.id.group_validate_remark)
    EditText mRemark;

    /**
     * Stores the arguments under the keys fragment_id and obj, which initArgs reads back, then
     * adds the fragment to the current activity, which must be a BaseActivity.
     */
    public static void add(int targrtFragmentId, GroupProfileFragment profileFragment) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", targrtFragmentId);
        args.putSerializable("obj", profileFragment);
        Fragment friendDetailFragment = Fragment.instantiate(BaseApplication.mContext,
                GroupApplyValidateFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(targrtFragmentId, friendDetailFragment, TAG);
    }

    /**
     * Stays true only while no layout root has been injected, so initView fills the form on the
     * first creation and not when the view is recreated.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Registering here and unregistering in onDestroy lets events arrive for the fragment's
        // whole lifetime, even while its view is detached.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A root already injected means the view is being recreated: it is removed from its old
        // parent and returned again, so text typed earlier survives.
        this.isFirstLoad = (null == this.mLayoutRoot);
        if (null != this.mLayoutRoot)
            ((ViewGroup) this.mLayoutRoot.getParent()).removeAllViews();
        return this.mLayoutRoot;
    }

    /**
     * EventBus delivers every posted type here on the main thread, but only two are handled. An
     * info update rereads the user and overwrites what was typed; a city selection shows both
     * names and replaces province and city, which validateAction then sends.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof UpdateInfoEvent) {
            setView();
        } else if (object instanceof SelectAddressEvent) {
            SelectAddressEvent addressEvents = (SelectAddressEvent) object;
            if (addressEvents != null && addressEvents.selectType.equals("city")) {
                mAddress.setText(addressEvents.firstCol.name + " " + addressEvents.secondCol.name);
                province = new DicMap(addressEvents.firstCol.code, addressEvents.firstCol.name);
                city = new DicMap(addressEvents.secondCol.code, addressEvents.secondCol.name);
            }
        }
    }

    @AfterViews
    public void initView() {
        // Setting a listener, even a null one, makes the root clickable, so touches on it are
        // consumed instead of reaching views behind this fragment.
        if (isFirstLoad) {
            mLayoutRoot.setOnClickListener(null);
            setView();
        }
    }

    /**
     * Builds the address from province, city and county texts joined by spaces, skipping empty
     * parts; for example P, C and D give "P C D". If all three are empty the address view keeps
     * its current text. province and city are reset to the user's values, which drops any earlier
     * pick.
     */
    private void setView() {
        province = BaseApplication.mCurrentUser.province;
        city = BaseApplication.mCurrentUser.city;
        StringBuffer sb = new StringBuffer();
        if (province != null && !TextUtils.isEmpty(province.text)) {
            sb.append(province.text);
        }
        if (city != null && !TextUtils.isEmpty(city.text)) {
            sb.append(" " + city.text);
        }
        if (BaseApplication.mCurrentUser.county != null && !TextUtils.isEmpty(BaseApplication.mCurrentUser.county.text)) {
            sb.append(" " + BaseApplication.mCurrentUser.county.text);
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            mAddress.setText(sb.toString());
        }
        // Values the user already has are filled in and made unfocusable so they cannot be edited
        // here; empty ones stay editable.
        if (!TextUtils.isEmpty(BaseApplication.mCurrentUser.userName)) {
            mName.setText(BaseApplication.mCurrentUser.userName);
            mName.setFocusable(false);
        }
        if (!TextUtils.isEmpty(BaseApplication.mCurrentUser.mobile)) {
            mPhone.setText(BaseApplication.mCurrentUser.mobile);
            mPhone.setFocusable(false);
        }
        if (!TextUtils.isEmpty(BaseApplication.mCurrentUser.email)) {
            mEmail.setText(BaseApplication.mCurrentUser.email);
            mEmail.setFocusable(false);
        }

    }

    @Click({ R.id.group_validate_title_back, R.id.group_validate_title_send, R.id.group_validate_address,
            R.id.group_validate_phone })
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.group_validate_title_back:
                backAction(mFragmentId);
                break;
            case R.id.group_validate_title_send:
                validateAction();
                break;
            // The address picker opens only while the user's province text is empty, seeded with
            // whichever of the user's province and city exist.
            case R.id.group_validate_address:
                if (BaseApplication.mCurrentUser.province == null || TextUtils.isEmpty(BaseApplication.mCurrentUser.province.text)) {
                    Dictionary provinces = null, cites = null;
                    if (BaseApplication.mCurrentUser.province != null) {
                        provinces = new Dictionary(BaseApplication.mCurrentUser.province.key, BaseApplication.mCurrentUser.province.text, "province");
                    }

                    if (BaseApplication.mCurrentUser.city != null) {
                        cites = new Dictionary(BaseApplication.mCurrentUser.city.key, BaseApplication.mCurrentUser.city.text, "city");
                    }
                    SelectAddressFragment.add(mFragmentId, provinces, cites);
                }
                break;
            case R.id.group_validate_phone:
                // An unbound phone opens the binding screen; a bound one only shows a toast.
                if (TextUtils.isEmpty(BaseApplication.mCurrentUser.mobile)) {
                    BindMobileFragment.add(mFragmentId);
                } else {
                    BaseApplication.showToast("手机号已绑定，不能修改");
                }
                break;
            default:
                break;
        }
        showSoftKeyBoard(mName, false);
    }

    /**
     * Writes the form values and the current province and city into u, or into a new User when u
     * is null; passing the current user updates that shared object in place.
     */
    private User bindValue(User u, String name, String phone, String email) {
        if (u == null) {
            u = new User();
        }
        u.province = (province);
        u.city = (city);
        u.userName = (name);
        u.mobile = (phone);
        u.email = (email);
        return u;
    }

    private void validateAction() {

        // mIsLoading blocks a second send while one is running; afterLoading clears it on success,
        // on failure and when the form check fails.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        String address = mAddress.getText().toString();
        final String name = mName.getText().toString();
        final String phone = mPhone.getText().toString();
        final String email = mEmail.getText().toString();
        String remark = mRemark.getText().toString();

        // Address, name, phone and email must all be non-empty; the remark may be empty and is
        // sent as typed.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(email)) {

            BaseListJsonHandler<GroupDetailResponse> response = new BaseListJsonHandler<GroupDetailResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                      GroupDetailResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // The profile changes only when the response reports success and carries data;
                    // otherwise its error message is shown and the form stays open.
                    if (CommonUtil.responseSuccess(response)) {
                        if (response.data != null) {
                            profileFragment.getmGroup().status = response.data.status;
                            profileFragment.changeStatus(profileFragment.getmGroup().status);
                            // Status key 1 additionally passes the group to changeGroupAction.
                            if (profileFragment.getmGroup().status.getKey() == 1) {
                                BaseApplication.changeGroupAction(profileFragment.getmGroup());
                            }
                            // The entered values reach the current user only after success, so a
                            // rejected application leaves the user unchanged.
                            bindValue(BaseApplication.mCurrentUser, name, phone, email);
                            EventBus.getDefault().post(new ChangeGroupEvent());
                            backAction(mFragmentId);
                        } else {
                            BaseApplication.showToast(response.getErrMsg());
                        }
                    } else {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                      GroupDetailResponse errorResponse) {
                    // A failure only clears the loading flag, leaving the form open for another
                    // try.
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    afterLoading();
                }

                @Override
                protected GroupDetailResponse parseResponse(String rawJsonData, boolean isFailure)
                        throws Throwable {
                    // Both success and failure bodies are parsed as GroupDetailResponse with
                    // mGson.
                    return mGson.fromJson(rawJsonData, GroupDetailResponse.class);
                }
            };

            // A fresh User carries the form values in the request, so the current user is not
            // changed before the server answers.
            HttpManager.getInstance().groupApply(BaseApplication.mUserNo, profileFragment.getmGroup().groupId,
                    bindValue(null, name, phone, email), remark, response);
        } else {
            BaseApplication.showToast(R.string.group_validate_tips);
            afterLoading();
        }
    }

    public void afterLoading() {
        mIsLoading = false;
    }

    @Override
    public void clear() {

    }

    @Override
    public void initArgs(Bundle args) {
        // Reads back the container id and profile screen that add stored.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            profileFragment = (GroupProfileFragment) args.getSerializable("obj");
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
