package lantevex.com.szhomeautomation.group;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.GroupActivity;
import lantevex.com.szhomeautomation.activity.GroupDetailActivity;
import standin.StandInGateway;

/** A group's members, and group on/off over MQTT 108 reaching the member lamps. */
public class GroupDetailTest extends GroupScreens {
    @Test
    public void membersListedAndOnOffReachesTheMemberLamps() throws Exception {
        final StandInGateway gateway = startGateway("127.0.0.1", MAC, "standin/home.json", true);
        GroupActivity groups = openGroups(gateway);
        ListView list = list(groups, R.id.group_list);
        waitForRows(list, 2);
        // waitForRow returns an adapter position, but it is used here as a child index. That works
        // only because waitForRows required the child count to equal the adapter count, which puts
        // the first visible position at 0.
        list.getChildAt(waitForRow(list, "卧室灯", true)).findViewById(R.id.action_1).performClick();
        GroupDetailActivity detail = startNext(groups, GroupDetailActivity.class);
        // Called after the detail screen starts, in the same order openGroups uses after
        // GroupActivity starts.
        startServices();
        assertEquals("卧室灯", detail.getTitle().toString());
        ListView members = list(detail, R.id.group_member_list);
        // Runs queued main-thread work so the member rows exist before the child count is read.
        idle();
        assertEquals(2, members.getChildCount());
        assertEquals("00124B0001A10001", text(members, 0, R.id.item));
        assertEquals("端口:1", text(members, 0, R.id.sub_item));
        assertEquals("00124B0001A10002", text(members, 1, R.id.item));

        detail.findViewById(R.id.open_button).performClick();
        waitForLamps(gateway, true);
        detail.findViewById(R.id.close_button).performClick();
        waitForLamps(gateway, false);
        // One message per press, so get(1) is the close. Its gid of 2 is the id of the 卧室灯 group,
        // the second row of the list.
        assertEquals(2, gateway.getReceived("108").size());
        assertEquals(2, gateway.getReceived("108").get(1).getInt("gid"));
    }

    /**
     * Boolean.valueOf(on).equals(...) is false while a unit's value is null or of another type, so
     * a value that is not there yet keeps the wait going instead of throwing. Both lamps must
     * match at once before the wait ends.
     */
    private static void waitForLamps(final StandInGateway gateway, final boolean on) {
        waitFor("member lamps " + (on ? "on" : "off"), 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Boolean.valueOf(on).equals(gateway.getValue("00124B0001A10001", 1, "on"))
                        && Boolean.valueOf(on).equals(gateway.getValue("00124B0001A10002", 1, "on"));
            }
        });
    }
}
