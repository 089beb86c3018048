// Stand-in for the Baidu search SDK (a remote service): a POI detail result, "not found".
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
