/*
 * Stand-in for the Android host (a device's launcher and activity manager), under Robolectric:
 * it starts the app's launcher activity, brings up every activity the app starts, lets the
 * clock run, and reports what the screen shows. It does the host's part and no more.
 */
package landabex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Host {
    private static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<>();

    private Host() {
    }

    /** Starts the launcher activity with the MAIN intent, as a device does on a tap on the icon. */
    public static Activity launch(Class<? extends Activity> launcher) {
        sActivities.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        start(launcher, intent);
        return current();
    }

    @SuppressWarnings("unchecked")
    private static void start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        Activity top = current();
        if (top != null) {
            for (ActivityController<? extends Activity> a : sActivities) {
                if (a.get() == top) {
                    // The covered activity is paused but never stopped, unlike Android, which also
                    // stops it once the new activity hides it.
                    a.pause();
                }
            }
        }
        sActivities.add(c);
        c.setup();
    }

    /** Lets the clock run for the given time, starting each activity the app asks for on the way. */
    public static Activity run(long millis) {
        long step = 50;
        // Time moves in 50 ms steps, and new activities start only between steps: millis 2000
        // gives 41 steps, or 2050 ms. A device starts them as soon as they are asked for.
        for (long t = 0; t <= millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            startPending();
            dropFinished();
        }
        return current();
    }

    /** Runs the looper, with the given pause between turns, until the check holds or the time is out (real time: replies come over the network). */
    public static boolean until(java.util.function.BooleanSupplier check, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startPending();
            dropFinished();
            if (check.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return check.getAsBoolean();
    }

    private static void startPending() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents are dropped and intent flags are ignored here, whereas Android
            // resolves and honours them.
            if (next.getComponent() == null) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                start(cls, next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void dropFinished() {
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = sActivities.get(i);
            if (c.get().isFinishing()) {
                sActivities.remove(i);
                c.pause().stop().destroy();
                Activity top = current();
                if (top != null && i == sActivities.size()) {
                    sActivities.get(sActivities.size() - 1).resume();
                }
            }
        }
    }

    /** The activity on top. */
    public static Activity current() {
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1).get();
    }

    /** Presses the back key on the activity on top, as the device's key does. */
    public static void back() {
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        run(400);
    }

    /** The texts the top activity shows, one per line. */
    public static String screenText() {
        StringBuilder sb = new StringBuilder();
        collect(current().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the top activity's window into a PNG file. */
    public static void writePng(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
