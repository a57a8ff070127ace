package lantevex.com.szhomeautomation.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.AddActionActivity;
import lantevex.com.szhomeautomation.activity.AddConditionsActivity;
import lantevex.com.szhomeautomation.activity.AddStrategyActivity;
import lantevex.com.szhomeautomation.activity.AddTimerActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.SelectAttrActivity;
import lantevex.com.szhomeautomation.activity.SelectCategoryActivity;
import lantevex.com.szhomeautomation.activity.SelectTargetActivity;
import lantevex.com.szhomeautomation.activity.SelectTimesActivity;
import lantevex.com.szhomeautomation.activity.SelectTypeActivity;
import lantevex.com.szhomeautomation.activity.StrategyActivity;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.Scene;
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import standin.StandInGateway;

public class StrategyCreateTest extends AppTest {
    private static final String SWITCH = "00124B0001A20001";
    private static final String LAMP = "00124B0001A10002";
    private static final String LUX = "00124B0001AD0001";
    private static final String ZONE = "00124B0001A80001";
    private static final String LAMP_CONTROLLER = "00124B0001B10001";

    private StandInGateway gateway;
    private StrategyActivity strategies;

    private AddStrategyActivity openAdd() throws Exception {
        // Reuses StrategyListTest's gateway MAC; the last argument is true here.
        gateway = startGateway("127.0.0.1", StrategyListTest.MAC, "standin/home.json", true);
        HomeActivity home = openHome(gateway);
        shadowOf(home).clickMenuItem(R.id.home_strategy);
        strategies = startNext(home, StrategyActivity.class);
        startServices();
        final ListView list = (ListView) strategies.findViewById(R.id.scene_list);
        // home.json starts with two rules, which is why a saved rule later shows up as the third.
        waitFor("the rules", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        strategies.findViewById(R.id.fab).performClick();
        return startNext(strategies, AddStrategyActivity.class);
    }

    /** Hands the finished screen's result to the one that started it, as Android does. */
    private static void back(Activity parent, Activity child) {
        // A step that did not finish fails here, naming the screen, instead of at a later and less
        // clear point.
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        // Passes the child's starting intent, its result code and its result intent to the parent.
        // Without this, the parent never sees the choice made in the child screen.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static void done(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.done);
        idle();
    }

    /** Taps the first row whose item has the given text in its toString or matches the id. */
    private static void tapRow(final ListView list, final Matcher matcher) {
        waitFor("a row to tap", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getView(i, null, list) builds a fresh row for each position, so a matcher can
                // read text even in rows that are not laid out. Only the first match is clicked,
                // and the wait keeps retrying while the adapter is missing or has no match.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (matcher.matches(list.getAdapter().getItem(i), list.getAdapter().getView(i, null, list))) {
                        list.performItemClick(null, i, i);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private interface Matcher {
        boolean matches(Object item, View row);
    }

    private static Matcher device(final String id, final int ep) {
        return new Matcher() {
            @Override
            public boolean matches(Object item, View row) {
                // The id is compared ignoring case, and the endpoint must match too.
                return ((AbsDevice) item).getId().equalsIgnoreCase(id) && ((AbsDevice) item).getEndpointId() == ep;
            }
        };
    }

    private static Matcher named(final String name) {
        return new Matcher() {
            @Override
            public boolean matches(Object item, View row) {
                TextView tv = (TextView) row.findViewById(R.id.tv_name);
                // A row without tv_name never matches and does not throw.
                return tv != null && name.equals(tv.getText().toString());
            }
        };
    }

    private static String rowText(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // The row is built fresh from the adapter, so this works without laying out the list.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.content)).getText().toString();
    }

    /** Device, then SelectTypeActivity's attribute, operator and value steps. */
    private void addTrigger(AddStrategyActivity add, String id, String attr, String op, String value) {
        add.findViewById(R.id.btn_add_trigger).performClick();
        AddConditionsActivity cond = startNext(add, AddConditionsActivity.class);
        cond.findViewById(R.id.tv_device).performClick();
        SelectTargetActivity target = startNext(cond, SelectTargetActivity.class);
        tapRow((ListView) target.findViewById(R.id.lv_select_target), device(id, 1));
        back(cond, target);
        // Each of the three steps, attribute, operator and value, starts a new SelectTypeActivity,
        // and its result must be handed back before the next one can start.
        SelectTypeActivity step = startNext(cond, SelectTypeActivity.class);
        tapRow((ListView) step.findViewById(R.id.lv_select_type), named(attr));
        back(cond, step);
        step = startNext(cond, SelectTypeActivity.class);
        tapRow((ListView) step.findViewById(R.id.lv_select_type), named(op));
        back(cond, step);
        step = startNext(cond, SelectTypeActivity.class);
        ListView values = (ListView) step.findViewById(R.id.lv_select_type);
        // A visible list offers fixed values to pick, for example 关 and 开. Otherwise the value is
        // typed and confirmed, as 300 is for 光照度.
        if (values.getVisibility() == View.VISIBLE) {
            tapRow(values, named(value));
        } else {
            ((EditText) step.findViewById(R.id.et_editor)).setText(value);
            step.findViewById(R.id.btn_sure).performClick();
        }
        back(cond, step);
        // The condition screen shows the value as entered, even where the rule row later shows it
        // as true.
        assertEquals(value, ((TextView) cond.findViewById(R.id.tv_value)).getText().toString());
        done(cond);
        back(add, cond);
    }

    /** Kind of target (row of SelectCategoryActivity), the target, its command and a delay. */
    private void addAction(AddStrategyActivity add, int kind, Matcher which, String command, String delay) {
        add.findViewById(R.id.btn_add_action).performClick();
        AddActionActivity action = startNext(add, AddActionActivity.class);
        action.findViewById(R.id.tv_target).performClick();
        SelectCategoryActivity category = startNext(action, SelectCategoryActivity.class);
        ((ListView) category.findViewById(R.id.lv_category)).performItemClick(null, kind, kind);
        back(action, category);
        SelectTargetActivity target = startNext(action, SelectTargetActivity.class);
        tapRow((ListView) target.findViewById(R.id.lv_select_target), which);
        back(action, target);
        if (action.findViewById(R.id.tv_light).getVisibility() == View.VISIBLE) {
            // A lamp: the plain command row rather than the light controls.
            action.findViewById(R.id.tv_command).performClick();
        }
        SelectAttrActivity attr = startNext(action, SelectAttrActivity.class);
        tapRow((ListView) attr.findViewById(R.id.lv_device), named(command));
        back(action, attr);
        ((EditText) action.findViewById(R.id.et_delay)).setText(delay);
        done(action);
        back(add, action);
    }

    private static final Matcher SLEEP_SCENE = new Matcher() {
        @Override
        public boolean matches(Object item, View row) {
            // Picks the scene by its name; 睡眠 is sid 2 in home.json.
            return "睡眠".equals(((Scene) item).getName());
        }
    };

    @Test
    public void createRuleWithTriggerTimerAndTwoActions() throws Exception {
        AddStrategyActivity add = openAdd();

        // Nothing named, then nothing to do: the screen says so and sends nothing.
        done(add);
        assertEquals(add.getString(R.string.invalid_name_length), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("回家开灯");
        done(add);
        assertEquals(add.getString(R.string.rule_no_action), ShadowToast.getTextOfLatestToast());

        // The switch trigger: 开/关 等于 开, stored later as cmd on, op equal and val "true".
        addTrigger(add, SWITCH, "开/关", "等于", "开");

        // Timer: 07:30 on Monday, Wednesday and Friday.
        add.findViewById(R.id.btn_add_timer).performClick();
        AddTimerActivity timer = startNext(add, AddTimerActivity.class);
        TimePicker picker = (TimePicker) timer.findViewById(R.id.time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        timer.findViewById(R.id.tv_repeat).performClick();
        SelectTimesActivity times = startNext(timer, SelectTimesActivity.class);
        times.findViewById(R.id.tv_custom).performClick();
        back(timer, times);
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog rows are counted from 0, so rows 0, 2 and 4 are shown as names 0, 2 and 4 but
        // stored as days 1,3,5.
        for (int day : new int[]{0, 2, 4}) days.getListView().performItemClick(null, day, day);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] names = timer.getResources().getStringArray(R.array.rule_weekdays);
        assertEquals(names[0] + " " + names[2] + " " + names[4], ((TextView) timer.findViewById(R.id.tv_repeat)).getText().toString());
        done(timer);
        back(add, timer);

        addAction(add, 0, device(LAMP, 1), "开", "5");
        addAction(add, 1, SLEEP_SCENE, "激活", "");

        // What the rule screen shows before saving.
        assertEquals("当 " + SWITCH + "(端口:1) 的 开/关 等于 true 时", rowText(add, R.id.lv_conditions, 0));
        assertEquals("07:30 1,3,5", rowText(add, R.id.lv_conditions, 1));
        // A delay of 5 is shown as 延时5秒.
        assertEquals("设备 " + LAMP + "(端口:1)开 为 true, 延时5秒", rowText(add, R.id.lv_actions, 0));
        assertEquals("场景 2 激活 为 recall, 延时0秒", rowText(add, R.id.lv_actions, 1));
        // Nothing is sent to the gateway before the rule is saved.
        assertTrue(gateway.getReceived("111").isEmpty());

        done(add);
        // The screen finishes only after the gateway's reply, so this wait spans the round trip.
        waitFor("the gateway's answer", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(add.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, gateway.getReceived("111").size());

        JSONArray rules = gateway.getRules();
        assertEquals(3, rules.length());
        // The new rule is appended after the two existing ones, at index 2.
        JSONObject rule = rules.getJSONObject(2);
        assertEquals("回家开灯", rule.getString("name"));
        JSONArray cond = rule.getJSONArray("cond");
        assertEquals(2, cond.length());
        assertEquals(SWITCH, cond.getJSONObject(0).getString("id"));
        assertEquals("on", cond.getJSONObject(0).getString("cmd"));
        assertEquals("equal", cond.getJSONObject(0).getString("op"));
        // The condition's val is the string "true", while the action's val below is a JSON
        // boolean, which get() compares with true.
        assertEquals("true", cond.getJSONObject(0).getString("val"));
        assertEquals("07:30 1,3,5", cond.getJSONObject(1).getString("time"));
        JSONArray act = rule.getJSONArray("act");
        assertEquals(LAMP, act.getJSONObject(0).getString("id"));
        assertEquals(true, act.getJSONObject(0).get("val"));
        assertEquals(5, act.getJSONObject(0).getInt("delay"));
        assertEquals(2, act.getJSONObject(1).getInt("sid"));
        assertEquals("recall", act.getJSONObject(1).getString("val"));

        final ListView list = (ListView) strategies.findViewById(R.id.scene_list);
        waitFor("the new rule listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        Strategy listed = (Strategy) list.getAdapter().getItem(2);
        assertEquals("回家开灯", listed.getName());
        assertEquals(rule.getInt("rid"), listed.getId());
        assertEquals(2, listed.getConditions().size());
        assertEquals(2, listed.getActions().size());
    }
    @Test
    public void conditionAndActionRowsName() throws Exception {
        AddStrategyActivity add = openAdd();
        // Illuminance: the attribute step names it, the value is typed.
        addTrigger(add, LUX, "光照度", "大于", "300");
        assertEquals("当 " + LUX + "(端口:1) 的 光照度 大于 300 时", rowText(add, R.id.lv_conditions, 0));
        // A zone sensor's status: the value step lets it be typed too.
        addTrigger(add, ZONE, "感应", "等于", "1");
        assertEquals("当 " + ZONE + "(端口:1) 的 感应 等于 1 时", rowText(add, R.id.lv_conditions, 1));
        // A lamp controller (did 259) switched on: the value step lists 关 and 开.
        addTrigger(add, LAMP_CONTROLLER, "开/关", "等于", "开");
        assertEquals("当 " + LAMP_CONTROLLER + "(端口:1) 的 开/关 等于 true 时", rowText(add, R.id.lv_conditions, 2));

        // A group of colour lamps turned off 2 min 5 s later.
        addAction(add, 2, new Matcher() {
            @Override
            public boolean matches(Object item, View row) {
                return ((Group) item).getId() == 1;
            }
        }, "关", "125");
        // The delay 125 splits as 2 × 60 + 5, so the row reads 延时2分5秒.
        assertEquals("分组 1 关 为 false, 延时2分5秒", rowText(add, R.id.lv_actions, 0));
    }

    @Test
    public void gatewayRefusingTheRuleKeepsTheScreen() throws Exception {
        AddStrategyActivity add = openAdd();
        ((EditText) add.findViewById(R.id.et_name)).setText("无条件");
        addAction(add, 1, SLEEP_SCENE, "激活", "");
        // No condition: the app sends it, the gateway answers with a non-zero status.
        done(add);
        final String failed = add.getString(R.string.failed);
        // The failure comes back from the gateway, so the toast is waited for rather than read at
        // once.
        waitFor("the failure toast", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, gateway.getReceived("111").size());
        assertTrue(!add.isFinishing());
        assertEquals(2, gateway.getRules().length());
    }
}
