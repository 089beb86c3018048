package com.minobex.landabex;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.base.SplashActivity_;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import landabex.host.Host;
import landabex.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** The app started by the host stand-in against the server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port. The app's base URL is pointed at it before any test launches
        // the app.
        server = StubServer.start(0);
        HttpManager.sBaseUrl = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A later open of the app (the guide already seen): launcher to the index. */
    protected IndexActivity startToIndex() {
        Host.launch(SplashActivity_.class);
        // Cleared after launch but before the splash timer runs out, so the splash goes to the
        // index, not to the guide.
        SharedPreferencesUtil.setFirstOpen(false);
        // Longer than the splash delay, which LaunchTest places between 1000 and 1700 ms.
        Host.run(1600);
        // The current group comes from a network reply, so this waits for it as well as for the
        // screen.
        waitFor(() -> Host.current() instanceof IndexActivity && BaseApplication.mCurrentGroup != null);
        return (IndexActivity) Host.current();
    }

    /** Logs in through the app's own screens (profile tab, account entry, login screen), back on the index. */
    protected void login(String mobile, String password) {
        click(R.id.index_tab_profile_layout);
        click(R.id.profile_account_layout);
        waitFor(() -> top() instanceof LoginActivity);
        type(R.id.login_username, mobile);
        type(R.id.login_password, password);
        click(R.id.login_by_landabex_action);
        // Waits for both the login and the return to the index.
        waitFor(() -> BaseApplication.checkLogin() && top() instanceof IndexActivity);
    }

    protected static Activity top() {
        return Host.current();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(int id) {
        View v = top().findViewById(id);
        // The failure message names the resource entry and the activity.
        assertTrue("no view " + top().getResources().getResourceEntryName(id) + " in " + top(), v != null);
        return (T) v;
    }

    /** The latest toast, without the space that showToast(int) puts after a resource text. */
    protected static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.trim();
    }

    protected static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static void click(int id) {
        view(id).performClick();
        // 400 ms lets the click's follow-up work run.
        Host.run(400);
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    protected static void type(int id, String value) {
        ((TextView) view(id)).setText(value);
    }

    /** The list inside a PullToRefreshListView. */
    protected static ListView list(int id) {
        return ((PullToRefreshListView) view(id)).getRefreshableView();
    }

    /** The items the list shows (headers and footer left out). */
    protected static int rows(ListView lv) {
        // Subtracts headers and footers; an adapter-less list counts as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Scrolls the list to the adapter position and returns its row. */
    protected static View row(ListView lv, int position) {
        lv.setSelection(position);
        Host.run(200);
        // The child index is relative to the first visible position after the scroll.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** Calls the server stand-in's API directly, as another client of it would: POST of a JSON body. */
    protected static JsonObject api(String name, String json) {
        try {
            // Needs sBaseUrl set, as startServer does. A reply that is not a JSON object fails the
            // parse, and an I/O error is rethrown unchecked.
            HttpURLConnection c = (HttpURLConnection) new URL(HttpManager.sBaseUrl + "/api/" + name).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the app until the check holds (replies come over the network), failing after 20 s. */
    protected static void waitFor(BooleanSupplier check) {
        // Fails the test after 20000 ms.
        assertTrue("timed out", Host.until(check, 20000));
    }
}
