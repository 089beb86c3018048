/*
 * Shows a two-column school picker: the counties of a given city, read locally from CityManager,
 * and the schools of the selected county, fetched through HttpManager.querySchool. add creates the
 * fragment with a preselected city, county, school and level. initView builds the county list
 * once, starts the first school query and wires the tap callbacks. The school column fills
 * asynchronously when the response handler replaces schoolList and refreshes its adapter. Tapping
 * a school posts a SelectAddressEvent on the default EventBus and goes back.
 */
package com.minobex.landabex.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.landabex.R;
import com.minobex.landabex.active.DictionaryAdapter;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.SelectAddressEvent;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.manager.CityManager;
import com.minobex.landabex.mode.City;
import com.minobex.landabex.mode.Dictionary;
import com.minobex.landabex.mode.response.QueryAddressResponse;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.select_school)
public class SelectSchoolFragment extends NeedLoginFragment {
	static final String TAG = "select_school";
	@ViewById(R.id.select_school_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.select_school_county_list)
	ListView countyListView;
	@ViewById(R.id.select_school_list)
	ListView schoolListView;
	List<Dictionary> countyList;
	List<Dictionary> schoolList;
	DictionaryAdapter countyAdapter;
	DictionaryAdapter schoolAdapter;
	boolean mIsFirstLoad = true;
	LayoutInflater mInflater;
	Handler mHandler;
	Dictionary mSelectCity;
	Dictionary mSelectCounty;
	Dictionary mSelectSchool;
	Dictionary mSelectLevel;

	/**
	 * city must not be null, because buildCountyList reads its code. county, school and level may
	 * be null. All four are set directly on the instance, while only the container id travels in
	 * the bundle.
	 */
	public static void add(int container, Dictionary city, Dictionary county,
			Dictionary school, Dictionary level) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", container);
		Fragment f = Fragment.instantiate(BaseApplication.mContext,
				SelectSchoolFragment_.class.getName(), bundle);
		((SelectSchoolFragment) f).mSelectCity = city;
		((SelectSchoolFragment) f).mSelectCounty = county;
		((SelectSchoolFragment) f).mSelectSchool = school;
		((SelectSchoolFragment) f).mSelectLevel = level;
		((BaseActivity) BaseApplication.mCurrentActivity).add(container, f,
				SelectSchoolFragment.TAG);
	}

	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mHandler = new Handler();
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// The root is reused when it already exists, and detaching it from its previous parent
		// lets it be attached again.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}

		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			countyAdapter = new DictionaryAdapter();
			schoolAdapter = new DictionaryAdapter();
			countyListView.setAdapter(countyAdapter);
			schoolListView.setAdapter(schoolAdapter);
			// buildCountyList also settles mSelectCounty, so the first-row fallback below runs
			// only when no counties were returned.
			countyList = buildCountyList(mSelectCity);
			countyAdapter.setData(countyList);
			if (mSelectCounty != null) {
				querySchool(mSelectCounty.code);
			} else {
				querySchool(countyList.get(0).code);
			}

			// On first load schoolList is still null here, because querySchool answers
			// asynchronously. The school adapter gets its rows when the response handler runs.
			countyAdapter.setData(countyList);
			schoolAdapter.setData(schoolList);
			countyAdapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

						@Override
						public void onItemClick(Dictionary dictionary,
								int position) {
							// The flag moves to the tapped county and that county's schools are
							// requested. The school column keeps its old rows until the new
							// response replaces them.
							if (mSelectCounty != null) {
								mSelectCounty.isSelected = false;
							}
							mSelectCounty = dictionary;
							mSelectCounty.isSelected = true;
							countyAdapter.setData(countyList);
							querySchool(mSelectCounty.code);
						}
					});
			schoolAdapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

						@Override
						public void onItemClick(Dictionary dictionary,
								int position) {
							if (mSelectSchool != null) {
								mSelectSchool.isSelected = false;
							}
							mSelectSchool = dictionary;
							mSelectSchool.isSelected = true;
							// The event carries the county as firstCol and the tapped school as
							// secondCol, and it is posted before backAction.
							SelectAddressEvent event = new SelectAddressEvent();
							event.selectType = "school";
							event.firstCol = mSelectCounty;
							event.secondCol = dictionary;
							schoolAdapter.setData(schoolList);

							EventBus.getDefault().post(event);
							backAction(mFragmentId);
						}
					});

		}
	}

	/**
	 * The county matching mSelectCounty is selected, and mSelectCounty is rebound to the new
	 * instance. The first row is flagged instead when no county was passed.
	 */
	public List<Dictionary> buildCountyList(Dictionary cityObj) {
		List<City> list = null;
		list = CityManager.getInstance().queryByField("parentCityId",
				cityObj.code);

		List<Dictionary> dictionaries = new ArrayList<Dictionary>();

		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Dictionary dic = new Dictionary();
				City city = list.get(i);
				dic.type = "county";
				dic.code = city.getCityId();
				dic.name = city.getCityName();
				if (mSelectCounty != null && dic.code == mSelectCounty.code) {
					dic.isSelected = true;
					mSelectCounty = dic;
				} else if (i == 0 && mSelectCounty == null) {
					dic.isSelected = true;
					mSelectCounty = dic;
				}
				dictionaries.add(dic);

			}
		}

		return dictionaries;
	}

	/**
	 * The county id is sent together with the level code, and 0 is used when no level was passed;
	 * for example, a level whose code is 2 sends 2. Every successful response replaces schoolList,
	 * so when queries overlap, the last response to arrive sets the shown list.
	 */
	public void querySchool(int districtId) {
		ResponseHandlerInterface httpHandler = new BaseFragment.BaseJsonHandler<QueryAddressResponse>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, QueryAddressResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Only an err of 0 counts as success. Any other err shows the server's message as
				// a toast, and a null response changes nothing.
				if (response != null && response.getErr() == 0) {
					schoolList = response.getData().getList();
					if (schoolList != null) {
						int len = schoolList.size();
						for (int i = 0; i < len; i++) {
							// A row whose code matches mSelectSchool is flagged, but mSelectSchool
							// keeps pointing at the object that was passed in rather than at the
							// listed row.
							Dictionary dic = schoolList.get(i);

							if (mSelectSchool != null
									&& mSelectSchool.code == dic.code) {
								schoolList.get(i).isSelected = true;
							}

						}
					}
					schoolAdapter.setData(schoolList);
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected QueryAddressResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// The raw body is parsed with the handler's Gson into QueryAddressResponse, whose
				// data list already holds Dictionary rows.
				return mGson.fromJson(rawJsonData, QueryAddressResponse.class);
			}
		};

		int level = 0;
		if (mSelectLevel != null) {
			level = mSelectLevel.code;
		}

		HttpManager.getInstance().querySchool(BaseApplication.mUserNo,
				districtId, level, httpHandler);
	}

	@Click({ R.id.select_school_back, R.id.select_school_title })
	public void actionClick(View v) {
		// Only the back button navigates; a tap on the title falls through to default.
		switch (v.getId()) {
		case R.id.select_school_back:
			backAction(mFragmentId);
			break;

		default:
			break;
		}
	}

}
