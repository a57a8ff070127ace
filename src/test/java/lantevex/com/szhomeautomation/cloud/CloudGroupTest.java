/*
 * Tests the group screens against the cloud object from cloud(). One test lists and deletes
 * groups. The other creates a group from every reported device, renames it and drops a member,
 * then switches it on and off and dims it from GroupDetailActivity. Writes to the cloud go by the
 * gateway's MAC, while reads use the uid that addGateway returns, and each screen step is checked
 * against those reads. openGroups reaches GroupActivity through HomeActivity, waitRows waits for
 * the adapter and the laid-out rows to agree, and waitForState finds each member's value either at
 * the top of its device object or inside its st object.
 */
package lantevex.com.szhomeautomation.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.AddGroupActivity;
import lantevex.com.szhomeautomation.activity.GroupActivity;
import lantevex.com.szhomeautomation.activity.GroupDetailActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import standin.StandInCloud;

/** The group screens' web branches: list, delete, create, edit and control through the cloud. */
public class CloudGroupTest extends CloudTest {
    /**
     * The single gateway's MAC; addGroup and reportDevices take it, while getGroups and getDevices
     * take the uid from addGateway.
     */
    private static final String GW = "00124B00AABB0001";

    @Test
    public void groupListFromTheCloudAndDelete() throws Exception {
        final StandInCloud cloud = cloud();
        final String gwUid = cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        // One member at endpoint 1; both groups get the same array, since only their names and
        // their count are checked.
        JSONArray lamp = new JSONArray().put(new JSONObject().put("id", "0x00124B0001A10002").put("ep", 1)
                .put("pid", 260).put("did", 257));
        cloud.addGroup(GW, "hall", lamp);
        cloud.addGroup(GW, "porch", lamp);
        final ListView list = (ListView) openGroups().findViewById(R.id.group_list);
        // The rows are expected in the order the groups were added: hall, then porch.
        waitRows(list, 2);
        assertEquals("hall", title(list, 0));
        assertEquals("porch", title(list, 1));

        // the row's swipe-menu "delete", confirmed
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // The click above hits child 0 of the row's swipe menu, its child 1, which is delete here.
        // idle lets the confirmation dialog show before its dangerous button is pressed.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dangerous).performClick();
        waitRows(list, 1);
        assertEquals("porch", title(list, 0));
        // The cloud must drop the group too, leaving one of the two.
        assertEquals(1, cloud.getGroups(gwUid).length());
    }

