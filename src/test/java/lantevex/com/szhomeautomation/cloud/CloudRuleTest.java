package lantevex.com.szhomeautomation.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.StrategyActivity;
import standin.StandInCloud;

/** The rules screen's web branch: list, enable and delete against the cloud. */
public class CloudRuleTest extends CloudTest {
    private static final String GW = "00124B00AABB0001";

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
        waitFor("2 rules", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("morning", text(row(list, 0), R.id.title));
        assertEquals("night", text(row(list, 1), R.id.title));

        // enable "night": the cloud's rule state follows
        row(list, 1).findViewById(R.id.action_1).performClick();
        waitToast(rules.getString(R.string.sent), 10000);
        assertEquals(1, rule(cloud.getRules(gwUid), "night").getInt("state"));

        // delete "morning" from its swipe menu, confirmed
        ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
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
        assertEquals(null, rule(cloud.getRules(gwUid), "morning"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JSONObject rule(JSONArray rules, String name) throws Exception {
        for (int i = 0; i < rules.length(); i++) {
            if (rules.getJSONObject(i).getString("name").equals(name)) return rules.getJSONObject(i);
        }
        return null;
    }
}
