package apphost;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.PrintWriter;

/**
 * The start command (./start [ActivityName]): brings up the launcher activity, or the named one,
 * under Robolectric with the API server stand-in, follows what it starts, then writes a PNG of the
 * top screen to target/start/ and the texts it shows to target/start/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        if (!name.isEmpty()) {
            intent = null;
            for (ActivityInfo a : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.equals(name) || a.name.endsWith("." + name)) {
                    intent = new Intent().setClassName(pkg, a.name);
                }
            }
            if (intent == null) {
                throw new IllegalArgumentException("no activity named " + name);
            }
        }
        AppHost host = new AppHost();
        Activity top = host.launch(intent);
        File dir = new File("target/start");
        dir.mkdirs();
        PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8");
        if (top == null) {
            out.println("no activity is left: the started page closed itself");
        } else {
            File png = new File(dir, top.getClass().getSimpleName() + ".png");
            host.screenshot(png);
            out.println("activity: " + top.getClass().getName());
            out.println("screenshot: " + png.getAbsolutePath());
        }
        for (String t : host.texts()) {
            out.println("  " + t);
        }
        out.close();
    }
}
