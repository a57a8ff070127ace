package lantevex.com.szhomeautomation.gatewaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.model.GatewayListModel;

/** Discovery from the empty view's button, the drawer and pull-to-refresh, with two gateways. */
public class DiscoveryTest extends AppTest {
    private static final String MAC_1 = "00124B00BB000001";
    private static final String MAC_2 = "00124B00BB000002";

    @Test
    public void everyEntryFindsBothGateways() throws Exception {
        GatewayListModel.getInstance().clear();
        startGateway("127.0.0.1", MAC_1, "standin/empty.json", false);
        startGateway("127.0.0.2", MAC_2, "standin/empty.json", false);
        // Starts MainActivity with the launcher intent, as a tap on the app icon would.
        MainActivity main = start(MainActivity.class, StartUpTest.launchIntent());
        ListView list = (ListView) main.findViewById(R.id.gateway_list);

        main.findViewById(R.id.button_left).performClick();
        confirmAndExpectBoth(main, list);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.discovery_gateway, 0);
        confirmAndExpectBoth(main, list);

        // Calls the refresh layout's private "mListener" directly, which stands in for a pull
        // gesture; no notice dialog comes up on this path.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.swipe_refresh), "mListener").onRefresh();
        expectBoth(main, list);
    }

    /**
     * Drains the looper so the notice dialog is showing, checks its text, and presses Start.
     */
    private void confirmAndExpectBoth(MainActivity main, ListView list) {
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(findByText(confirm.getWindow().getDecorView(), main.getString(R.string.discovery_notice)));
        findByText(confirm.getWindow().getDecorView(), main.getString(R.string.start)).performClick();
        expectBoth(main, list);
    }

    private void expectBoth(MainActivity main, ListView list) {
        // Clears earlier toasts, so a "found 2" left over from a previous search cannot end the
        // wait early.
        ShadowToast.reset();
        waitFor("found 2", 20000, StartUpTest.toast(main.getString(R.string.found_gateways, 2)));
        assertEquals(2, list.getAdapter().getCount());
        for (String mac : new String[]{MAC_1, MAC_2}) {
            assertNotNull(mac, findByText(list, mac));
            assertNotNull(findByText(list, GatewayListModel.getInstance().getByZigBeeMac(mac).getName()));
        }
    }
}
