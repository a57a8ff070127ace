package lantevex.com.szhomeautomation.gatewaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.AddDeviceActivity;
import lantevex.com.szhomeautomation.activity.GroupActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.activity.SceneActivity;
import lantevex.com.szhomeautomation.activity.StrategyActivity;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import standin.StandInGateway;

/** Tapping a gateway row connects over TCP and opens its home screen, or tells why it cannot. */
public class ConnectTest extends AppTest {
    @Test
    public void rowOpensTheHomeScreenWithTheGatewaysDevices() throws Exception {
        // The model is a process-wide singleton, so gateways left by earlier tests would otherwise
        // show up in this one.
        GatewayListModel.getInstance().clear();
        StandInGateway gateway = startGateway("127.0.0.1", "00124B00DD000001", "standin/home.json", true);
        final HomeActivity home = openHome(gateway);
        waitForDevices(home, 23);
        ListView list = (ListView) home.findViewById(R.id.home_device_list);
        assertEquals(1, gateway.getReceived("list").size());
        View row = findByText(list, "00124B0001A10006");
        assertNotNull(row);
        // The text with the device id sits deeper in the row than the count and name views, so the
        // loop climbs parents until it reaches the view that holds text_right.
        View item = (View) row.getParent();
        while (item.findViewById(R.id.text_right) == null) item = (View) item.getParent();
        assertEquals("2", ((TextView) item.findViewById(R.id.text_right)).getText().toString());
        assertTrue(((TextView) item.findViewById(R.id.item)).getText().length() > 0);

        // The two arrays are parallel: clicking items[i] must start screens[i], so the two orders
        // have to match.
        Class<?>[] screens = {GroupActivity.class, SceneActivity.class, StrategyActivity.class, AddDeviceActivity.class};
        int[] items = {R.id.home_group, R.id.home_scene, R.id.home_strategy, R.id.home_add_device};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertNotNull(startNext(home, screens[i].asSubclass(android.app.Activity.class)));
            // Runs the services that the newly started screen asked for, then drains the looper,
            // before the next menu item is clicked.
            startServices();
            idle();
        }
    }

    @Test
    public void aReplyBeforeTheGatewayEndsItsStreamStillFillsTheDeviceList() throws Exception {
        GatewayListModel.getInstance().clear();
        StandInGateway gateway = startGateway("127.0.0.1", "00124B00DD000003", "standin/home.json", false);
        gateway.endStreamAfter("list");
        waitForDevices(openHome(gateway), 23);
    }

    @Test
    public void aReplySplitAcrossTwoWritesStillFillsTheDeviceList() throws Exception {
        GatewayListModel.getInstance().clear();
        StandInGateway gateway = startGateway("127.0.0.1", "00124B00DD000004", "standin/home.json", false);
        // Each reply arrives in two writes, so the client has to join the parts before it parses
        // them.
        gateway.splitReplies();
        waitForDevices(openHome(gateway), 23);
    }

    /**
     * Polls for up to 10 s until the home list's adapter holds exactly the given number of
     * devices.
     */
    private static void waitForDevices(HomeActivity home, final int devices) {
        final ListView list = (ListView) home.findViewById(R.id.home_device_list);
        waitFor("the device list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == devices;
            }
        });
    }

    @Test
    public void closedPortShowsTheFailedToConnectDialog() throws Exception {
        GatewayListModel.getInstance().clear();
        StandInGateway gateway = startGateway("127.0.0.1", "00124B00DD000002", "standin/empty.json", false);
        // With TCP closed, discovery can still list the gateway, but the connection made by the
        // row click fails.
        gateway.setTcpOpen(false);
        MainActivity main = startMain();
        final ListView list = (ListView) main.findViewById(R.id.gateway_list);
        // The row can only be clicked once discovery has put this one gateway into the list.
        waitFor("the gateway in the list", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // Clicks position 0 with no row view, which is enough to reach the list's item-click
        // listener.
        list.performItemClick(null, 0, 0);
        final String title = main.getString(R.string.failed_to_connect);
        waitFor("the failed-to-connect dialog", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Services started by the click run only when the test starts them, so the poll
                // starts them again on every check.
                startServices();
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && findByText(dialog.getWindow().getDecorView(), title) != null;
            }
        });
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        String name = GatewayListModel.getInstance().getByZigBeeMac("00124B00DD000002").getName();
        // The dialog body is the formatted message, built from the gateway's name and MAC,
        // followed by a newline and the socket error text.
        assertEquals(main.getString(R.string.failed_to_connect_to_gateway, name, "00124B00DD000002")
                + "\nFailed to create socket.", content.getText().toString());
    }
}
