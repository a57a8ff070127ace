/*
 * Base class for Robolectric tests that run with a paused main looper. Before each test the
 * address preferences are set to loopback; helpers then start StandInCloud and StandInGateway
 * instances, launch activities through controllers, forward the services the app asked to start
 * into service controllers, and poll conditions while draining the main looper. Every activity,
 * service and stop action is recorded so tearDown can end them: activities in reverse order of
 * starting, then services, then stop actions in the order registered. openHome chains startMain,
 * the wait for discovery, a tap on the gateway row and the start of HomeActivity.
 */
package lantevex.com.szhomeautomation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.model.Gateway;
import standin.StandInCloud;
import standin.StandInGateway;

/**
 * Base of the app's tests: points the address settings at this machine, starts activities as
 * Android does and waits for background work while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    /**
     * Kept in start order; tearDown walks the list backward so the most recently started activity
     * is torn down first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<Runnable> stops = new ArrayList<>();
    /**
     * Keyed by service class name, so a second start of the same service reuses its controller;
     * the LinkedHashMap keeps creation order for teardown.
     */
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    /**
     * Null until the first startCloud, then shared by every later call in the same test.
     */
    private StandInCloud cloud;

    @Before
    public void pointAddressesHere() {
        // commit writes synchronously, so both addresses are in place before any activity is
        // started and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_address", "127.0.0.1")
                .putString("broadcast_address", "127.0.0.1").commit();
    }

    @After
    public void tearDown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                // Any step can throw for an activity that has already finished; catching it lets
                // the remaining controllers, services and stop actions still run.
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        for (ServiceController<?> service : services.values()) {
            try {
                service.destroy();
            } catch (RuntimeException ignored) {
                // already stopped
            }
        }
        // Stop actions run last, after every activity and service has been destroyed.
        for (Runnable stop : stops) stop.run();
    }

    /** Runs stop when the test ends (stand-ins). */
    protected void onTearDown(Runnable stop) {
        stops.add(stop);
    }

    /** Starts (once per test) the stand-in update and cloud server answering this app's own versionCode (1). */
    protected StandInCloud startCloud() throws Exception {
        // Returns the existing instance, so startMain after an explicit startCloud does not start
        // a second server.
        if (cloud != null) return cloud;
        cloud = new StandInCloud("127.0.0.1").start();
        onTearDown(new Runnable() {
            @Override
            public void run() {
                cloud.stop();
            }
        });
        return cloud;
    }

    /** Starts a stand-in gateway on this machine; mqtt also runs its broker. */
    protected StandInGateway startGateway(String ip, String mac, String data, boolean mqtt) throws Exception {
        final StandInGateway gateway = new StandInGateway(ip, mac, data);
        // MQTT is enabled before start so the broker comes up together with the gateway.
        if (mqtt) gateway.enableMqtt();
        gateway.start();
        onTearDown(new Runnable() {
            @Override
            public void run() {
                gateway.stop();
            }
        });
        return gateway;
    }

    /** Creates the services the app asked Android to start, as Android would. */
    protected void startServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each getNextStartedService removes one intent from the queue, so the loop ends once
        // every pending start request has been handled.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> running = services.get(name);
            try {
                if (running == null) {
                    // A class name that cannot be loaded ends the test with an AssertionError
                    // instead of a checked exception.
                    running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, running);
                }
                // The start id passed is services.size(), the number of distinct services created
                // so far, not a count of starts.
                running.withIntent(intent).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app from its launcher activity, with the update and cloud server answering. */
    protected MainActivity startMain() throws Exception {
        startCloud();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // start idles the looper before returning, so work posted during onCreate has run before
        // the services it requested are forwarded.
        MainActivity main = start(MainActivity.class, launch);
        startServices();
        return main;
    }

    /** The app's start-up discovery finds the gateway; a tap on its row connects and opens HomeActivity. */
    protected HomeActivity openHome(final StandInGateway gateway) throws Exception {
        final MainActivity main = startMain();
        final ListView list = (ListView) main.findViewById(R.id.gateway_list);
        // The string is formatted with 0 and every "0" in it becomes \d+, turning it into a
        // regular expression that accepts any gateway count.
        final String found = main.getString(R.string.found_gateways, 0).replace("0", "\\d+");
        // A one-element array lets the anonymous Callable record the row it finds.
        final int[] row = {-1};
        waitFor("the start-up discovery to end", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can still be null before discovery fills the list; when several rows
                // match case-insensitively, the last one wins.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (((Gateway) list.getAdapter().getItem(i)).getZigbeeMac().equalsIgnoreCase(gateway.getZigbeeMac())) row[0] = i;
                }
                String toast = ShadowToast.getTextOfLatestToast();
                // Waits for both the matching row and the discovery toast, so the tap below
                // happens only after discovery has reported.
                return row[0] >= 0 && toast != null && toast.matches(found);
            }
        });
        // The click passes a null view with the row index as both position and id.
        list.performItemClick(null, row[0], row[0]);
        waitFor("HomeActivity", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Services started while connecting are forwarded on each poll, so they run before
                // HomeActivity is expected.
                startServices();
                // peek leaves the intent queued, so startNext can still take it afterwards.
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        return startNext(main, HomeActivity.class);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the activity visible before the
        // controller is recorded.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent, so each started activity can be taken only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return start(cls, next);
    }

    protected static void idle() {
        // Runs only the tasks already due on the paused main looper; it does not move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after timeoutMs. */
    protected static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
        // The deadline is wall-clock time; the condition is checked after each idle and always at
        // least once, and the 25 ms sleep gives background threads time to progress between
        // checks.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(25);
            }
        } catch (AssertionError e) {
            // Timeouts and assertion failures from the condition pass through unchanged; any other
            // exception from call or sleep is wrapped in an AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view under root whose text is text, or null. */
    protected static View findByText(View root, String text) {
        // Depth-first search in child order: the first view whose text matches exactly and that is
        // shown is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
