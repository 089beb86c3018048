/*
 * Response for a page of charts: the holder carries a count and chart list plus public class and
 * teacher lists.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Chart;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Teacher;

import java.util.List;

/**
 * 图表列表
 */

public class ChartListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }

    public class Data {
        private int count;
        private List<Chart> list;

        /**
         * Unlike count and list, the class and teacher lists are public fields with no accessors.
         */
        public List<Classes> classes;

        public List<Teacher> teachers;

        public List<Chart> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

    }
}
