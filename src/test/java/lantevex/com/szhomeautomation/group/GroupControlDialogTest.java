package lantevex.com.szhomeautomation.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.GroupActivity;
import lantevex.com.szhomeautomation.activity.GroupDetailActivity;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.view.ColorPicker;
import standin.StandInGateway;

/** The control dialog of a colour group sends group_set for each control a person moves. */
public class GroupControlDialogTest extends GroupScreens {
    @Test
    public void brightnessSaturationColourTemperatureAndColourReachTheGateway() throws Exception {
        final StandInGateway gateway = startGateway("127.0.0.1", MAC, homeWithColourGroup(), true);
        GroupActivity groups = openGroups(gateway);
        ListView list = list(groups, R.id.group_list);
        // Three rows: the two groups from home.json plus the added colour group.
        waitForRows(list, 3);
        // On a group row, action_1 opens the group's detail screen.
        list.getChildAt(waitForRow(list, "彩色灯组", true)).findViewById(R.id.action_1).performClick();
        GroupDetailActivity detail = startNext(groups, GroupDetailActivity.class);
        startServices();
        detail.findViewById(R.id.control_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        SeekBar bri = (SeekBar) dialog.findViewById(R.id.bri_seek_bar);
        SeekBar sat = (SeekBar) dialog.findViewById(R.id.sat_seek_bar);
        SeekBar ctp = (SeekBar) dialog.findViewById(R.id.ctp_seek_bar);
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.color_picker);
        // Brightness is dragged from 10% to 80% of the bar's width.
        drag(bri, 0.1f, 0.8f);
        waitForGroupSets(gateway, 1);
        // a touch on the saturation bar where it stands (0) sends that bar's own value
        drag(sat, 0f, 0f);
        waitForGroupSets(gateway, 2);
        drag(ctp, 0.2f, 0.4f);
        waitForGroupSets(gateway, 3);
        // A tap on the picker below the centre, 80% of the way to the bottom edge, chooses the
        // colour.
        long t = SystemClock.uptimeMillis();
        float cx = picker.getWidth() / 2f;
        float cy = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy + cy * 0.8f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx, cy + cy * 0.8f, 0));
        idle();
                List<JSONObject> sets = waitForGroupSets(gateway, 4);

        // Brightness above 150 and colour temperature above 40 show that the drags moved the bars,
        // not just touched them.
        assertTrue(bri.getProgress() > 150 && ctp.getProgress() > 40);
        // The body is compared as exact JSON text, with the key order id first and then the
        // control.
        assertEquals("{\"id\":3,\"bri\":" + bri.getProgress() + "}", sets.get(0).toString());
        assertEquals("{\"id\":3,\"sat\":0}", sets.get(1).toString());
        assertEquals("{\"id\":3,\"ctp\":" + ctp.getProgress() + "}", sets.get(2).toString());
        int hue = AbsDevice.getHue(picker.getColor());
        // The tap point should give a hue between 50 and 80.
        assertTrue("hue " + hue, hue > 50 && hue < 80);
        assertEquals("{\"id\":3,\"hue\":" + hue + "}", sets.get(3).toString());
        // Both member lamps, endpoint 1, hold every value that was sent.
        for (String id : new String[]{"00124B0001A10005", "00124B0001A10006"}) {
            assertEquals(bri.getProgress(), gateway.getValue(id, 1, "bri"));
            assertEquals(0, gateway.getValue(id, 1, "sat"));
            assertEquals(ctp.getProgress(), gateway.getValue(id, 1, "ctp"));
            assertEquals(hue, gateway.getValue(id, 1, "hue"));
        }
    }

    /** A finger put down at fraction from of the bar's width and lifted at fraction to. */
    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down, one move and up, 50 ms apart; the move and the up use the same point, so the bar
        // ends at fraction to.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
        idle();
    }

    /**
     * Polls for up to 10 s until at least count group_set messages have arrived, then returns all
     * of them in the order received.
     */
    private static List<JSONObject> waitForGroupSets(final StandInGateway gateway, final int count) {
        waitFor(count + " group_set", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.getReceived("group_set").size() >= count;
            }
        });
        return gateway.getReceived("group_set");
    }

    /** The stand-in's home plus a group of its two extended colour lamps. */
    private String homeWithColourGroup() throws Exception {
        // The Scanner's \A delimiter makes the whole stream a single token, so next() returns the
        // entire JSON text.
        InputStream in = getClass().getClassLoader().getResourceAsStream("standin/home.json");
        JSONObject home = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        // The group id 3 matches the id expected in each group_set, and both members use endpoint
        // 1.
        home.getJSONArray("groups").put(new JSONObject("{\"id\":3,\"name\":\"彩色灯组\",\"visible\":true,\"device\":["
                + "{\"id\":\"00124B0001A10006\",\"ep\":1},{\"id\":\"00124B0001A10005\",\"ep\":1}]}"));
        File file = File.createTempFile("home-colour-group", ".json");
        // The temp file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), home.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
