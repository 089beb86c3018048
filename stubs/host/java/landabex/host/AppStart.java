/*
 * The start command (stand-in for a device): starts the stand-in of the app's server, then
 * launches the app under Robolectric from its launcher activity through Host, lets the clock
 * run, prints what the screen shows and writes a PNG of it (target/screen-*.png).
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=landabex.host.AppStart -Dexec.classpathScope=test
 */
package landabex.host;

import android.support.v4.view.ViewPager;

import com.minobex.landabex.R;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.SplashActivity_;

import java.io.File;

import landabex.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static int sPort;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StubServer server = StubServer.start(Integer.getInteger("port", 8080));
        sPort = server.port();
        System.out.println("server stand-in on 127.0.0.1:" + sPort);
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HttpManager.sBaseUrl = "http://127.0.0.1:" + sPort;
        Host.launch(SplashActivity_.class);
        show("splash");
        Host.run(2000);
        if (Host.current().findViewById(R.id.guide_viewpager) != null) {
            show("guide");
            // As a user would: page through the guide and tap its last page.
            ViewPager pager = (ViewPager) Host.current().findViewById(R.id.guide_viewpager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            Host.run(100);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                }
            }
        }
        Host.run(500);
        // The check never holds, so this runs the looper for the full 1500 ms of real time while
        // replies arrive, as a device keeps running on its own.
        Host.until(() -> false, 1500);
        show("index");
    }

    private static void show(String name) throws Exception {
        File png = new File("target/screen-" + name + ".png");
        png.getParentFile().mkdirs();
        Host.writePng(png);
        System.out.println("== " + Host.current().getClass().getSimpleName() + " (" + png + ")");
        System.out.println(Host.screenText());
    }
}
