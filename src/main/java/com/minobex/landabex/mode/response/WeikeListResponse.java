/*
 * Response for a page of Weike entries: an inner holder carries a count, the Weike list and an
 * advert list.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Adverts;
import com.minobex.landabex.mode.Weike;

import java.util.List;

/**
 * 微课列表
 */

public class WeikeListResponse extends BaseResponse {

    /**
     * Only a getter exists, so this is filled by reflection or code inside this class, and reads
     * null until then.
     */
    private Data data;


    public Data getData() {
        return data;
    }


    /**
     * Non-static inner class, so creating one outside needs an enclosing response instance.
     */
    public class Data {
        private int count;
        private List<Weike> list;
        private List<Adverts> adverts;

        public List<Weike> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

        public List<Adverts> getAdverts() {
            return adverts;
        }

        /**
         * The advert list is the only settable member; count and list have getters only.
         */
        public void setAdverts(List<Adverts> adverts) {
            this.adverts = adverts;
        }

    }
}
