/*
 * Response for a page of Dictionary entries, held as a count and list in a read-only holder.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Dictionary;

import java.util.List;

/**
 * 获取字典
 */

public class QueryAddressResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }


    /**
     * No setters, so the holder is filled only by reflection or from inside this class.
     */
    public class Data {
        private int count;
        private List<Dictionary> list;

        public List<Dictionary> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }
    }
}
