/*
 * Tests the thermostat, pump and warning panels. click wraps each button press in act, which waits
 * for the gateway's push to redraw the panels and returns the redrawn panel. sentTo then checks
 * the last "set" command, and value reads the attribute the gateway stored. A command key and the
 * stored attribute can differ, as with fan and fanMode.
 */
package lantevex.com.szhomeautomation.device;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;

import lantevex.com.szhomeautomation.R;

public class ClimateAndWarningTest extends DeviceScreenTest {
    private static final String THERMOSTAT = "00124B0001A60001";  // set-point 26
    private static final String PUMP = "00124B0001A70001";
    private static final String WARNING = "00124B0001A80001";

    /**
     * The returned panel must replace the caller's reference, because act rebuilds the views and
     * the old panel no longer shows updates.
     */
    private View click(final View panel, final int id) {
        return act(0, new Runnable() {
            @Override
            public void run() {
                panel.findViewById(id).performClick();
            }
        });
    }

    /** The last command went to this unit and carried the attribute as a number. */
    private void sentTo(String id, String key, int code) throws Exception {
        // Needs at least one set command; lastSet returns null when none has arrived, and the next
        // line would then throw.
        JSONObject set = lastSet();
        assertEquals(id, set.getString("id"));
        assertEquals(1, set.getInt("ep"));
        // The int is boxed to Integer, so this passes only if the JSON value is an Integer, not a
        // Long or a string.
        assertEquals(code, set.get(key));
    }

    @Test
    public void thermostatFanModeSetPointAndPumpFanPowerMode() throws Exception {
        openDevice(THERMOSTAT);
        String current = screen.getString(R.string.current_temp);
        View panel = panel(0);
        assertEquals("26", shown(panel, current));

        panel = click(panel, R.id.high);
        sentTo(THERMOSTAT, "fan", 4);
        assertEquals(4, value(THERMOSTAT, 1, "fanMode"));
        panel = click(panel, R.id.work_hot);
        sentTo(THERMOSTAT, "workmode", 2);
        assertEquals(2, value(THERMOSTAT, 1, "workmode"));
        panel = click(panel, R.id.cold_temp);
        // Only the sent mode is checked here; no stored value is read back.
        sentTo(THERMOSTAT, "mode", 1);
        panel = click(panel, R.id.add);
        // Worked: one add sends amount 10 and the target goes from 26 to 27, so each 10 is one
        // degree. The current_temp row follows the target.
        sentTo(THERMOSTAT, "amount", 10);
        // tgtemp is stored as the string "27", not as a number.
        assertEquals("27", value(THERMOSTAT, 1, "tgtemp"));
        assertEquals("27", shown(panel, current));
        panel = click(panel, R.id.add);
        assertEquals("28", shown(panel, current));
        panel = click(panel, R.id.minus);
        // 28 minus one step sends amount -10 and brings the shown value back to 27.
        sentTo(THERMOSTAT, "amount", -10);
        assertEquals("27", shown(panel, current));
        // Leaves the thermostat screen so openDevice can tap the pump's row on the same home
        // screen.
        back();

        openDevice(PUMP);
        panel = click(panel(0), R.id.high);
        sentTo(PUMP, "fan", 4);
        assertEquals(4, value(PUMP, 1, "fanMode"));
        click(panel, R.id.save);
        sentTo(PUMP, "powermode", 1);
        assertEquals(1, value(PUMP, 1, "powermode"));
    }

    @Test
    public void warningSetAndStopped() throws Exception {
        openDevice(WARNING);
        View panel = panel(0);
        ((Spinner) panel.findViewById(R.id.warning_mode)).setSelection(2);
        ((Spinner) panel.findViewById(R.id.strobe)).setSelection(1);
        ((Spinner) panel.findViewById(R.id.siren_level)).setSelection(2);
        ((Spinner) panel.findViewById(R.id.strobe_level)).setSelection(3);
        ((EditText) panel.findViewById(R.id.et_warning_duration)).setText("30");
        ((EditText) panel.findViewById(R.id.et_strobe_duty)).setText("50");
        // The six fields set above go out with done. The typed duration "30" and duty "50" are
        // stored as the numbers 30 and 50.
        panel = click(panel, R.id.tv_done);
        assertEquals(WARNING, lastSet().getString("id"));
        assertEquals(2, value(WARNING, 1, "wm"));
        assertEquals(1, value(WARNING, 1, "stb"));
        assertEquals(2, value(WARNING, 1, "srlev"));
        assertEquals(3, value(WARNING, 1, "stblev"));
        assertEquals(30, value(WARNING, 1, "wdrt"));
        assertEquals(50, value(WARNING, 1, "stbdt"));

        // Cancel sends a second command to the same unit, which resets the warning mode and
        // duration to 0.
        click(panel, R.id.tv_cancel);
        assertEquals(WARNING, lastSet().getString("id"));
        assertEquals(0, value(WARNING, 1, "wm"));
        assertEquals(0, value(WARNING, 1, "wdrt"));
    }
}
