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
import lantevex.com.szhomeautomation.activity.GroupActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import standin.StandInCloud;

/** The group screen's web branch: the list from the cloud and delete. */
public class CloudGroupTest extends CloudTest {
    private static final String GW = "00124B00AABB0001";

    @Test
    public void groupListFromTheCloudAndDelete() throws Exception {
        final StandInCloud cloud = cloud();
        final String gwUid = cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        JSONArray lamp = new JSONArray().put(new JSONObject().put("id", "0x00124B0001A10002").put("ep", 1)
                .put("pid", 260).put("did", 257));
        cloud.addGroup(GW, "hall", lamp);
        cloud.addGroup(GW, "porch", lamp);
        HomeActivity home = openCloudGateway(startLoggedIn(1));
        shadowOf(home).clickMenuItem(R.id.home_group);
        GroupActivity groups = startNext(home, GroupActivity.class);
        final ListView list = (ListView) groups.findViewById(R.id.group_list);
        waitFor("2 groups", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
            }
        });
        assertEquals("hall", title(list, 0));
        assertEquals("porch", title(list, 1));

        // the row's swipe-menu "delete", confirmed
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dangerous).performClick();
        waitFor("1 group", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });
        assertEquals("porch", title(list, 0));
        assertEquals(1, cloud.getGroups(gwUid).length());
    }

    private static String title(ListView list, int i) {
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
