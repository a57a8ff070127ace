/*
 * Exercises device control through the cloud: the devices in standin/home.json are reported to
 * StandInCloud, a logged-in app opens the gateway through CloudTest helpers, and the device list
 * and parsed values are checked. The lamp panel's on/off button, a drag on the brightness bar and
 * a tap on the colour ring, then the lock's unlock and delete, are each checked by polling the
 * cloud's records. waitForState reads the "st" object of the record whose id is "0x" plus the
 * device id, and drag feeds a synthetic press-move-release sequence.
 */
package lantevex.com.szhomeautomation.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.DeviceControlActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.ExtendedColorLamp;
import lantevex.com.szhomeautomation.model.device.ThermostatBean;
import lantevex.com.szhomeautomation.view.ColorPicker;
import standin.StandInCloud;
import standin.StandInGateway;

public class CloudDeviceTest extends CloudTest {
    private static final String GW = "00124B00AABB0001";
    /**
     * LAMP and LOCK are matched case-insensitively against device ids to find their rows.
     */
    private static final String LAMP = "00124B0001A10003";
    private static final String LOCK = "00124B0001B00001";

    @Test
    public void cloudGatewayOpensWithCloudDevicesAndThePanelPutsItsState() throws Exception {
        final StandInCloud cloud = cloud();
        // false leaves MQTT off on the gateway, so the state checks below read the cloud's
        // records.
        StandInGateway gateway = startGateway("127.0.0.1", GW, "standin/home.json", false);
        final String gwUid = cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        cloud.reportDevices(GW, gateway.getDevices());
        final MainActivity main = startLoggedIn(1);

        HomeActivity home = openCloudGateway(main);
        ListView devices = (ListView) home.findViewById(R.id.home_device_list);
        // all 25 records parse (23 devices), the kinds read at the top level with their reported values
        assertEquals(23, devices.getAdapter().getCount());
        int row = -1;
        int lockRow = -1;
        int units = 0;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            Device device = (Device) devices.getAdapter().getItem(i);
            if (device.getId().equalsIgnoreCase(LAMP)) row = i;
            if (device.getId().equalsIgnoreCase(LOCK)) lockRow = i;
            for (AbsDevice unit : device.getUnits()) {
                units++;
                // Every thermostat unit is expected to read local temperature "26", and the colour
                // lamp unit with device id 258 colour temperature 370.
                if (unit instanceof ThermostatBean) assertEquals("26", ((ThermostatBean) unit).getLocalTemperature());
                if (unit instanceof ExtendedColorLamp && unit.getDeviceId() == 258) {
                    assertEquals(370, ((ExtendedColorLamp) unit).getCtp());
                }
            }
        }
        // 25 units across the 23 listed devices means some devices carry more than one unit.
        assertEquals(25, units);
        assertTrue(row >= 0);
        // idle lets the click post its activity start before startNext takes the intent.
        devices.performItemClick(null, row, row);
        idle();
        final DeviceControlActivity control = startNext(home, DeviceControlActivity.class);
        View panel = control.findViewById(R.id.content);
        panel.findViewById(R.id.header).performClick();
        // The header tap opens the panel; the wait ends once the brightness bar has a width, since
        // the drag below is sized from it.
        waitFor("the open panel", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return control.findViewById(R.id.bri_seek_bar).getWidth() > 0;
            }
        });

        // on/off: the lamp was on
        panel.findViewById(R.id.on_off).performClick();
        // The lamp starts on, so one tap is expected to leave "on" as false in the cloud.
        waitForState(cloud, gwUid, LAMP, "on", false);
        waitToastSent(control);

        // brightness: a drag on the bar
        final View bar = panel.findViewById(R.id.bri_seek_bar);
        // Drags from a quarter to three quarters of the width; the expected value is read back
        // from the bar, so the test does not depend on the bar's range.
        drag(bar, bar.getWidth() / 4f, bar.getWidth() * 3 / 4f, bar.getHeight() / 2f);
        final int bri = ((android.widget.SeekBar) bar).getProgress();
        waitForState(cloud, gwUid, LAMP, "bri", bri);

        // colour: a tap on the left of the colour ring (cyan)
        ColorPicker picker = (ColorPicker) panel.findViewById(R.id.color_picker);
        float r = picker.getWidth() / 2f;
        // Start and end x are both 0.1 r at height r, so the press, moves and release all land on
        // one point near the ring's left edge.
        drag(picker, r * 0.1f, r * 0.1f, r);
        assertEquals(Color.CYAN, picker.getColor());
        waitForState(cloud, gwUid, LAMP, "hue", AbsDevice.getHue(Color.CYAN));

        // unlock: logged in, a lock opens the control screen, whose lock panel puts through the cloud
        devices.performItemClick(null, lockRow, lockRow);
        idle();
        DeviceControlActivity lockControl = startNext(home, DeviceControlActivity.class);
        View lockPanel = lockControl.findViewById(R.id.content);
        lockPanel.findViewById(R.id.header).performClick();
        idle();
        lockPanel.findViewById(R.id.unlock).performClick();
        // After unlock, the cloud record's "lock" state is expected to be true.
        waitForState(cloud, gwUid, LOCK, "lock", true);

        // delete: logged in, the lock's records leave the cloud
        shadowOf(lockControl).clickMenuItem(R.id.delete);
        idle();
        // The confirmation dialog's dangerous button carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dangerous).performClick();
        waitFor("the lock gone from the cloud", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The upper-cased list turns the "0x" prefix into "0X", but LOCK is already upper
                // case and still matches as a substring.
                return !CloudAddDeviceTest.ids(cloud.getDevices(gwUid)).toString().toUpperCase().contains(LOCK);
            }
        });
    }

    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // Down at t, moves to the midpoint at t + 50 and the end at t + 100, release at t + 150,
        // all at one y; idle then runs whatever the touches posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    private static void waitToastSent(final DeviceControlActivity control) {
        waitToast(control.getString(R.string.sent), 10000);
        // Clearing toasts after the match keeps this "sent" toast from satisfying a later wait.
        ShadowToast.reset();
    }

    private static void waitForState(final StandInCloud cloud, final String gwUid, final String id, final String key, final Object value) {
        waitFor("cloud " + key + " = " + value, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray devices = cloud.getDevices(gwUid);
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject d = devices.getJSONObject(i);
                    if (d.getString("id").equalsIgnoreCase("0x" + id)) {
                        // Both sides go through String.valueOf, so false matches a JSON false and
                        // an int matches a JSON number; a missing key gives "null" and keeps the
                        // wait going, as does a record that is not found.
                        return String.valueOf(value).equals(String.valueOf(d.getJSONObject("st").opt(key)));
                    }
                }
                return false;
            }
        });
    }
}
