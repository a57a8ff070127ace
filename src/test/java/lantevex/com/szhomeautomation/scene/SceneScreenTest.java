package lantevex.com.szhomeautomation.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.AddGroupActivity;
import lantevex.com.szhomeautomation.activity.AddSceneActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.SceneActivity;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import standin.StandInGateway;

/** The scene screens, from HomeActivity's menu, against the stand-in gateway (not logged in). */
public class SceneScreenTest extends AppTest {
    private static final String MAC = "00124B000E1A2B3C";

    private StandInGateway gw;
    private HomeActivity home;

    /** Each test is a fresh start of the app, whose gateways live in a process-wide model. */
    @Before
    public void forgetGateways() {
        GatewayListModel.getInstance().clear();
    }

    /**
     * Unlike GroupScreens.openGroups, nothing waits for the gateway's units here; the scene menu
     * item is clicked right after openHome.
     */
    private SceneActivity openScenes(String data) throws Exception {
        gw = startGateway("127.0.0.1", MAC, data, false);
        home = openHome(gw);
        shadowOf(home).clickMenuItem(R.id.home_scene);
        return startNext(home, SceneActivity.class);
    }

    /** The texts of each visible scene row: name, "sid : n", "gid : n", member count. */
    private static List<String> rows(SceneActivity scenes) {
        ListView list = (ListView) scenes.findViewById(R.id.scene_list);
        // Measuring and laying out at 1080 by 1920 makes the ListView create children for its
        // current adapter data. Without it, getChildCount can stay 0 or show stale rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row reads, for example, "回家|sid : 1|gid : 1|2": name, scene id, group id and
            // member count.
            rows.add(text(row, R.id.title) + "|" + text(row, R.id.sub_head) + "|" + text(row, R.id.content)
                    + "|" + text(row, R.id.text_right));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * rows() is called first only for its layout side effect, so the children searched below are
     * current.
     */
    private static View rowOf(SceneActivity scenes, String name) {
        rows(scenes);
        ListView list = (ListView) scenes.findViewById(R.id.scene_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.title).equals(name)) return list.getChildAt(i);
        }
        // The message lists the rows as they stand, which shows why the name was missing.
        throw new AssertionError("no row " + name + " in " + rows(scenes));
    }

    private void waitForRows(final SceneActivity scenes, final String what, final List<String> expected) {
        try {
            // The rows are compared as whole ordered lists, so an extra, missing or reordered
            // scene keeps the wait going.
            waitFor(what, 10000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows(scenes).equals(expected);
                }
            });
        } catch (AssertionError e) {
            // When waitFor gives up with an AssertionError, this assertEquals fails again with the
            // expected and actual rows side by side.
            assertEquals(what, expected, rows(scenes));
        }
    }

    /**
     * Builds an ArrayList so that equals against rows() compares element by element in order.
     */
    private static List<String> list(String... rows) {
        List<String> l = new ArrayList<>();
        for (String r : rows) l.add(r);
        return l;
    }

    @Test
    public void listsTheGatewayScenesOrTheEmptyView() throws Exception {
        SceneActivity scenes = openScenes("standin/home.json");
        waitForRows(scenes, "the two scenes", list("回家|sid : 1|gid : 1|2", "睡眠|sid : 2|gid : 2|2"));
        assertEquals(View.GONE, scenes.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void noScenesShowsTheEmptyViewWhoseButtonAdds() throws Exception {
        final SceneActivity scenes = openScenes("standin/empty.json");
        waitFor("the scene list request", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !gw.getReceived("scene_list").isEmpty();
            }
        });
        idle();
        View empty = scenes.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(scenes.getString(R.string.notice_no_scene), text(empty, R.id.notice));
        TextView add = (TextView) empty.findViewById(R.id.button_left);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(scenes.getString(R.string.click_to_add), add.getText().toString());
        // The empty view's button opens AddSceneActivity, the same screen the fab opens in the
        // other tests.
        add.performClick();
        AddSceneActivity addScene = startNext(scenes, AddSceneActivity.class);

        // The gateway has no group: picking one offers to create a group instead.
        addScene.findViewById(R.id.select_group).performClick();
        idle();
        Dialog noGroup = ShadowDialog.getLatestDialog();
        assertTrue(noGroup.isShowing());
        assertEquals(addScene.getString(R.string.notice_no_group), text(noGroup.getWindow().getDecorView(), R.id.title));
        assertEquals(addScene.getString(R.string.notice_no_group_advice), text(noGroup.getWindow().getDecorView(), R.id.content));
        // Accepting the no-group dialog closes it and starts AddGroupActivity.
        noGroup.findViewById(R.id.positive).performClick();
        idle();
        assertFalse(noGroup.isShowing());
        startNext(addScene, AddGroupActivity.class);
    }

    /** Picks a group in AddSceneActivity's list dialog. */
    private static void pickGroup(AddSceneActivity addScene, int position) {
        addScene.findViewById(R.id.select_group).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView groups = (ListView) dialog.findViewById(R.id.list_view);
        groups.performItemClick(null, position, position);
        dialog.findViewById(R.id.positive).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static void done(AddSceneActivity addScene) {
        // After the reset, getTextOfLatestToast reports only a toast raised by this click.
        ShadowToast.reset();
        shadowOf(addScene).clickMenuItem(R.id.done);
        idle();
    }

    @Test
    public void createsASceneOnAGroupChosenFromTheList() throws Exception {
        SceneActivity scenes = openScenes("standin/home.json");
        waitForRows(scenes, "the two scenes", list("回家|sid : 1|gid : 1|2", "睡眠|sid : 2|gid : 2|2"));
        scenes.findViewById(R.id.fab).performClick();
        AddSceneActivity addScene = startNext(scenes, AddSceneActivity.class);

        // The name is checked before the group: an empty name gives invalid_name_length, and a
        // name without a group gives no_group_selected.
        done(addScene);
        assertEquals(addScene.getString(R.string.invalid_name_length), ShadowToast.getTextOfLatestToast());
        ((EditText) addScene.findViewById(R.id.name_editor)).setText("阅读");
        done(addScene);
        assertEquals(addScene.getString(R.string.no_group_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(addScene.isFinishing());

        pickGroup(addScene, 1);
        assertEquals("卧室灯", text(addScene.findViewById(android.R.id.content), R.id.group_name));
        // The screen's member list shows the picked group's two members.
        assertEquals(2, ((ListView) addScene.findViewById(R.id.list_view)).getAdapter().getCount());
        done(addScene);
        assertTrue(addScene.isFinishing());
        // The new scene is appended with the next sid, 3, and the picked group's gid, 2.
        waitForRows(scenes, "the new scene", list("回家|sid : 1|gid : 1|2", "睡眠|sid : 2|gid : 2|2", "阅读|sid : 3|gid : 2|2"));
        // Index 2 is the third scene, the one just created.
        JSONObject created = gw.getScenes().getJSONObject(2);
        assertEquals("阅读", created.getString("name"));
        assertEquals(2, created.getInt("gid"));
    }

    @Test
    public void editsASceneNameAndGroup() throws Exception {
        SceneActivity scenes = openScenes("standin/home.json");
        waitForRows(scenes, "the two scenes", list("回家|sid : 1|gid : 1|2", "睡眠|sid : 2|gid : 2|2"));
        // action_2 on a row opens AddSceneActivity in edit mode, filled with that scene's name and
        // group.
        rowOf(scenes, "睡眠").findViewById(R.id.action_2).performClick();
        AddSceneActivity addScene = startNext(scenes, AddSceneActivity.class);
        assertEquals(addScene.getString(R.string.edit_scene), addScene.getTitle().toString());
        EditText name = (EditText) addScene.findViewById(R.id.name_editor);
        assertEquals("睡眠", name.getText().toString());
        assertEquals("卧室灯", text(addScene.findViewById(android.R.id.content), R.id.group_name));

        name.setText("午睡");
        pickGroup(addScene, 0);
        assertEquals("客厅彩灯", text(addScene.findViewById(android.R.id.content), R.id.group_name));
        done(addScene);
        assertTrue(addScene.isFinishing());
        // The edit keeps sid 2 and only swaps the name and the gid, from 2 to 1.
        waitForRows(scenes, "the changed scene", list("回家|sid : 1|gid : 1|2", "午睡|sid : 2|gid : 1|2"));
        assertEquals(1, gw.getScenes().getJSONObject(1).getInt("gid"));
    }

    @Test
    public void recallsASceneOnItsMembersAndDeletesAnother() throws Exception {
        final SceneActivity scenes = openScenes("standin/home.json");
        waitForRows(scenes, "the two scenes", list("回家|sid : 1|gid : 1|2", "睡眠|sid : 2|gid : 2|2"));
        // Before the recall, member A10003's brightness is 200.
        assertEquals(200, gw.getValue("00124B0001A10003", 1, "bri"));
        ShadowToast.reset();
        rowOf(scenes, "回家").findViewById(R.id.action_1).performClick();
        // The sent toast appears at the tap; the members' values change only later, hence the wait
        // below.
        assertEquals(scenes.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        waitFor("the scene's state on its members", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both members of group 1 must reach brightness 254 before the remaining values
                // are read.
                return Integer.valueOf(254).equals(gw.getValue("00124B0001A10003", 1, "bri"))
                        && Integer.valueOf(254).equals(gw.getValue("00124B0001A10005", 1, "bri"));
            }
        });
        assertEquals(20, gw.getValue("00124B0001A10003", 1, "hue"));
        assertEquals(300, gw.getValue("00124B0001A10005", 1, "ctp"));
        // A10002 is a member of group 2, not of the recalled scene's group 1, so its brightness
        // stays at 120.
        assertEquals(120, gw.getValue("00124B0001A10002", 1, "bri"));

        // Swipe menu of the row: its "delete" button, then the confirmation's delete.
        ViewGroup row = (ViewGroup) rowOf(scenes, "睡眠");
        // The row's second child is the swipe menu, and its first child is the delete button.
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals(scenes.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog text is confirm_to_delete filled in with the scene's name.
        assertEquals(String.format(scenes.getString(R.string.confirm_to_delete), "睡眠"), text(confirm.getWindow().getDecorView(), R.id.content));
        confirm.findViewById(R.id.dangerous).performClick();
        waitForRows(scenes, "the list without the deleted scene", list("回家|sid : 1|gid : 1|2"));
        assertEquals(1, gw.getScenes().length());
    }
}
