/*
 * Response holding a list of LibSearch entries, wrapped in a holder with no count.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.LibSearch;

import java.util.List;

/**
 * 弹出框列表
 */

public class PopwindowListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }


    /**
     * Read-only: the list has a getter and no setter.
     */
    public class Data {
        private List<LibSearch> list;

        public List<LibSearch> getList() {
            return list;
        }

    }
}
