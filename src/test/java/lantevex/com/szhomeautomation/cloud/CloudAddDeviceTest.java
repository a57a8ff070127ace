/*
 * Drives AddDeviceActivity against a StandInGateway reachable over HTTP and the StandInCloud
 * supplied by CloudTest. The first test tells the cloud about every gateway unit except NEW1 and
 * NEW2, runs the automatic search, selects both found rows and waits for the cloud to list both.
 * The second checks that a refused permit join, or a gateway stopped while the join list is
 * polled, closes the search dialog. Progress is judged by the requests the gateway has received,
 * taken from getReceived, together with the latest dialog.
 */
package lantevex.com.szhomeautomation.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.AddDeviceActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.MainActivity;
import standin.StandInCloud;
import standin.StandInGateway;

public class CloudAddDeviceTest extends CloudTest {
    /**
     * Passed to both the gateway and cloud.addGateway, tying the two together.
     */
    private static final String GW = "00124B00AABB0001";
    /**
     * NEW1 and NEW2 are withheld from the cloud's device list so that only these two show up as
     * new.
     */
    private static final String NEW1 = "00124B0001A20002";
    private static final String NEW2 = "00124B0001A40001";

    /** The stand-in gateway with its /ubus over HTTP, stopped when the test ends. */
    private StandInGateway startHttpGateway() throws Exception {
        // HTTP is enabled before start, and the stop is registered so the gateway ends even when
        // the test fails.
        final StandInGateway gateway = new StandInGateway("127.0.0.1", GW, "standin/home.json").enableHttp();
        gateway.start();
        onTearDown(new Runnable() {
            @Override
            public void run() {
                gateway.stop();
            }
        });
        return gateway;
    }

    @Test
    public void devicesJoinedOverUbusAreRegisteredWithTheCloud() throws Exception {
        final StandInCloud cloud = cloud();
        final StandInGateway gateway = startHttpGateway();
        final String gwUid = cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        // the cloud knows every unit of the gateway but two
        JSONArray known = new JSONArray();
        JSONArray units = gateway.getDevices();
        for (int i = 0; i < units.length(); i++) {
            String id = units.getJSONObject(i).getString("id");
            if (!id.equals(NEW1) && !id.equals(NEW2)) known.put(units.getJSONObject(i));
        }
        cloud.reportDevices(GW, known);
        MainActivity main = startLoggedIn(1);
        HomeActivity home = openCloudGateway(main);
        shadowOf(home).clickMenuItem(R.id.home_add_device);
        final AddDeviceActivity add = startNext(home, AddDeviceActivity.class);

        // discovery finds the gateway, then permit join, white list off and the list over /ubus
        final int lists = gateway.getReceived("list").size();
        add.findViewById(R.id.auto_search_button).performClick();
        // the join list changes on the UI thread only: polled but not yet delivered, the screen's list is still empty
        waitFor("the first poll", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.getReceived("list").size() > lists;
            }
        });
        // The paused looper does not run during the sleep, so list results posted to the UI thread
        // stay queued and the assert below sees an empty list.
        Thread.sleep(1000);
        final ListView list = (ListView) add.findViewById(R.id.new_dev_list);
        assertEquals(0, list.getAdapter().getCount());
        // The same format string with 2 gives the exact text the search dialog is expected to
        // show.
        final String found = String.format(add.getString(R.string.found_new_devices), 2);
        waitFor("the join list", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No dialog may have been shown yet, and the content view is checked for existence
                // before its text is read.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.content) != null
                        && found.equals(((TextView) d.findViewById(R.id.content)).getText().toString());
            }
        });
        assertTrue(gateway.isJoinPermitted());
        final Dialog searching = ShadowDialog.getLatestDialog();
        // The dialog's button stops the search; once the dialog closes, both found devices are
        // expected in the screen's list.
        searching.findViewById(R.id.button).performClick();
        waitFor("the search to stop", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !searching.isShowing();
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, add.findViewById(R.id.counter_view).getVisibility());

        // Both rows are tapped before the add button is pressed.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        add.findViewById(R.id.add_device_button).performClick();
        waitFor("both devices registered with the cloud", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The cloud's records carry the id with a "0x" prefix, so the expected ids are
                // built that way.
                return ids(cloud.getDevices(gwUid)).containsAll(java.util.Arrays.asList("0x" + NEW1, "0x" + NEW2));
            }
        });
        // Exactly two records are added, so the known units are not registered again.
        assertEquals(known.length() + 2, cloud.getDevices(gwUid).length());
        waitFor("the add screen to close", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // After the screen finishes, the counter is expected INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.counter_view).getVisibility());
    }

    @Test
    public void aRefusedPermitJoinOrALostGatewayClosesTheDialog() throws Exception {
        final StandInGateway gateway = startHttpGateway();
        cloud().addGateway(GW, "AA:BB:CC:00:00:01");
        HomeActivity home = openCloudGateway(startLoggedIn(1));
        shadowOf(home).clickMenuItem(R.id.home_add_device);
        AddDeviceActivity add = startNext(home, AddDeviceActivity.class);

        // the gateway answers permit join with a non-zero code
        gateway.setRefused("permit_join");
        add.findViewById(R.id.auto_search_button).performClick();
        waitForClosedDialogAfter(gateway, "permit_join");

        // the gateway goes away while the join list is polled
        gateway.setRefused(null);
        add.findViewById(R.id.auto_search_button).performClick();
        waitFor("the first poll", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !gateway.getReceived("list").isEmpty();
            }
        });
        // The gateway stops only after it has received a list request, so the failure hits the
        // polling stage.
        gateway.stop();
        waitForClosedDialogAfter(gateway, "list");
    }

    private static void waitForClosedDialogAfter(final StandInGateway gateway, final String method) {
        waitFor("the dialog closed after " + method, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring that the request was received makes sure the dialog closed after that
                // request, not before it was sent.
                return !gateway.getReceived(method).isEmpty() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /**
     * Collects the id of each record and sorts them; CloudDeviceTest reuses it.
     */
    static List<String> ids(JSONArray devices) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < devices.length(); i++) ids.add(devices.getJSONObject(i).getString("id"));
        Collections.sort(ids);
        return ids;
    }
}
