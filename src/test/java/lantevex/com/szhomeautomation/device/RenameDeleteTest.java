/*
 * Renames a lamp through the name dialog, first checking that bad lengths are refused while the
 * dialog stays open. It then deletes a socket from the device menu. The socket must leave the home
 * list and the gateway, and the lamp must keep its new name in the list the gateway sends next.
 */
package lantevex.com.szhomeautomation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;

public class RenameDeleteTest extends DeviceScreenTest {
    private static final String LAMP = "00124B0001A10002";
    private static final String SOCKET = "00124B0001A20002";

    @After
    public void forgetName() {
        // Saves null as the lamp's name after each test, because the rename below stores the name
        // through the application's name utility.
        MyApplication.getDeviceNameUtil().saveName(LAMP, null);
    }

    /**
     * Opens the dialog with edit_name, types the name and presses positive; a refused name leaves
     * the dialog open.
     */
    private void rename(String name) {
        screen.findViewById(R.id.edit_name).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText(name);
        dialog.findViewById(R.id.positive).performClick();
        idle();
    }

    @Test
    public void renameKeepsTheNameAndDeleteRemovesTheDevice() throws Exception {
        openDevice(LAMP);
        String invalid = screen.getString(R.string.invalid_name_length);
        // All three are refused: empty, 31 ASCII characters, and 11 CJK characters (33 UTF-8
        // bytes); the 9-byte name below is accepted.
        for (String bad : new String[]{"", "0123456789012345678901234567890", "一二三四五六七八九十一"}) {
            ShadowToast.reset();
            rename(bad);
            // The bad input is the assertion message, so a failure names the input.
            assertEquals(bad, invalid, ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Closes the refused dialog so the next rename opens a fresh one.
            ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        }
        rename("书房灯");   // 9 bytes
        assertEquals("书房灯", ((TextView) screen.findViewById(R.id.dev_name)).getText().toString());
        back();

        openDevice(SOCKET);
        shadowOf(screen).clickMenuItem(R.id.delete);
        idle();
        // The delete needs confirming with the dangerous button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dangerous).performClick();
        idle();
        assertTrue(screen.isFinishing());
        waitFor("the socket gone from the home list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(SOCKET) < 0;
            }
        });
        // The gateway no longer has the socket's unit 1.
        assertTrue(gateway.getUnit(SOCKET, 1) == null);
        // the list the gateway sent after the delete names the lamp as the user did
        ListView list = (ListView) home.findViewById(R.id.home_device_list);
        int r = row(LAMP);
        assertEquals("书房灯", ((TextView) list.getAdapter().getView(r, null, list).findViewById(R.id.item)).getText().toString());
    }
}
