/*
 * Tests the rules screen against the cloud object from cloud(). Two seeded rules are listed, one
 * is enabled and the other deleted. A rule built through the full chain of condition and action
 * screens must then be stored by the cloud with the chosen switch, lamp and values. Each child
 * screen is reached with startNext and left through back, which checks that it finished and passes
 * its result to its parent, while done presses a screen's done menu item. row builds row views
 * from the adapter instead of taking laid-out children, and rule looks a stored rule up by its
 * name.
 */
package lantevex.com.szhomeautomation.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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
import lantevex.com.szhomeautomation.activity.AddActionActivity;
import lantevex.com.szhomeautomation.activity.AddConditionsActivity;
import lantevex.com.szhomeautomation.activity.AddStrategyActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.SelectAttrActivity;
import lantevex.com.szhomeautomation.activity.SelectCategoryActivity;
import lantevex.com.szhomeautomation.activity.SelectTargetActivity;
import lantevex.com.szhomeautomation.activity.SelectTypeActivity;
import lantevex.com.szhomeautomation.activity.StrategyActivity;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import standin.StandInCloud;

/** The rules screen's web branch: list, enable and delete against the cloud. */
public class CloudRuleTest extends CloudTest {
    /**
     * The gateway's MAC; SWITCH and LAMP are device ids that tap picks at endpoint 1, and LAMP is
     * also the action target inside rule().
     */
    private static final String GW = "00124B00AABB0001";
    private static final String SWITCH = "00124B0001A20001";
    private static final String LAMP = "00124B0001A10002";

    /**
     * Builds a rule as the cloud holds it: the given rid, name and state (0 is off, and enabling
     * turns it to 1, as the first test checks), an empty exp, one condition of type 1 at 08:00,
     * and one action that switches the lamp's endpoint 1 on with no delay.
     */
    private static JSONObject rule(int rid, String name, int state) throws Exception {
        return new JSONObject().put("rid", rid).put("name", name).put("state", state).put("exp", "")
                .put("cond", new JSONArray().put(new JSONObject().put("idx", 1).put("trig", 1).put("type", 1)
                        .put("time", "08:00")))
                .put("act", new JSONArray().put(new JSONObject().put("idx", 1).put("delay", 0).put("type", 1)
                        .put("id", "00124B0001A10002").put("ep", 1).put("cmd", "on").put("val", true)));
    }

