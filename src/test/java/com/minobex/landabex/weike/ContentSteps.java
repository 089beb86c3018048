package com.minobex.landabex.weike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import landabex.host.Host;

import org.robolectric.RuntimeEnvironment;

/** Steps shared by the micro-lesson and library tests: lists, rows, popups and the server's view of an item. */
abstract class ContentSteps extends AppTest {

    /** The list inside a PullToRefreshListView, once it holds at least n items. */
    static ListView list(int id, int n) {
        // The refreshable view is the inner ListView that holds the rows.
        ListView lv = ((PullToRefreshListView) view(id)).getRefreshableView();
        waitFor(() -> items(lv) >= n);
        return lv;
    }

    static int items(ListView lv) {
        // Zero while the list has no adapter yet.
        return adapter(lv) == null ? 0 : adapter(lv).getCount();
    }

    static ListAdapter adapter(ListView lv) {
        // Assumes header or footer views, which make ListView wrap the adapter; counts and types
        // are then those of the app's adapter alone.
        return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** The shown row (not a header) holding the text. */
    static View row(ListView lv, String text) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Child i sits at position firstVisible + i, and positions below the header count are
            // headers. Matching text plus a newline finds a TextView whose text ends with the
            // words.
            if (lv.getFirstVisiblePosition() + i >= lv.getHeaderViewsCount() && texts(lv.getChildAt(i)).contains(text + "\n")) {
                return lv.getChildAt(i);
            }
        }
        // Only rows on screen are searched; the failure lists every text in the list.
        throw new AssertionError("no row " + text + " in\n" + texts(lv));
    }

    /**
     * Depth first, each TextView's text followed by a newline; edit boxes and buttons are
     * TextViews too.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the filter entry with the text in the filter popup. */
    static void pick(String text) {
        View v = popup();
        // Waits until the popup's entries have loaded.
        waitFor(() -> texts(popup()).contains(text + "\n"));
        // Subjects are searched before levels and the first match wins; if nothing matches,
        // nothing is tapped and no error is raised.
        for (int id : new int[] {R.id.pop_subject_layout, R.id.pop_level_layout}) {
            ViewGroup g = v.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) {
                if (((TextView) g.getChildAt(i)).getText().toString().equals(text)) {
                    g.getChildAt(i).performClick();
                    Host.run(300);
                    return;
                }
            }
        }
    }

    /** Types the word into the search box and presses the keyboard's search key. */
    static void search(String word) {
        EditText ext = view(R.id.weike_search_ext);
        ext.setText(word);
        // Runs the box's editor action listener as the keyboard's search key would.
        ext.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Presses the device's back key (down and up) on the activity on top. */
    static void pressBack() {
        // Activity handles back on the key up that follows a tracked key down, so both events are
        // sent.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.run(400);
    }

    /** One item as the server now holds it, asked through its API for the logged-in user. */
    static JsonObject item(String api, String idKey, int id) throws IOException {
        // Writing a body makes this a POST of {idKey: id, userNo} to the named API.
        HttpURLConnection c = (HttpURLConnection) new URL(HttpManager.sBaseUrl + "/api/" + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        JsonObject q = new JsonObject();
        q.addProperty(idKey, id);
        q.addProperty("userNo", BaseApplication.mUserNo);
        c.getOutputStream().write(q.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject r = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // On a nonzero err, the whole answer becomes the failure message.
        assertEquals(r.toString(), 0, r.get("err").getAsInt());
        return r.getAsJsonObject("data");
    }

    static int num(String api, String idKey, int id, String field) {
        try {
            // IOException turns into AssertionError so this can run inside waitFor conditions.
            return item(api, idKey, id).get(field).getAsInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
