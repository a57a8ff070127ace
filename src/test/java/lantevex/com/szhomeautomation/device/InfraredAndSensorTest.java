/*
 * Tests the infrared panel: learning, sending, two preset buttons, and rejection of out-of-range
 * codes. It then tests the pass-through panel and the values shown by four sensor panels. press
 * types a code into cmd_editor and clicks a button inside act, so the checks read the panel as it
 * is redrawn after the gateway's push.
 */
package lantevex.com.szhomeautomation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lantevex.com.szhomeautomation.R;

public class InfraredAndSensorTest extends DeviceScreenTest {
    private static final String INFRARED = "00124B0001AA0001";
    private static final String PASS_THROUGH = "00124B0001AB0001";

    /**
     * The code is typed into the current panel before act; only the click runs inside it.
     */
    private View press(View panel, String code, final int button) {
        ((EditText) panel.findViewById(R.id.cmd_editor)).setText(code);
        return act(0, new Runnable() {
            @Override
            public void run() {
                panel.findViewById(button).performClick();
            }
        });
    }

    @Test
    public void infraredLearnSendPresetsAndPassThrough() throws Exception {
        openDevice(INFRARED);
        String count = screen.getString(R.string.infrared_cmd_num);
        View panel = panel(0);
        assertEquals("0", shown(panel, count));
        panel = press(panel, "1", R.id.repeat_button_study);
        assertEquals(1, value(INFRARED, 1, "inle"));
        // After learning code 1 and then code 29, the panel's count reads 2.
        panel = press(panel, "29", R.id.repeat_button_study);
        assertEquals("2", shown(panel, count));
        panel = press(panel, "29", R.id.repeat_button_control);
        assertEquals(29, value(INFRARED, 1, "inct"));

        // Worked: for both 0 and 30, the learn and control buttons each raise the invalid-code
        // toast, giving 2 toasts per value. No set is sent, so the count taken here stays
        // unchanged; 1 and 29 were accepted above.
        int sent = sets().size();
        for (String bad : new String[]{"0", "30"}) {
            // Resetting inside the loop makes the toast count per value.
            ShadowToast.reset();
            ((EditText) panel.findViewById(R.id.cmd_editor)).setText(bad);
            panel.findViewById(R.id.repeat_button_study).performClick();
            panel.findViewById(R.id.repeat_button_control).performClick();
            // idle instead of act, because a rejected code brings no push to wait for.
            idle();
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(screen.getString(R.string.invalid_infrared_code), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(sent, sets().size());

        // panel is reassigned, so a final copy is needed for the anonymous Runnable to read it.
        final View tv = panel;
        panel = act(0, new Runnable() {
            @Override
            public void run() {
                tv.findViewById(R.id.repeat_button_tv).performClick();
            }
        });
        // Each preset stores its own fixed code string in incd; the projector preset then replaces
        // the TV one.
        assertEquals("3000120bf40200000043", value(INFRARED, 1, "incd"));
        final View projector = panel;
        act(0, new Runnable() {
            @Override
            public void run() {
                projector.findViewById(R.id.repeat_button_projector).performClick();
            }
        });
        assertEquals("30000102fd0030000060", value(INFRARED, 1, "incd"));
        back();

        openDevice(PASS_THROUGH);
        final View box = panel(0);
        ((EditText) box.findViewById(R.id.et_rwd)).setText("0102A0FF");
        panel = act(0, new Runnable() {
            @Override
            public void run() {
                box.findViewById(R.id.tv_done).performClick();
            }
        });
        // Compared to a literal, not a string resource, so a change to that text breaks the check.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0102A0FF", value(PASS_THROUGH, 1, "rwd"));
        // After the redraw, the panel shows the sent data under the current_rwd label.
        assertEquals("0102A0FF", shown(panel, screen.getString(R.string.current_rwd)));
    }

    @Test
    public void sensorPanelsShowValuesBatteryAndLinkQuality() throws Exception {
        openDevice("00124B0001AD0001");
        View panel = panel(0);
        assertEquals("320", shown(panel, screen.getString(R.string.current_illumination)));
        assertEquals("300", shown(panel, screen.getString(R.string.target_illumination)));
        back();

        openDevice("00124B0001AE0001");
        // values gathers every value text, so contains checks ignore row order; the list is the
        // failure message. Numbers such as 23.60 are shown with two decimals.
        List<String> shown = values(panel(0));
        assertTrue(shown.toString(), shown.contains("23.60") && shown.contains("45.20") && shown.contains("200"));
        back();

        openDevice("00124B0001AF0001");
        panel = panel(0);
        // This panel shows battery, link quality and CO2 rows side by side.
        assertEquals("180", shown(panel, screen.getString(R.string.battery_pt)));
        assertEquals("200", shown(panel, screen.getString(R.string.lqi)));
        assertEquals("450", shown(panel, screen.getString(R.string.str_co2)));
        back();

        openDevice("00124B0001A90001");
        panel = panel(0);
        assertEquals("150", shown(panel, screen.getString(R.string.battery_pt)));
        assertEquals("120", shown(panel, screen.getString(R.string.lqi)));
    }
}
