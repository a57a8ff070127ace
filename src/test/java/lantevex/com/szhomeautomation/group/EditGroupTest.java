package lantevex.com.szhomeautomation.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.AddGroupActivity;
import lantevex.com.szhomeautomation.activity.GroupActivity;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import standin.StandInGateway;

/** Rename a group and change its members (MQTT 107 with gid); delete one (MQTT 109). */
public class EditGroupTest extends GroupScreens {
    @Test
    public void editNameAndMembersThenDeleteFromTheSwipeMenu() throws Exception {
        StandInGateway gateway = startGateway("127.0.0.1", MAC, "standin/home.json", true);
        GroupActivity groups = openGroups(gateway);
        ListView list = list(groups, R.id.group_list);
        waitForRows(list, 2);
        // waitForRow returns the row's position, which is then used to find that row's child view.
        int row = waitForRow(list, "卧室灯", true);
        // On a group row, action_2 opens the add screen in edit mode.
        list.getChildAt(row).findViewById(R.id.action_2).performClick();
        AddGroupActivity edit = startNext(groups, AddGroupActivity.class);
        startServices();
        assertEquals(edit.getString(R.string.edit_group), edit.getSupportActionBar().getTitle().toString());
        EditText name = (EditText) edit.findViewById(R.id.name_editor);
        assertEquals("卧室灯", name.getText().toString());
        ListView members = list(edit, R.id.group_member_list);
        idle();
        // The screen starts with the group's two members; the second is A10002.
        assertEquals(2, members.getChildCount());
        assertEquals("00124B0001A10002", text(members, 1, R.id.item));

        // Removing the second member leaves one, so the add below brings the count back to two.
        swipeAndTap(members, 1, edit.getString(R.string.delete));
        assertEquals(1, members.getAdapter().getCount());
        edit.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filter_editor)).setText("A10006");
        ListView addables = (ListView) dialog.findViewById(R.id.addable_list);
        idle();
        for (int i = 0; i < addables.getAdapter().getCount(); i++) {
            if (((AbsDevice) addables.getAdapter().getItem(i)).getEndpointId() == 2) {
                addables.performItemClick(addables.getChildAt(i), i, i);
            }
        }
        dialog.findViewById(R.id.positive).performClick();
        name.setText("主卧灯");
        // Done sends the edit and returns to the group list.
        shadowOf(edit).clickMenuItem(R.id.done);

        row = waitForRow(list, "主卧灯", true);
        // The renamed row keeps gid 2, so the edit changed the existing group rather than creating
        // one.
        assertEquals("gid : 2", text(list, row, R.id.sub_head));
        JSONObject changed = gateway.getGroups().getJSONObject(1);
        assertEquals("主卧灯", changed.getString("name"));
        JSONArray device = changed.getJSONArray("device");
        assertEquals(2, device.length());
        assertEquals("00124B0001A10001", device.getJSONObject(0).getString("id"));
        assertEquals("00124B0001A10006", device.getJSONObject(1).getString("id"));
        // The added member carries endpoint 2, the one picked in the dialog.
        assertEquals(2, device.getJSONObject(1).getInt("ep"));

        swipeAndTap(list, waitForRow(list, "客厅彩灯", true), groups.getString(R.string.delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(String.format(groups.getString(R.string.confirm_to_delete), "客厅彩灯"),
                ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        // The dangerous button confirms the delete.
        confirm.findViewById(R.id.dangerous).performClick();
        waitForRow(list, "客厅彩灯", false);
        waitForRows(list, 1);
        assertEquals(1, gateway.getGroups().length());
        // Only the group with id 2 is left, so the delete removed the other group.
        assertEquals(2, gateway.getGroups().getJSONObject(0).getInt("id"));
    }
}
