/*
 * Response holding three separate group lists, gf, joins and tjs, in a holder reachable by field
 * or getter.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.TGroup;

import java.util.List;

/**
 * 选择群组列表
 */

public class SelectGroupResponse extends BaseResponse {

    /**
     * Public and also exposed through getData, so both routes return the same holder.
     */
    public Data data;

    public Data getData() {
        return data;
    }


    public class Data {

        public List<TGroup> gf;
        public List<TGroup> joins;
        public List<TGroup> tjs;
    }
}
