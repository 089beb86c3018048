/*
 * Shows a two-column picker with provinces on one side and the cities of the selected province on
 * the other, both built from CityManager queries through buildList. add creates the fragment with
 * any preselected province and city. initView builds both lists once and wires their tap
 * callbacks. mSelectProvince and mSelectCity are shared between buildList and the callbacks, and
 * both rebind them to the row they flag. Tapping a city posts a SelectAddressEvent on the default
 * EventBus and goes back.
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

import com.minobex.landabex.R;
import com.minobex.landabex.active.DictionaryAdapter;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.event.SelectAddressEvent;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.manager.CityManager;
import com.minobex.landabex.mode.City;
import com.minobex.landabex.mode.Dictionary;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.select_address)
public class SelectAddressFragment extends NeedLoginFragment {
	static final String TAG = "select_address";
	@ViewById(R.id.select_address_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.select_address_province_list)
	ListView provinceListView;
	@ViewById(R.id.select_address_city_list)
	ListView cityListView;
	List<Dictionary> provinceList;
	List<Dictionary> cityList;
	DictionaryAdapter provinceAdapter;
	DictionaryAdapter cityAdapter;
	boolean mIsFirstLoad = true;
	LayoutInflater mInflater;
	Handler mHandler;
	Dictionary mSelectProvince;
	Dictionary mSelectCity;
	/**
	 * The container id goes into the argument bundle, where initArgs reads it as mFragmentId. The
	 * preselected province and city are set straight on the instance before it is added under TAG.
	 */
	public static void add(int container, Dictionary province, Dictionary city) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", container);
		Fragment f = Fragment.instantiate(BaseApplication.mContext,
				SelectAddressFragment_.class.getName(), bundle);
		((SelectAddressFragment) f).mSelectProvince = province;
		((SelectAddressFragment) f).mSelectCity = city;
		((BaseActivity) BaseApplication.mCurrentActivity).add(container, f,
				SelectAddressFragment.TAG);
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
		// A root that already exists means an earlier pass built the views, so initView skips
		// rebuilding the lists and callbacks.
		mIsFirstLoad = mRootLayout == null;
		// A view can have only one parent, so the reused root is detached from its old container
		// before it is returned again.
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}

		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			provinceAdapter = new DictionaryAdapter();
			cityAdapter = new DictionaryAdapter();
			provinceListView.setAdapter(provinceAdapter);
			cityListView.setAdapter(cityAdapter);
			provinceAdapter.setData(provinceList);
			// Building the provinces first also settles mSelectProvince. It becomes the matching
			// row, or the first row when none was passed, so the fallback below is used only if no
			// provinces came back.
			provinceList = buildList("province", null);
			if (mSelectProvince != null) {
				cityList = buildList("city", mSelectProvince);
			} else {
				cityList = buildList("city", provinceList.get(0));
			}
			provinceAdapter.setData(provinceList);
			cityAdapter.setData(cityList);
			provinceAdapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

						@Override
						public void onItemClick(Dictionary dictionary,
								int position) {
							// The old row is unflagged first so that only one province is shown
							// selected. Because mSelectCity is kept, the rebuilt city list flags a
							// row only when its code equals the earlier city.
							if (mSelectProvince != null) {
								mSelectProvince.isSelected = false;
							}
							mSelectProvince = dictionary;
							mSelectProvince.isSelected = true;
							provinceAdapter.setData(provinceList);
							cityList = buildList("city", dictionary);
							cityAdapter.setData(cityList);

						}
					});
			cityAdapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

				@Override
				public void onItemClick(Dictionary dictionary, int position) {
					if (mSelectCity != null) {
						mSelectCity.isSelected = false;
					}
					mSelectCity = dictionary;
					mSelectCity.isSelected = true;
					// The event carries the province as firstCol and the tapped city as secondCol,
					// and it is posted before backAction.
					SelectAddressEvent event = new SelectAddressEvent();
					event.selectType = "city";
					event.firstCol = mSelectProvince;
					event.secondCol = dictionary;
					cityAdapter.setData(cityList);

					EventBus.getDefault().post(event);
					backAction(mFragmentId);

				}
			});

		}
	}

	/**
	 * Provinces are the records whose parentProvinceId is 0. Cities are the records whose
	 * parentProvinceId is the province code and whose parentCityId is "0". An unknown type leaves
	 * list null and returns an empty list.
	 */
	public List<Dictionary> buildList(String type, Dictionary dictionary) {
		List<City> list = null;
		if ("province".equals(type)) {
			list = CityManager.getInstance().queryByField("parentProvinceId", 0);

		} else if ("city".equals(type)) {

			// When no province is passed and a location city is set, the city list comes from the
			// location city.
			if (dictionary == null && BaseApplication.mLocationCity != null) {
				list = CityManager.getInstance().queryByField("parentProvinceId",
						BaseApplication.mLocationCity.getCityId());
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("parentProvinceId", "" + dictionary.code);
				map.put("parentCityId", "0");
				list = CityManager.getInstance().queryByFields(map);
			}

		}
		List<Dictionary> dictionaries = new ArrayList<Dictionary>();

		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Dictionary dic = new Dictionary();
				City city = list.get(i);
				dic.type = type;
				dic.code = city.getCityId();
				dic.name = city.getCityName();

				// Example: with a preselected code of 5 and rows 3, 5 and 8, only row 5 is flagged
				// and becomes the selection. With no preselection, row 3 is flagged. With a
				// preselection of 9, no row is flagged.
				if ("province".equals(type)) {
					if (mSelectProvince != null
							&& dic.code == mSelectProvince.code) {
						mSelectProvince = dic;
						dic.isSelected = true;
					} else if (mSelectProvince == null && i == 0) {
						mSelectProvince = dic;
						dic.isSelected = true;
					}

				} else if ("city".equals(type)) {
					if (mSelectCity != null && dic.code == mSelectCity.code) {
						mSelectCity = dic;
						dic.isSelected = true;
					} else if (mSelectCity == null && i == 0) {
						mSelectCity = dic;
						dic.isSelected = true;
					}
				}
				dictionaries.add(dic);

			}
		}

		return dictionaries;
	}

	@Click({ R.id.select_address_back, R.id.select_address_title })
	public void actionClick(View v) {
		// The title is bound too, but only the back button navigates.
		switch (v.getId()) {
		case R.id.select_address_back:
			backAction(mFragmentId);
			break;

		default:
			break;
		}
	}

}
