/*
 * Response for a page of activities: an inner holder carries a count, the activity list and an
 * advert list.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Active;
import com.minobex.landabex.mode.Adverts;

import java.util.List;

/**
 * 活动列表
 */

public class ActiveListResponse extends BaseResponse {

    /**
     * Only a getter exists, so this is filled by reflection or by code inside this class, and
     * reads null until then.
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
        private List<Active> list;
        private List<Adverts> adverts;

        public List<Active> getList() {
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
