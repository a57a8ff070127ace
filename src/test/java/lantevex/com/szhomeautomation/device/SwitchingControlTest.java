/*
 * Tests the curtain, a two-endpoint switch, a plug and a heater. click passes the unit index to
 * act, so the right unit's panel is expanded again after each push redraws the screen. Each action
 * is checked on the gateway's stored value and on the redrawn widget.
 */
package lantevex.com.szhomeautomation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;

import com.mixiaoxiao.smoothcompoundbutton.SmoothSwitch;

import org.json.JSONObject;
import org.junit.Test;

import lantevex.com.szhomeautomation.R;

public class SwitchingControlTest extends DeviceScreenTest {
    private static final String CURTAIN = "00124B0001A30001";
    private static final String SWITCH = "00124B0001A20001";   // two endpoints, ep 2 off
    private static final String PLUG = "00124B0001A40001";     // on, child lock reported (off)
    private static final String HEATER = "00124B0001A50001";   // off

    /**
     * The unit index also picks which panel act re-expands; the switch test uses unit 1 for its
     * second endpoint.
     */
    private View click(int unit, final View panel, final int id) {
        return act(unit, new Runnable() {
            @Override
            public void run() {
                panel.findViewById(id).performClick();
            }
        });
    }

    @Test
    public void curtainOpenCloseStopAndPosition() throws Exception {
        openDevice(CURTAIN);
        View panel = click(0, panel(0), R.id.open);
        // Open stores position 100 and the bar follows; close stores 0.
        assertEquals(100, value(CURTAIN, 1, "pt"));
        assertEquals(100, ((SeekBar) panel.findViewById(R.id.percentage_seek_bar)).getProgress());
        panel = click(0, panel, R.id.close);
        assertEquals(0, value(CURTAIN, 1, "pt"));
        panel = click(0, panel, R.id.stop);
        // Stop is checked only through the stored control code 2.
        assertEquals(2, value(CURTAIN, 1, "ctrl"));

        final SeekBar bar = (SeekBar) panel.findViewById(R.id.percentage_seek_bar);
        panel = act(0, new Runnable() {
            @Override
            public void run() {
                // slide aims at left padding plus track width times value over max; for example a
                // 1000-pixel track with no padding and max 100 is tapped at x = 400.
                slide(bar, 40);
            }
        });
        assertEquals(40, value(CURTAIN, 1, "pt"));
        assertEquals(40, ((SeekBar) panel.findViewById(R.id.percentage_seek_bar)).getProgress());
    }

    @Test
    public void switchPlugAndHeaterOnOff() throws Exception {
        openDevice(SWITCH);
        // Unit 1 is endpoint 2, which starts off.
        View panel = panel(1);
        assertFalse(((SwitchCompat) panel.findViewById(R.id.on_off)).isChecked());
        panel = click(1, panel, R.id.on_off);
        assertEquals(true, value(SWITCH, 2, "on"));
        // Endpoint 1 must also read on after the second endpoint is switched.
        assertEquals(true, value(SWITCH, 1, "on"));
        assertTrue(((SwitchCompat) panel.findViewById(R.id.on_off)).isChecked());
        back();

        openDevice(PLUG);
        panel = panel(0);
        // The child-lock row is visible because the plug reports that attribute.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_childLock).getVisibility());
        assertTrue(values(panel).contains("220"));
        panel = click(0, panel, R.id.on_off);
        assertEquals(false, value(PLUG, 1, "on"));
        assertFalse(((SmoothSwitch) panel.findViewById(R.id.on_off)).isChecked());
        panel = click(0, panel, R.id.child_lock);
        assertEquals(true, value(PLUG, 1, "childlock"));
        assertTrue(((SmoothSwitch) panel.findViewById(R.id.child_lock)).isChecked());
        back();

        // Counted before the heater screen opens, so any set sent while its panel is drawn is
        // counted too.
        int sent = sets().size();
        openDevice(HEATER);
        panel = panel(0);
        assertFalse(((SwitchCompat) panel.findViewById(R.id.on_off)).isChecked());
        assertTrue(values(panel).contains("22.50"));
        panel = click(0, panel, R.id.on_off);
        assertEquals(true, value(HEATER, 1, "on"));
        assertTrue(((SwitchCompat) panel.findViewById(R.id.on_off)).isChecked());
        // drawing the panel of a heater that is on sends nothing
        idle();
        // Worked: exactly one more set, the on click, so redrawing the panel with the heater on
        // added none.
        assertEquals(sent + 1, sets().size());
        JSONObject on = lastSet();
        assertEquals(HEATER, on.getString("id"));
        assertEquals(true, on.get("on"));
    }
}
