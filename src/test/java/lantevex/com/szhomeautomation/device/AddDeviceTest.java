/*
 * Drives the add-device flow against a gateway loaded from home.json. HomeActivity's menu opens
 * AddDeviceActivity, where auto search runs. The test checks that the search dialog reports two
 * found devices. It checks that closing the dialog ends join permission on the gateway, and that
 * an add with nothing selected is refused without sending a check list. Finally, two selected
 * devices must reach both the home list and the gateway before the screen closes.
 */
package lantevex.com.szhomeautomation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.AddDeviceActivity;

public class AddDeviceTest extends DeviceScreenTest {
    @Test
    public void autoSearchFindsJoinableDevicesAndAddsTheSelected() throws Exception {
        openHome();
        // The first device must be absent at the start, so finding its row later proves it was
        // added.
        assertTrue(row("00124B0001C10001") < 0);
        shadowOf(home).clickMenuItem(R.id.home_add_device);
        final AddDeviceActivity add = startNext(home, AddDeviceActivity.class);
        add.findViewById(R.id.auto_search_button).performClick();
        idle();
        final Dialog searching = ShadowDialog.getLatestDialog();
        // Expected dialog text is the auto_searching format with the count 2; the wait uses
        // startsWith, so extra text after this prefix is allowed.
        final String found = String.format(add.getString(R.string.auto_searching), 2);
        final ListView list = (ListView) add.findViewById(R.id.new_dev_list);
        waitFor("two devices found", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2
                        && ((TextView) searching.findViewById(R.id.content)).getText().toString().startsWith(found);
            }
        });
        // Join stays permitted while the search dialog is open; its button ends it.
        assertTrue(gateway.isJoinPermitted());
        searching.findViewById(R.id.button).performClick();
        idle();
        assertTrue(!gateway.isJoinPermitted());

        add.findViewById(R.id.add_device_button).performClick();
        idle();
        assertEquals(add.getString(R.string.no_device_selected), ShadowToast.getTextOfLatestToast());
        // A refused add must not send a check list: either no device_joined_check message has
        // arrived, or the last one carries no check_list key.
        assertTrue(gateway.getReceived("device_joined_check").isEmpty() || !gateway.getReceived("device_joined_check")
                .get(gateway.getReceived("device_joined_check").size() - 1).has("check_list"));

        for (int i = 0; i < 2; i++) {
            // Each row is clicked once with a freshly built row view; position and id are both the
            // index.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        add.findViewById(R.id.add_device_button).performClick();
        idle();
        assertEquals(add.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        waitFor("the added devices in the home list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row("00124B0001C10001") >= 0 && row("00124B0001C20001") >= 0;
            }
        });
        // The second device also exists on the gateway with unit 1.
        assertTrue(gateway.getUnit("00124B0001C20001", 1) != null);
        waitFor("the add screen closed", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
    }
}
