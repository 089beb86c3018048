/*
 * Seeds the City table from a comma-separated list file, but only while the table is empty. Each
 * row's parent ids are derived from its numeric id, and all rows are saved in one inherited
 * insertOrUpdate call. Callers reach it through the eagerly created singleton.
 */
package com.minobex.landabex.manager;

import android.text.TextUtils;

import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.db.DBManagerImpl;
import com.minobex.landabex.mode.City;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CityManager extends DBManagerImpl {

	public static CityManager instance = new CityManager(City.class);

	private CityManager() {}

	private CityManager(Class<City> clazz) {
		super(clazz);
	}

	public static CityManager getInstance() {
		return instance;
	}
	
	public void initCityData(){
		
		int count = this.getCount();
		// Any existing row skips seeding, so a filled table is never refreshed from the file.
		if(count <= 0){
			long beginTime = System.currentTimeMillis();
			List<String> citylist = CommonUtil.readFileToList(BaseApplication.mContext, "citylist");
			
			ArrayList<City> cities = new ArrayList<City>();
			
			for (String str : citylist) {
				if(!TextUtils.isEmpty(str)){
					// Each line must read type,id,name with an integer id; a shorter line or a
					// non-numeric id throws and stops the whole seeding.
					String[] cityArray = str.split(",");
					String type = cityArray[0];
					int cityId = Integer.parseInt(cityArray[1]);
					
					int parentProvinceId = 0;
					int parentCityId = 0;
					
					String cityNameStr = cityArray[2];

					if(type.equals("city")){
						
						parentProvinceId = (cityId / 10000) * 10000;
						
					}else if(type.equals("county")){

						// A county with id 110105 gets province 110000 and city 110100. Any type
						// other than city or county keeps both parents at 0.
						parentProvinceId = (cityId / 10000) * 10000;
						parentCityId = (cityId / 100)*100;
 					}
					
					City city = new City(type, cityId, cityNameStr, parentProvinceId, parentCityId);
					cities.add(city);
				}
			}

			this.insertOrUpdate(cities);
			
			long executeTime = System.currentTimeMillis() - beginTime;
			LogUtil.d("--initCityData"+"time =="+executeTime);
		}
	}
}
