/*
 * Seeds the Dictionary table from a comma-separated dictionary file when it holds no rows. It
 * builds one Dictionary per well-formed line and inserts the batch through the inherited insert.
 */
package com.minobex.landabex.manager;

import android.text.TextUtils;

import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.db.DBManagerImpl;
import com.minobex.landabex.mode.Dictionary;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DictionaryManager extends DBManagerImpl {

	public static DictionaryManager instance = new DictionaryManager(Dictionary.class);

	private DictionaryManager() {
	}

	private DictionaryManager(Class<Dictionary> clazz) {
		super(clazz);
	}

	public static DictionaryManager getInstance() {
		return instance;
	}

	public void initDictionaryData() {

		int count = this.getCount();
		if (count <= 0) {
			long beginTime = System.currentTimeMillis();
			List<String> list = CommonUtil.readFileToList(BaseApplication.mContext, "dictionary");

			ArrayList<Dictionary> dictionarys = new ArrayList<Dictionary>();

			for (String str : list) {
				if (!TextUtils.isEmpty(str)) {
					String[] cityArray = str.split(",");
					// Lines without exactly three fields are skipped silently, but a non-integer
					// second field still throws from parseInt and ends the seeding.
					if (cityArray.length == 3) {
						String type = cityArray[0];
						int key = Integer.parseInt(cityArray[1]);

						String name = cityArray[2];

						// The file order is type,code,name, while the constructor takes code,
						// name, type.
						Dictionary dic = new Dictionary(key, name, type);
						dictionarys.add(dic);
					}
				}
			}
			// Dictionary ids are generated, so a repeated line becomes a second row instead of
			// replacing the first.
			this.insert(dictionarys);
			long executeTime = System.currentTimeMillis() - beginTime;
			LogUtil.d("--initDictionaryDatatime ==" + executeTime);
		}
	}
}
