package com.minobex.landabex.found;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.AppTest;

import landabex.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Helpers for the found page's lists: rows by their text, row counts, scrolling to the end. */
public abstract class FoundLists extends AppTest {

    /** The items the list shows (headers and footer left out). */
    /** The shown row (not a header) holding the text, or null. */
    protected static View row(ListView lv, String text) {
        // Child indexes count from the first shown position; a child whose position lies among the
        // headers is skipped.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getFirstVisiblePosition() + i >= lv.getHeaderViewsCount() && holds(lv.getChildAt(i), text)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the view with the given id in the shown row holding the text (the row itself for 0). */
    protected static void tapRow(ListView lv, String text, int id) {
        // Waits for the row, as it may not be shown yet.
        waitFor(() -> row(lv, text) != null);
        View row = row(lv, text);
        (id == 0 ? row : row.findViewById(id)).performClick();
        Host.run(400);
    }

    /** Scrolls the list to its last row, as a user's swipe up does. */
    protected static void scrollToEnd(ListView lv) {
        // The last item's position: with one header, 20 items and one footer, 22 − 1 − 1 = 20.
        lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
        Host.run(200);
    }

    private static boolean holds(View v, String text) {
        // The whole text must match, unlike hasText in the community tests, which matches part of
        // it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Scrolls on to the last page, then once more: the footer shows the end text. */
    protected static void endsWithNoMore(ListView lv, PullToRefreshListView ptr, int total, String endText) {
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == total);
        // Loading the last page does not yet show the end text.
        assertFalse(ptr.isLoadMoreShown() && endText.equals(ptr.getLoadMoreText().toString()));
        // Only the scroll after the last page shows the end text.
        scrollToEnd(lv);
        waitFor(() -> ptr.isLoadMoreShown() && endText.equals(ptr.getLoadMoreText().toString()));
        // That scroll adds no rows.
        assertEquals(total, rows(lv));
        assertTrue(ptr.isLoadMoreShown());
    }
}
