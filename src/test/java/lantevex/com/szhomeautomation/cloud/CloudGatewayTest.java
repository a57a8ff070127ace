/*
 * Drives MainActivity's gateway list against the cloud object from cloud(). Two gateways are
 * started on local addresses, found from the drawer and registered through the register dialog.
 * One is then deleted from its row's swipe menu, and a third, added only on the cloud side,
 * appears after the refresh button. Each step checks both the on-screen list, read through macs,
 * and the gateway array the cloud holds. macs and sorted both sort their lists, so the comparisons
 * do not depend on the order of rows in the adapter.
 */
package lantevex.com.szhomeautomation.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.model.Gateway;
import standin.StandInCloud;

public class CloudGatewayTest extends CloudTest {
    /**
     * Zigbee MACs of the three gateways; the cloud reports each one back as an id with a 0x
     * prefix, as the check on the remaining gateway shows.
     */
    private static final String GW1 = "00124B00AABB0001";
    private static final String GW2 = "00124B00AABB0002";
    private static final String GW3 = "00124B00AABB0003";

    @Test
    public void registerFoundGatewaysDeleteOneAndRefresh() throws Exception {
        final StandInCloud cloud = cloud();
        startGateway("127.0.0.1", GW1, "standin/empty.json", false);
        startGateway("127.0.0.2", GW2, "standin/empty.json", false);
        final MainActivity main = startLoggedIn(0);

        // drawer: discover, then the register dialog with both found gateways
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Discovery is started through the same handler the drawer menu calls, with the
        // discovery_gateway item.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.discovery_gateway));
        idle();
        // Confirms the discovery prompt. The register dialog comes only afterwards, so the wait
        // below looks for its addable_list instead of taking the latest dialog at once.
        clickInDialog(R.id.positive);
        waitFor("the register dialog", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The latest dialog may still be the discovery prompt, so the condition also
                // requires the addable_list view.
                return d != null && d.isShowing() && d.findViewById(R.id.addable_list) != null;
            }
        });
        Dialog register = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.register_gateway), ((TextView) register.findViewById(R.id.title)).getText().toString());
        // The counter reads ticked/found: nothing is ticked at first, and clicking the checkbox
        // row ticks both found gateways, giving 2/2.
        assertEquals("0/2", ((TextView) register.findViewById(R.id.counter)).getText().toString());
        register.findViewById(R.id.checkbox_layout).performClick();
        assertEquals("2/2", ((TextView) register.findViewById(R.id.counter)).getText().toString());
        // Registering must leave exactly the two gateways both in the list and in the cloud's
        // array.
        register.findViewById(R.id.positive).performClick();
        waitFor("both gateways in the cloud list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return macs(main).equals(sorted(GW1, GW2));
            }
        });
        assertEquals(2, cloud.getGateways().length());

        // swipe menu "delete" of GW1's row, confirmed
        final ListView list = gatewayList(main);
        // The adapter's order is not fixed, so GW1's row is looked up: if item 0 is GW1 the row is
        // 0, otherwise, with two rows, it must be 1.
        final int row = ((Gateway) list.getAdapter().getItem(0)).getZigbeeMac().equals(GW1) ? 0 : 1;
        // getChildAt returns null until the ListView has laid out that row, so the delete entry
        // can only be reached after this wait.
        waitFor("GW1's row laid out", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildAt(row) != null;
            }
        });
        // Reached by position: child 1 of the row is its swipe menu, and child 1 of that menu is
        // delete, which the next assertion checks by its label.
        TextView delete = (TextView) ((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(1);
        assertEquals(main.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        idle();
        // Deletion asks for confirmation, and the dangerous button is the one that confirms it.
        clickInDialog(R.id.dangerous);
        waitFor("GW1 gone", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return macs(main).equals(sorted(GW2));
            }
        });
        // The cloud must agree with the list: one gateway left, whose id is GW2 with a 0x prefix.
        JSONArray left = cloud.getGateways();
        assertEquals(1, left.length());
        assertEquals("0x" + GW2, left.getJSONObject(0).getString("id"));

        // registered elsewhere: the refresh button brings it in
        cloud.addGateway(GW3, "AA:BB:CC:00:00:03");
        main.findViewById(R.id.fab).performClick();
        waitFor("the reloaded list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return macs(main).equals(sorted(GW2, GW3));
            }
        });
    }

    /**
     * Collects the zigbee MAC of every adapter item, not only of laid-out rows, and sorts them for
     * comparison with sorted(...); an empty adapter gives an empty list.
     */
    static List<String> macs(MainActivity main) {
        List<String> macs = new ArrayList<>();
        ListView list = gatewayList(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            macs.add(((Gateway) list.getAdapter().getItem(i)).getZigbeeMac());
        }
        Collections.sort(macs);
        return macs;
    }

    /**
     * Sorts the given MACs into a new list, e.g. sorted(GW2, GW1) gives [GW1, GW2], the same list
     * macs returns for those two rows in either order.
     */
    static List<String> sorted(String... macs) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, macs);
        Collections.sort(list);
        return list;
    }
}
