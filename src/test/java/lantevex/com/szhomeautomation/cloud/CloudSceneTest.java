/*
 * Runs one scene through the cloud from start to end. It is created on the porch group, listed and
 * recalled from its row, renamed and moved to hall, and then deleted, with each step checked
 * against the scenes and the recall count the cloud holds. Two groups are seeded first, and
 * HomeActivity must load them, because the scene editor picks from that group list. openScenes
 * reopens SceneActivity each time and waits for the expected first row, pickGroup chooses a group
 * in the dialog, and done saves and waits for the success toast.
 */
package lantevex.com.szhomeautomation.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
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
import lantevex.com.szhomeautomation.activity.AddSceneActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.SceneActivity;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import standin.StandInCloud;

/** The scene screens' web branches: create, list, recall, edit and delete through the cloud. */
public class CloudSceneTest extends CloudTest {
    /**
     * The gateway's MAC; addGroup takes it, while getScenes takes the uid returned by addGateway.
     */
    private static final String GW = "00124B00AABB0001";

    @Test
    public void createListRecallEditAndDeleteAScene() throws Exception {
        StandInCloud cloud = cloud();
        String gwUid = cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        JSONArray lamp = new JSONArray().put(new JSONObject().put("id", "0x00124B0001A10002").put("ep", 1)
                .put("pid", 260).put("did", 257));
        // addGroup returns the group's uid, which a saved scene keeps as its guid.
        String hall = cloud.addGroup(GW, "hall", lamp);
        String porch = cloud.addGroup(GW, "porch", lamp);
        HomeActivity home = openCloudGateway(startLoggedIn(1));
        // the scene screens pick from the group list the home screen loads from the cloud
        waitFor("2 groups", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GatewayListModel.getInstance().getByZigBeeMac(GW).getGroupList().size() == 2;
            }
        });

        // create "evening" on the group "porch"
        SceneActivity scenes = openScenes(home, null);
        scenes.findViewById(R.id.fab).performClick();
        AddSceneActivity add = startNext(scenes, AddSceneActivity.class);
        ((EditText) add.findViewById(R.id.name_editor)).setText("evening");
        // Row 1 of the group dialog is porch; the saved scene must carry porch's uid as guid and
        // gid 2.
        pickGroup(add, 1, "porch");
        done(add);
        JSONObject scene = cloud.getScenes(gwUid).getJSONObject(0);
        assertEquals("evening", scene.getString("name"));
        assertEquals(porch, scene.getString("guid"));
        assertEquals(2, scene.getInt("gid"));

        // the list shows it; recall it from its row
        scenes = openScenes(home, "evening");
        // The list shows the one scene, and action_1 on its row recalls it; the cloud must count
        // one recall for the scene's uid.
        ListView list = (ListView) scenes.findViewById(R.id.scene_list);
        list.getChildAt(0).findViewById(R.id.action_1).performClick();
        waitToast(scenes.getString(R.string.sent), 10000);
        assertEquals(1, cloud.getRecalls(scene.getString("uid")));

        // edit: its row opens it with its name and group; rename and move it to "hall"
        list.getChildAt(0).findViewById(R.id.action_2).performClick();
        add = startNext(scenes, AddSceneActivity.class);
        // The editor must open with the stored name and group before either is changed.
        assertEquals("evening", ((EditText) add.findViewById(R.id.name_editor)).getText().toString());
        assertEquals("porch", ((TextView) add.findViewById(R.id.group_name)).getText().toString());
        ((EditText) add.findViewById(R.id.name_editor)).setText("night");
        // Row 0 is hall, so the scene's guid becomes hall's uid and its gid 1, while it stays the
        // only scene.
        pickGroup(add, 0, "hall");
        done(add);
        assertEquals(1, cloud.getScenes(gwUid).length());
        scene = cloud.getScenes(gwUid).getJSONObject(0);
        assertEquals("night", scene.getString("name"));
        assertEquals(hall, scene.getString("guid"));
        assertEquals(1, scene.getInt("gid"));

        // delete from the swipe menu, confirmed
        scenes = openScenes(home, "night");
        // The scene screen is reopened so that its list shows the renamed scene before it is
        // deleted.
        list = (ListView) scenes.findViewById(R.id.scene_list);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // Child 0 of the row's swipe menu deletes; idle lets the confirmation dialog show before
        // its dangerous button confirms.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dangerous).performClick();
        // The row must go, then the success toast must show, and the cloud must hold no scenes.
        waitRows(list, 0);
        waitToast(scenes.getString(R.string.success), 5000);
        assertEquals(0, cloud.getScenes(gwUid).length());
    }

    /** Opens the scene screen from HomeActivity; it shows the live list until the cloud's arrives. */
    private SceneActivity openScenes(HomeActivity home, final String first) {
        // With first null, the wait needs an empty adapter and no laid-out rows; otherwise it
        // needs one laid-out row titled first. The toast reset keeps toasts from earlier steps out
        // of later waits.
        shadowOf(home).clickMenuItem(R.id.home_scene);
        SceneActivity scenes = startNext(home, SceneActivity.class);
        final ListView list = (ListView) scenes.findViewById(R.id.scene_list);
        waitFor("the first scene " + first, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first == null ? list.getChildCount() == 0 && list.getAdapter().getCount() == 0
                        : list.getChildCount() == 1 && first.equals(title(list));
            }
        });
        ShadowToast.reset();
        return scenes;
    }

    /** "select group", a row of the group dialog, confirm: the screen names the group. */
    private static void pickGroup(AddSceneActivity add, int row, String name) {
        // idle lets the group dialog show so that its list_view can be found; the final check
        // requires the chosen group's name on the screen.
        add.findViewById(R.id.select_group).performClick();
        idle();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        choices.performItemClick(null, row, row);
        clickInDialog(R.id.positive);
        assertEquals(name, ((TextView) add.findViewById(R.id.group_name)).getText().toString());
    }

    /**
     * Saves, requires the success toast and the editor finishing, then clears toasts so the next
     * wait starts fresh.
     */
    private static void done(Activity add) {
        shadowOf(add).clickMenuItem(R.id.done);
        waitToast(add.getString(R.string.success), 10000);
        assertTrue(add.isFinishing());
        ShadowToast.reset();
    }

    /**
     * Title of the first laid-out row, so the list must have one.
     */
    private static String title(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Waits for the adapter count and the laid-out rows both to equal rows, so 0 means both are
     * empty.
     */
    private static void waitRows(final ListView list, final int rows) {
        waitFor(rows + " scene rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows && list.getChildCount() == rows;
            }
        });
    }
}
