/*
 * Adds a fourth library document and checks that when opening it fails, the app shows the error
 * toast, hides the progress view, stays on the detail fragment and leaves no file named after the
 * document in the external cache.
 */
package com.minobex.landabex.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;

import java.io.File;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LibraryDownloadFailTest extends ContentSteps {

    @Test
    public void documentMissingOnServerShowsErrorAndOpensNothing() {
        server.add("libraries", "{\"docId\": 101, \"title\": \"高中数学单元练习01.txt\", \"_file\": \"practice01.txt\", \"subjectId\": 2, \"levelId\": 3}");
        startToIndex();
        click(R.id.found_library);
        ListView lv = list(R.id.library_list_list, 4);
        // Scrolls down to the added row; the wait below ends once the footer reports no more
        // documents, so paging is done before the row is tapped.
        lv.setSelection(4);
        PullToRefreshListView pull = view(R.id.library_list_list);
        waitFor(() -> "没有更多文档了".equals(pull.getLoadMoreText().toString()));
        row(lv, "高中数学单元练习01.txt").performClick();
        waitFor(() -> "高中数学单元练习01.txt".equals(text(R.id.library_detail_title)));
        click(R.id.library_detail_open);
        waitFor(() -> "资讯加载出错".equals(ShadowToast.getTextOfLatestToast()));
        // A short run on the clock after the toast, before the progress view is checked.
        Host.run(100);
        assertEquals(View.GONE, view(R.id.library_detail_progress).getVisibility());
        assertTrue(((BaseActivity) top()).getTopFragment() instanceof LibraryDetailFragment);
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "高中数学单元练习01.txt").exists());
    }
}
