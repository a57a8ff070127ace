package lantevex.com.szhomeautomation.group;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.GroupActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import standin.StandInGateway;

/** The way to the group screens as the app opens them, and what a person reads in their lists. */
abstract class GroupScreens extends AppTest {
    static final String MAC = "00124B000E1A2B3C";

    /** A fresh process has no gateways yet; the model is static and outlives a test. */
    @Before
    public void forgetGateways() {
        GatewayListModel.getInstance().clear();
    }

    /** MainActivity → gateway → HomeActivity → menu "group". */
    GroupActivity openGroups(final StandInGateway gateway) throws Exception {
        HomeActivity home = openHome(gateway);
        waitFor("the gateway's units", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getDeviceUnitList().isEmpty()
                        == (gateway.getDevices().length() == 0);
            }
        });
        shadowOf(home).clickMenuItem(R.id.home_group);
        GroupActivity groups = startNext(home, GroupActivity.class);
        startServices();
        return groups;
    }

    static ListView list(android.app.Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The visible text of view id in the list's row at position. */
    static String text(ListView list, int position, int id) {
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows a row whose title is title; returns its position. */
    static int waitForRow(final ListView list, final String title, final boolean present) {
        final int[] found = {-1};
        waitFor((present ? "row " : "no row ") + title, 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = -1;
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
                    if (t != null && title.equals(t.getText().toString())) found[0] = i + list.getFirstVisiblePosition();
                }
                return present == (found[0] >= 0);
            }
        });
        return found[0];
    }

    static void waitForRows(final ListView list, final int count) {
        waitFor(count + " rows", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
    }

    /** Swipes the row from right to left so its menu opens, then taps the menu button text. */
    static void swipeAndTap(ListView list, int position, String button) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 600, y, 0));
        idle();
        findByText(row, button).performClick();
        idle();
    }
}
