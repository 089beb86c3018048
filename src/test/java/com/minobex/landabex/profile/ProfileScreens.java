package com.minobex.landabex.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minobex.landabex.AppTest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import landabex.host.Host;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Helpers of the profile tests: toasts, dialogs, list rows, and the server stand-in read over its API. */
abstract class ProfileScreens extends AppTest {

    /** As AppTest.waitFor, telling on a time-out what the screen shows. */
    protected static void waitFor(BooleanSupplier check) {
        // 20000 is the limit passed to Host.until; on failure the screen text is put on one line,
        // with the last toast.
        assertTrue("timed out on: " + Host.screenText().replace('\n', '|') + " toast: " + toast(), Host.until(check, 20000));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T inDialog(int id) {
        // Looks in the latest dialog only; the unchecked cast fails where the result is used if
        // the view is not a T.
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void clickInDialog(int id) {
        inDialog(id).performClick();
        // Lets the click's effects run on the host before the caller checks them.
        Host.run(400);
    }

    static String dialogText(int id) {
        return ((TextView) inDialog(id)).getText().toString();
    }

    static boolean has(int id) {
        return top().findViewById(id) != null;
    }

    /** The rows of a list, without its header and footer views. */
    static int items(ListView list) {
        // No adapter counts as empty; e.g. 20 rows with one header and one footer give getCount 22
        // and 20 here.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags the list up as a finger does, until the check holds. */
    static void scrollUntil(ListView list, BooleanSupplier check) {
        waitFor(() -> {
            // Each poll scrolls 300 pixels further, so the list moves on until the check holds or
            // waitFor times out.
            list.scrollListBy(300);
            return check.getAsBoolean();
        });
    }

    /** The shown row (the list's child) holding the text. */
    static View row(ViewGroup list, String text) {
        // Only children are searched, so rows scrolled off screen are not found and give null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof ViewGroup && textView((ViewGroup) v, text) != null) return v;
        }
        return null;
    }

    static TextView textView(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Matches the whole text, not a part of it; the search is depth-first and the first
            // match wins.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
            TextView t = v instanceof ViewGroup ? textView((ViewGroup) v, text) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the text: the nearest view around it that takes clicks gets the click. */
    static void clickRow(ViewGroup root, String text) {
        waitFor(() -> textView(root, text) != null);
        View v = textView(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Host.run(400);
    }

    /** A call of the server stand-in's API, as the app makes it. */
    /** The user as the server holds it. */
    static JsonObject user(String userNo) {
        return api("getUserInfo", "{\"userNo\":\"" + userNo + "\"}").getAsJsonObject("data");
    }

    static String get(String url) throws IOException {
        return get(new URL(url).openStream());
    }

    private static String get(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            // Reads the whole body as UTF-8 and closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
