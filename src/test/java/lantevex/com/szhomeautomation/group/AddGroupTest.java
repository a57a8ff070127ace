package lantevex.com.szhomeautomation.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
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
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import standin.StandInGateway;

/** A new group with a name and two member units goes to the gateway as MQTT 107. */
public class AddGroupTest extends GroupScreens {
    @Test
    public void newGroupWithTwoMembersReachesTheGatewayAndTheList() throws Exception {
        final StandInGateway gateway = startGateway("127.0.0.1", MAC, "standin/home.json", true);
        GroupActivity groups = openGroups(gateway);
        ListView list = list(groups, R.id.group_list);
        waitForRows(list, 2);
        groups.findViewById(R.id.fab).performClick();
        AddGroupActivity add = startNext(groups, AddGroupActivity.class);
        startServices();

        add.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filter_editor)).setText("00124b0001a1000");
        ListView addables = (ListView) dialog.findViewById(R.id.addable_list);
        idle();
        // Clicks each addable row whose id ends in A10003 or A10004; getChildAt(i) expects the row
        // at adapter position i to be laid out.
        for (int i = 0; i < addables.getAdapter().getCount(); i++) {
            String id = ((AbsDevice) addables.getAdapter().getItem(i)).getId();
            if (id.endsWith("A10003") || id.endsWith("A10004")) {
                addables.performItemClick(addables.getChildAt(i), i, i);
            }
        }
        assertEquals("2/7", ((TextView) dialog.findViewById(R.id.counter)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        idle();
        assertEquals(2, list(add, R.id.group_member_list).getAdapter().getCount());

        // Done with an empty name is refused with a toast and the screen stays open.
        shadowOf(add).clickMenuItem(R.id.done);
        assertEquals(add.getString(R.string.invalid_name_length), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.name_editor)).setText("书房灯");
        shadowOf(add).clickMenuItem(R.id.done);
        assertEquals(add.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        waitForRow(list, "书房灯", true);
        JSONObject created = gateway.getGroups().getJSONObject(2);
        assertEquals("书房灯", created.getString("name"));
        JSONArray members = created.getJSONArray("device");
        assertEquals(2, members.length());
        assertEquals("00124B0001A10003", members.getJSONObject(0).getString("id"));
        assertEquals("00124B0001A10004", members.getJSONObject(1).getString("id"));
    }

    @Test
    public void withoutUnitsToAddTheCodesMessageShows() throws Exception {
        // With empty.json there are no units, so the add screen has nothing to offer.
        GroupActivity groups = openGroups(startGateway("127.0.0.1", MAC, "standin/empty.json", true));
        groups.findViewById(R.id.button_left).performClick();
        AddGroupActivity add = startNext(groups, AddGroupActivity.class);
        add.findViewById(R.id.fab).performClick();
        assertEquals(add.getString(R.string.no_addable_device), ShadowToast.getTextOfLatestToast());
    }
}