    @Test
    public void rulesListEnableAndDeleteThroughTheCloud() throws Exception {
        final StandInCloud cloud = cloud();
        final String gwUid = cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        cloud.addRule(GW, rule(1, "morning", 1));
        cloud.addRule(GW, rule(2, "night", 0));
        HomeActivity home = openCloudGateway(startLoggedIn(1));
        shadowOf(home).clickMenuItem(R.id.home_strategy);
        final StrategyActivity rules = startNext(home, StrategyActivity.class);
        final ListView list = (ListView) rules.findViewById(R.id.scene_list);
        // The adapter may still be null before the list loads, so it is checked before its count.
        waitFor("2 rules", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // row builds each view from the adapter, so these reads do not depend on layout.
        assertEquals("morning", text(row(list, 0), R.id.title));
        assertEquals("night", text(row(list, 1), R.id.title));

        // enable "night": the cloud's rule state follows
        row(list, 1).findViewById(R.id.action_1).performClick();
        // action_1 of the night row enables it: first the sent toast, then the stored state must
        // have gone from 0 to 1.
        waitToast(rules.getString(R.string.sent), 10000);
        assertEquals(1, rule(cloud.getRules(gwUid), "night").getInt("state"));

        // delete "morning" from its swipe menu, confirmed
        ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
        // Child 0 of row 0's swipe menu is delete; idle lets the confirmation show before its
        // dangerous button confirms.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dangerous).performClick();
        waitFor("1 rule", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("night", text(row(list, 0), R.id.title));
        assertEquals(1, cloud.getRules(gwUid).length());
        // rule returns null once no stored rule has that name.
        assertEquals(null, rule(cloud.getRules(gwUid), "morning"));
    }

    @Test
    public void ruleCreatedWhileLoggedInIsStoredByTheCloud() throws Exception {
        final StandInCloud cloud = cloud();
        final String gwUid = cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        // The devices of a gateway started locally with home.json are reported to the cloud, so
        // that the target lists can offer SWITCH and LAMP.
        cloud.reportDevices(GW, startGateway("127.0.0.1", GW, "standin/home.json", false).getDevices());
        HomeActivity home = openCloudGateway(startLoggedIn(1));
        shadowOf(home).clickMenuItem(R.id.home_strategy);
        StrategyActivity rules = startNext(home, StrategyActivity.class);
        rules.findViewById(R.id.fab).performClick();
        final AddStrategyActivity add = startNext(rules, AddStrategyActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("回家开灯");

        // trigger: the switch's on/off equals on
        add.findViewById(R.id.btn_add_trigger).performClick();
        AddConditionsActivity cond = startNext(add, AddConditionsActivity.class);
        // tv_device opens the target list. Each pick finishes its screen, and back hands the
        // result to the condition screen before the next step.
        cond.findViewById(R.id.tv_device).performClick();
        SelectTargetActivity target = startNext(cond, SelectTargetActivity.class);
        tap((ListView) target.findViewById(R.id.lv_select_target), SWITCH);
        back(cond, target);
        // Each of the three choices opens a fresh SelectTypeActivity. The labels on/off, equal and
        // on become the stored cmd on, op equal and val true, checked at the end.
        for (String step : new String[]{"开/关", "等于", "开"}) {
            SelectTypeActivity type = startNext(cond, SelectTypeActivity.class);
            tap((ListView) type.findViewById(R.id.lv_select_type), step);
            back(cond, type);
        }
        // done finishes the condition screen, and back passes the condition on to
        // AddStrategyActivity.
        done(cond);
        back(add, cond);

        // action: the lamp on
        add.findViewById(R.id.btn_add_action).performClick();
        AddActionActivity action = startNext(add, AddActionActivity.class);
        action.findViewById(R.id.tv_target).performClick();
        // Row 0 of the category list is clicked without reading its label, and the lamp is then
        // looked for among the targets that follow.
        SelectCategoryActivity category = startNext(action, SelectCategoryActivity.class);
        ((ListView) category.findViewById(R.id.lv_category)).performItemClick(null, 0, 0);
        back(action, category);
        target = startNext(action, SelectTargetActivity.class);
        tap((ListView) target.findViewById(R.id.lv_select_target), LAMP);
        back(action, target);
        // tv_command opens SelectAttrActivity, where the row labelled on gives the action's stored
        // val true.
        action.findViewById(R.id.tv_command).performClick();
        SelectAttrActivity attr = startNext(action, SelectAttrActivity.class);
        tap((ListView) attr.findViewById(R.id.lv_device), "开");
        back(action, attr);
        done(action);
        back(add, action);

        // done saves the rule, and the wait allows time for the cloud to answer before the screen
        // finishes.
        done(add);
        waitFor("the screen to close", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The latest toast must be success, and the cloud must hold just this rule, with rid 1.
        assertEquals(add.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        JSONObject saved = rule(cloud.getRules(gwUid), "回家开灯");
        assertEquals(1, cloud.getRules(gwUid).length());
        assertEquals(1, saved.getInt("rid"));
        JSONObject c = saved.getJSONArray("cond").getJSONObject(0);
        // The fields are joined so that one assertion shows them all, e.g. SWITCH followed by on
        // equal true for the condition.
        assertEquals(SWITCH + " on equal true", c.getString("id") + " " + c.getString("cmd") + " " + c.getString("op") + " " + c.get("val"));
        JSONObject a = saved.getJSONArray("act").getJSONObject(0);
        assertEquals(LAMP + " 1 true", a.getString("id") + " " + a.getInt("ep") + " " + a.get("val"));
    }

    /** Taps the row of the device with this id (endpoint 1), or the row named so. */
    private static void tap(final ListView list, final String what) {
        // Waits until a row matches, then clicks the first match. An AbsDevice item matches by id,
        // ignoring case, at endpoint 1; any other item matches when its tv_name text equals what
        // exactly. Rows come from getView, so rows that are not laid out can match too.
        waitFor("row " + what, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null adapter counts as no match, so the wait goes on until the screen has
                // loaded its list.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
                    if (item instanceof AbsDevice ? ((AbsDevice) item).getId().equalsIgnoreCase(what)
                            && ((AbsDevice) item).getEndpointId() == 1 : name != null && what.equals(name.getText().toString())) {
                        list.performItemClick(null, i, i);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Hands the finished screen's result to the one that started it. */
    private static void back(Activity parent, Activity child) {
        // The child must have finished before its result is read. Its own starting intent is
        // passed as the request, and idle then lets the parent handle the result.
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Presses the done menu item, then idles so that the screen's response runs before the next
     * step.
     */
    private static void done(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.done);
        idle();
    }

    /**
     * Builds a new row view from the adapter, so a row can be read or clicked without being laid
     * out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first stored rule whose name equals name exactly, or null if none does;
     * getString throws if a rule has no name.
     */
    private static JSONObject rule(JSONArray rules, String name) throws Exception {
        for (int i = 0; i < rules.length(); i++) {
            if (rules.getJSONObject(i).getString("name").equals(name)) return rules.getJSONObject(i);
        }
        return null;
    }
}
