/*
 * Follows one logged-in user through a library document: the list row, the detail screen, a like,
 * the in-app reader and back to the list. Server numbers are read with num() inside waitFor, since
 * the app's requests land after the screen has changed; reads go from 58 to 59 and likes from 7 to
 * 8.
 */
package com.minobex.landabex.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LibraryDetailTest extends ContentSteps {

    @Test
    public void viewLikeDownloadAndRead() throws Exception {
        startToIndex();
        login("13800000001", "123456");
        click(R.id.index_tab_found_layout);
        click(R.id.found_library);
        ListView lv = list(R.id.library_list_list, 3);
        Host.run(300);
        String size = texts(row(lv, "有理数复习讲义.txt").findViewById(R.id.librarye_item_size)).trim();
        // The size is a byte count followed by B, such as 1234B; it is compared later with the
        // downloaded file's length.
        assertTrue(size, size.matches("\\d+B"));
        assertEquals("58人已阅读", read(lv));
        row(lv, "有理数复习讲义.txt").performClick();
        waitFor(() -> "有理数复习讲义.txt".equals(text(R.id.library_detail_title)));
        assertEquals(size, text(R.id.library_detail_size));
        assertEquals("有理数的概念、运算和典型例题。", text(R.id.library_detail_des));
        assertEquals("7", text(R.id.library_detail_love_count));
        // Opening the detail counts one access on the server, so the 58 shown in the list becomes
        // 59.
        waitFor(() -> num("getLibraryDetail", "docId", 1, "accessNum") == 59);

        click(R.id.library_detail_love_icon);
        assertEquals("8", text(R.id.library_detail_love_count));
        waitFor(() -> num("getLibraryDetail", "docId", 1, "praiseNum") == 8);
        assertEquals(1, num("getLibraryDetail", "docId", 1, "isPraise"));

        // This device has no other app that views documents.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.library_detail_open);
        // With no outside viewer on the device, opening ends in the in-app reader fragment on top
        // of the activity.
        waitFor(() -> ((BaseActivity) top()).getTopFragment() instanceof LibraryDetailReaderFragment);
        Host.run(300);
        // The document is saved in the external cache under its title.
        File doc = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "有理数复习讲义.txt");
        String content = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
        assertTrue(content, content.startsWith("有理数复习讲义\n一、正数和负数"));
        assertEquals(size, doc.length() + "B");
        // The reader's WebView was given the file URI of that saved copy.
        assertEquals(Uri.fromFile(doc).toString(), shadowOf((WebView) view(R.id.library_detail_reader_wv)).getLastLoadedUrl());

        // Back on the list, the row counts this reading.
        pressBack();
        pressBack();
        waitFor(() -> "59人已阅读".equals(read(lv)));
    }

    /**
     * The read-count text of the document's row, trimmed of the newline that texts() adds, such as
     * 58人已阅读.
     */
    static String read(ListView lv) {
        return texts(row(lv, "有理数复习讲义.txt").findViewById(R.id.librarye_item_hasread)).trim();
    }
}
