package lantevex.com.szhomeautomation.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import standin.StandInCloud;
import standin.StandInGateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * "Starts the program" as far as that is possible without an emulator: resolves the manifest's
 * MAIN/LAUNCHER activity, runs it through create/start/resume under Robolectric, dumps its view
 * tree as text and, in NATIVE graphics mode (real Skia rendering from Robolectric's native runtime),
 * writes PNG screenshots of its window.
 * It first starts the stand-in gateway and update server on loopback and points the app's
 * address settings at them.
 * Not a test (its name does not match surefire's includes). Run it with: mvn -B -q test -Plaunch
 * (graphics mode from -Drobolectric.graphicsMode, which the launch profile sets to NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stand-ins the start-up talks to, on this machine; the address settings point there.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_address", "127.0.0.1").putString("broadcast_address", "127.0.0.1").commit();
        StandInCloud cloud = new StandInCloud("127.0.0.1").start();
        StandInGateway gateway = new StandInGateway("127.0.0.1", "00124B000E1A2B3C", "standin/home.json");
        gateway.start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity activity = controller.get();
        // Let the start-up's update check and automatic discovery find the stand-in gateway.
        for (long end = System.currentTimeMillis() + 9000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        File dir = new File(System.getProperty("launch.outputDir", "target/launch"));
        dir.mkdirs();
        GraphicsMode.Mode mode = ConfigurationRegistry.get(GraphicsMode.Mode.class);
        System.out.println("[launch] started " + cls.getName() + " (title: " + activity.getTitle()
                + ", graphics: " + mode + ")");
        View decor = activity.getWindow().getDecorView();
        File tree = new File(dir, "main-views.txt");
        PrintWriter w = new PrintWriter(tree, "UTF-8");
        try {
            dump(decor, "", w);
        } finally {
            w.close();
        }
        System.out.println("[launch] view tree: " + tree.getAbsolutePath());
        if (mode != GraphicsMode.Mode.NATIVE) {
            System.out.println("[launch] no screenshot: LEGACY graphics does not render pixels");
        } else {
            System.out.println("[launch] screenshot: " + capture(decor, new File(dir, "main.png")));
            View drawer = activity.findViewById(activity.getResources().getIdentifier("drawer_layout", "id", app.getPackageName()));
            if (drawer instanceof DrawerLayout) {
                ((DrawerLayout) drawer).openDrawer(GravityCompat.START, false);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("[launch] screenshot: " + capture(decor, new File(dir, "drawer-open.png")));
            }
        }
        controller.pause().stop().destroy();
        gateway.stop();
        cloud.stop();
    }

    private static File capture(View decor, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(png);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IllegalStateException("PNG encoding failed");
        } finally {
            out.close();
        }
        return png.getAbsoluteFile();
    }

    private static void dump(View v, String indent, PrintWriter w) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String vis = v.getVisibility() == View.VISIBLE ? "" : (v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        w.println(indent + v.getClass().getName() + id + text + vis + " [" + v.getLeft() + "," + v.getTop() + " "
                + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", w);
        }
    }
}
