package lantevex.com.szhomeautomation.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.StrategyActivity;
import lantevex.com.szhomeautomation.view.SwipeRefreshLayoutCompat;
import standin.StandInGateway;

public class StrategyListTest extends AppTest {
    static final String MAC = "00124B00AABBCC01";

    private StrategyActivity open(StandInGateway gateway, final int rows) throws Exception {
        HomeActivity home = openHome(gateway);
        shadowOf(home).clickMenuItem(R.id.home_strategy);
        StrategyActivity strategies = startNext(home, StrategyActivity.class);
        startServices();
        final ListView list = (ListView) strategies.findViewById(R.id.scene_list);
        waitFor(rows + " rules", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return strategies;
    }

    private static View row(StrategyActivity strategies, int position) {
        ListView list = (ListView) strategies.findViewById(R.id.scene_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitForRule(final StandInGateway gateway, final int rid, final int state) {
        waitFor("rule " + rid + " state " + state, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray rules = gateway.getRules();
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject r = rules.getJSONObject(i);
                    if (r.getInt("rid") == rid) return r.getInt("state") == state;
                }
                return state < 0;
            }
        });
    }

    @Test
    public void listShowsRulesAndRefreshes() throws Exception {
        StandInGateway gateway = startGateway("127.0.0.1", MAC, "standin/home.json", true);
        StrategyActivity strategies = open(gateway, 2);

        View first = row(strategies, 0);
        assertEquals("开门亮灯", text(first, R.id.title));
        assertEquals("sid : 1", text(first, R.id.sub_head));
        assertEquals("重复次数 : 3", text(first, R.id.content));
        assertEquals("2024-05-01T08:00:00", text(first, R.id.text_right));
        assertEquals("点击关闭", text(first, R.id.action_1));
        View second = row(strategies, 1);
        assertEquals("夜间关灯", text(second, R.id.title));
        assertEquals("sid : 2", text(second, R.id.sub_head));
        assertEquals("点击打开", text(second, R.id.action_1));
        assertEquals(View.GONE, strategies.findViewById(R.id.empty_view).getVisibility());

        // Pull to refresh asks again and the spinner stops when the list comes back.
        final SwipeRefreshLayoutCompat swipe = (SwipeRefreshLayoutCompat) strategies.findViewById(R.id.swipe_refresh);
        int asked = gateway.getReceived("301").size();
        swipe.setRefreshing(true);
        // What a pull down the list does once released past the trigger distance.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor("the list again", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        assertTrue(gateway.getReceived("301").size() > asked);
    }

    @Test
    public void noRulesShowsEmptyView() throws Exception {
        StandInGateway gateway = startGateway("127.0.0.1", MAC, "standin/empty.json", true);
        StrategyActivity strategies = open(gateway, 0);
        View empty = strategies.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(strategies.getString(R.string.strategy_no_scene), text(empty, R.id.notice));
        assertEquals(strategies.getString(R.string.click_to_add), text(empty, R.id.button_left));
    }

    @Test
    public void enableAndDisableFollowTheGateway() throws Exception {
        final StandInGateway gateway = startGateway("127.0.0.1", MAC, "standin/home.json", true);
        final StrategyActivity strategies = open(gateway, 2);

        row(strategies, 1).findViewById(R.id.action_1).performClick();
        waitForRule(gateway, 2, 1);
        waitFor("the label", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "点击关闭".equals(text(row(strategies, 1), R.id.action_1));
            }
        });

        row(strategies, 0).findViewById(R.id.action_1).performClick();
        waitForRule(gateway, 1, 0);
        waitFor("the label", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "点击打开".equals(text(row(strategies, 0), R.id.action_1));
            }
        });
    }

    @Test
    public void deleteAfterConfirmBySwipeMenuAndRowButton() throws Exception {
        final StandInGateway gateway = startGateway("127.0.0.1", MAC, "standin/home.json", true);
        final StrategyActivity strategies = open(gateway, 2);
        final ListView list = (ListView) strategies.findViewById(R.id.scene_list);

        // The swipe menu's red item on the second row; cancel first keeps the rule.
        ViewGroup menuRow = (ViewGroup) row(strategies, 1);
        ((ViewGroup) menuRow.getChildAt(1)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(strategies.getString(R.string.str_delete_strategy), text(dialog.findViewById(android.R.id.content), R.id.title));
        assertEquals(String.format(strategies.getString(R.string.confirm_to_delete), "夜间关灯"),
                text(dialog.findViewById(android.R.id.content), R.id.content));
        dialog.findViewById(R.id.negative).performClick();
        idle();
        assertEquals(2, gateway.getRules().length());
        assertTrue(gateway.getReceived("113").isEmpty());

        ((ViewGroup) ((ViewGroup) row(strategies, 1)).getChildAt(1)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dangerous).performClick();
        waitFor("one rule left", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, gateway.getRules().length());
        assertEquals("开门亮灯", text(row(strategies, 0), R.id.title));

        // The row's own button labelled delete.
        row(strategies, 0).findViewById(R.id.action_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dangerous).performClick();
        waitFor("no rule left", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertEquals(0, gateway.getRules().length());
        assertEquals(View.VISIBLE, strategies.findViewById(R.id.empty_view).getVisibility());
    }
}
