package lantevex.com.szhomeautomation.group;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.GroupActivity;
import standin.StandInGateway;

/** The gateway's groups, asked for with group_list over the gateway socket. */
public class GroupListTest extends GroupScreens {
    @Test
    public void listShowsTheGatewaysGroupsWithNamesAndMemberCounts() throws Exception {
        GroupActivity groups = openGroups(startGateway("127.0.0.1", MAC, "standin/home.json", true));
        ListView list = list(groups, R.id.group_list);
        // waitForRows demands two adapter items and two laid-out children, so text() can read rows
        // 0 and 1 as children.
        waitForRows(list, 2);
        assertEquals("客厅彩灯", text(list, 0, R.id.title));
        // Only the first row's subtitle is checked; its gid is 1.
        assertEquals("gid : 1", text(list, 0, R.id.sub_head));
        assertEquals("2", text(list, 0, R.id.text_right));
        assertEquals("卧室灯", text(list, 1, R.id.title));
        assertEquals("2", text(list, 1, R.id.text_right));
        assertEquals(View.GONE, groups.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void noGroupsShowsTheEmptyView() throws Exception {
        final StandInGateway gateway = startGateway("127.0.0.1", MAC, "standin/empty.json", true);
        final GroupActivity groups = openGroups(gateway);
        // The wait is for the second group_list request, not the first, before the empty state is
        // judged.
        waitFor("the group list asked for", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.getReceived("group_list").size() >= 2;
            }
        });
        // The short sleep followed by idle() lets the reply to that request be handled on the main
        // looper before the adapter count and the empty view are read.
        Thread.sleep(300);
        idle();
        View empty = groups.findViewById(R.id.empty_view);
        assertEquals(0, list(groups, R.id.group_list).getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(groups.getString(R.string.notice_no_group), ((TextView) empty.findViewById(R.id.notice)).getText().toString());
        assertEquals(groups.getString(R.string.click_to_add), ((TextView) empty.findViewById(R.id.button_left)).getText().toString());
    }
}
