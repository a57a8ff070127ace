package lantevex.com.szhomeautomation.gatewaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.MainActivity;
import standin.StandInGateway;

/** Wi-Fi smart link from the empty view's button. */
public class SmartLinkTest extends AppTest {
    @Test
    public void shortPasswordIsRefusedAndAValidOneReachesTheGateway() throws Exception {
        StandInGateway gateway = startGateway("127.0.0.1", "00124B00CC000001", "standin/empty.json", false);
        MainActivity main = start(MainActivity.class, StartUpTest.launchIntent());
        // Waits for the start-up discovery to finish, so its "found 1" toast is not mistaken for a
        // later one.
        waitFor("the start-up discovery to end", 20000, StartUpTest.toast(main.getString(R.string.found_gateways, 1)));
        main.findViewById(R.id.button_right).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText editor = (EditText) input.findViewById(R.id.editor);
        input.findViewById(R.id.view_psd).performClick();
        // After the eye button is pressed, the editor's input type is plain text with the
        // visible-password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, editor.getInputType());

        // Seven characters are refused with the invalid-password toast.
        editor.setText("1234567");
        input.findViewById(R.id.positive).performClick();
        idle();
        assertEquals(main.getString(R.string.wifi_psd_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());

        editor.setText("home-wifi-2.4G");
        input.findViewById(R.id.positive).performClick();
        waitFor("the success toast", 20000, StartUpTest.toast("配置成功"));
        assertEquals("home-wifi-2.4G", gateway.getSmartLinkPassword());
    }
}