    @Test
    public void createEditAndControlAGroup() throws Exception {
        final StandInCloud cloud = cloud();
        final String gwUid = cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        // Three devices to choose members from. Their order here, A10006, A10003, A10002, is the
        // order of the edited group's members below, where they carry a 0x prefix.
        cloud.reportDevices(GW, new JSONArray()
                .put(lamp("00124B0001A10006", 260, 258)).put(lamp("00124B0001A10003", 0xC05E, 512))
                .put(lamp("00124B0001A10002", 260, 257)));
        GroupActivity groups = openGroups();
        ListView list = (ListView) groups.findViewById(R.id.group_list);
        // Zero rows confirms the empty cloud list has loaded before the FAB is used. The toast
        // reset keeps an earlier toast from being taken for the success toast that waitFinished
        // waits for.
        waitRows(list, 0);
        ShadowToast.reset();

        // create: FAB, a name, "select all" in the member dialog, done
        groups.findViewById(R.id.fab).performClick();
        AddGroupActivity add = startNext(groups, AddGroupActivity.class);
        ((EditText) add.findViewById(R.id.name_editor)).setText("lounge");
        // The FAB opens the member dialog; its checkbox row selects all the devices, as the
        // three-member check after saving confirms.
        add.findViewById(R.id.fab).performClick();
        idle();
        clickInDialog(R.id.checkbox_layout);
        clickInDialog(R.id.positive);
        // done saves through the cloud; waitFinished then requires the success toast and the
        // screen finishing.
        shadowOf(add).clickMenuItem(R.id.done);
        waitFinished(add);
        assertEquals(1, cloud.getGroups(gwUid).length());
        JSONObject group = cloud.getGroups(gwUid).getJSONObject(0);
        assertEquals("lounge", group.getString("name"));
        assertEquals(3, group.getJSONArray("devices").length());

        // edit: the row's edit button, a new name, the third member swiped away
        shadowOf(groups).clickMenuItem(R.id.refresh);
        // The new group shows only after the refresh menu item reloads the list.
        waitRows(list, 1);
        // action_2 on a group row opens AddGroupActivity to edit that group, with its three
        // members listed.
        list.getChildAt(0).findViewById(R.id.action_2).performClick();
        add = startNext(groups, AddGroupActivity.class);
        ((EditText) add.findViewById(R.id.name_editor)).setText("lounge 2");
        ListView members = (ListView) add.findViewById(R.id.group_member_list);
        // Once the three member rows are laid out, child 0 of the third row's swipe menu removes
        // that member, leaving A10006 and A10003 in that order.
        waitRows(members, 3);
        ((ViewGroup) ((ViewGroup) members.getChildAt(2)).getChildAt(1)).getChildAt(0).performClick();
        shadowOf(add).clickMenuItem(R.id.done);
        waitFinished(add);
        group = cloud.getGroups(gwUid).getJSONObject(0);
        assertEquals("lounge 2", group.getString("name"));
        assertEquals("0x00124B0001A10006", group.getJSONArray("devices").getJSONObject(0).getString("id"));
        assertEquals("0x00124B0001A10003", group.getJSONArray("devices").getJSONObject(1).getString("id"));
        assertEquals(2, group.getJSONArray("devices").length());

        // control: on, off, then the brightness bar of the group control dialog
        shadowOf(groups).clickMenuItem(R.id.refresh);
        // The row count stays 1 across the rename, so the title is checked too, to wait past the
        // old name.
        waitFor("the edited row", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1 && "lounge 2".equals(title(list, 0));
            }
        });
        // action_1 opens the group's detail screen with its open, close and control buttons.
        list.getChildAt(0).findViewById(R.id.action_1).performClick();
        GroupDetailActivity detail = startNext(groups, GroupDetailActivity.class);
        assertTrue(detail.findViewById(R.id.open_button).isShown());
        detail.findViewById(R.id.open_button).performClick();
        // Each button must change both members' on value in the cloud. lamp() starts every device
        // off, so true can only come from this click.
        waitForState(cloud, gwUid, "on", true);
        detail.findViewById(R.id.close_button).performClick();
        waitForState(cloud, gwUid, "on", false);
        detail.findViewById(R.id.control_button).performClick();
        idle();
        View bar = ShadowDialog.getLatestDialog().findViewById(R.id.bri_seek_bar);
        // Touch events only move a laid-out bar, so a shown bar with a positive width is required
        // first.
        assertTrue(bar.isShown() && bar.getWidth() > 0);
        // Drags from a quarter to half of the bar's width along its vertical centre, with down,
        // move and up 50 ms apart, e.g. pressing at x 100 and lifting at x 200 on a 400-pixel bar;
        // the resulting progress is read back, not predicted.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle();
        int bri = ((SeekBar) bar).getProgress();
        // Members start at bri 10 from lamp(), and the value sent must be nonzero and end up held
        // by both members exactly as the bar's progress.
        assertTrue(bri > 0);
        waitForState(cloud, gwUid, "bri", bri);
        waitToast(detail.getString(R.string.sent), 5000);
    }

    /**
     * Logs in, opens the cloud gateway from MainActivity, and starts GroupActivity from
     * HomeActivity's group menu item.
     */
    private GroupActivity openGroups() throws Exception {
        HomeActivity home = openCloudGateway(startLoggedIn(1));
        shadowOf(home).clickMenuItem(R.id.home_group);
        return startNext(home, GroupActivity.class);
    }

    /**
     * A reported device at endpoint 1 with ol true, off and at bri 10, so both switching and
     * dimming show up as changed values.
     */
    private static JSONObject lamp(String id, int pid, int did) throws Exception {
        return new JSONObject().put("id", id).put("ol", true).put("ep", 1).put("pid", pid).put("did", did)
                .put("on", false).put("bri", 10);
    }

    /**
     * Requires the adapter count and the laid-out child count to agree, so rows can be reached
     * with getChildAt right after; zero waits for an empty, laid-out list.
     */
    private static void waitRows(final ListView list, final int rows) {
        waitFor(rows + " rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    /**
     * A save ends with the success toast and the screen finishing. The toasts are then cleared so
     * that the next save's wait cannot match this one.
     */
    private static void waitFinished(final AddGroupActivity add) {
        waitToast(add.getString(R.string.success), 10000);
        assertTrue(add.isFinishing());
        ShadowToast.reset();
    }

    /** Both members of the group, each in the web layout's place for its kind, hold the value. */
    private static void waitForState(final StandInCloud cloud, final String gwUid, final String key, final Object value) {
        // Only the first two devices the cloud returns are read, which here are A10006 and A10003,
        // the members left after the edit. Values are compared as strings, so true matches true
        // and a progress of 37 matches a held 37 whether it is stored as an int or a long.
        waitFor("both members' " + key + " = " + value, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray devices = cloud.getDevices(gwUid);
                int matched = 0;
                for (int i = 0; i < 2; i++) {
                    JSONObject d = devices.getJSONObject(i);
                    // A device without the key at the top must have an st object, or getJSONObject
                    // throws a JSONException; opt gives null when st lacks the key, which then
                    // fails to match.
                    Object held = d.has(key) ? d.get(key) : d.getJSONObject("st").opt(key);
                    if (String.valueOf(value).equals(String.valueOf(held))) matched++;
                }
                return matched == 2;
            }
        });
    }

    /**
     * Reads the title of the laid-out row i, so that row must already be a child of the list.
     */
    private static String title(ListView list, int i) {
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
