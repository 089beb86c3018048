// Stand-in for the Baidu search SDK (a remote service): a suggestion search result with no
// suggestions.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    public List<Object> getAllSuggestions() {
        return null;
    }
}
