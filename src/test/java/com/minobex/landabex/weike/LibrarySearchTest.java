/*
 * Checks the library search screen: a word's results, the saved history shown when the field is
 * tapped, reuse of a history entry, clearing it, and two quick searches where the last word's
 * result must stay. History lives in SearchHistoryManager under type "library", which the test
 * reads directly after clearing. The results helper tells results from history by the adapter
 * being a LibraryListAdapter.
 */
package com.minobex.landabex.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.manager.SearchHistoryManager;

import landabex.host.Host;

import org.junit.Test;

public class LibrarySearchTest extends ContentSteps {

    @Test
    public void searchesByWordKeepsReusesAndClearsHistory() {
        startToIndex();
        click(R.id.found_library);
        list(R.id.library_list_list, 3);
        click(R.id.library_list_search);
        ListView lv = ((PullToRefreshListView) view(R.id.weike_search_list)).getRefreshableView();
        // Before any search, the list is empty.
        assertEquals(0, items(lv));

        search("古诗");
        results(lv);
        row(lv, "初中必背古诗文.txt");

        click(R.id.weike_search_ext);
        // The rows joined by newlines: the saved word, then the clear entry.
        assertTrue(texts(lv).contains("古诗\n清除搜索记录\n"));
        type(R.id.weike_search_ext, "");
        row(lv, "古诗").performClick();
        assertEquals("古诗", text(R.id.weike_search_ext));
        results(lv);
        row(lv, "初中必背古诗文.txt");

        click(R.id.weike_search_ext);
        row(lv, "清除搜索记录").performClick();
        Host.run(300);
        assertEquals(0, items(lv));
        // Clearing removes the word from the stored history, not only from the screen.
        assertEquals(0, SearchHistoryManager.getInstance().queryByField("type", "library").size());

        // A new word searched before the last one's reply came: the new word's result stays.
        search("化学");
        search("古诗");
        results(lv);
        row(lv, "初中必背古诗文.txt");
    }

    /** Waits for the one document found in place of the history. */
    static void results(ListView lv) {
        waitFor(() -> adapter(lv) instanceof LibraryListAdapter && items(lv) == 1);
        // Lets any later reply arrive before the caller checks the row.
        Host.run(300);
    }
}
