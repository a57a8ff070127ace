/*
 * Drives one colour lamp's panel through off and on, brightness, colour temperature and the colour
 * ring. Each touch runs in act, so every check reads the panel redrawn after the gateway's push.
 * Each change is checked both as the value stored on the gateway and as the text in the panel.
 */
package lantevex.com.szhomeautomation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.mixiaoxiao.smoothcompoundbutton.SmoothSwitch;

import org.junit.Test;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.device.AbsDevice;

public class LampControlTest extends DeviceScreenTest {
    private static final String LAMP = "00124B0001A10005";  // extended colour lamp, on, bri 160

    @Test
    public void switchDimColourAndColourTemperature() throws Exception {
        openDevice(LAMP);
        // The device id is read from the whole window, since it sits outside the unit panels.
        assertEquals(LAMP, text(screen.getWindow().getDecorView(), R.id.dev_id));
        View panel = panel(0);
        assertTrue(((SmoothSwitch) panel.findViewById(R.id.on_off)).isChecked());
        assertEquals("160", text(panel, R.id.bri_value));

        final View off = panel;
        // Switches off first because the lamp starts on, as asserted above.
        panel = act(0, new Runnable() {
            @Override
            public void run() {
                off.findViewById(R.id.on_off).performClick();
            }
        });
        // false is boxed to Boolean, so the gateway must store a Boolean, not a number or a
        // string.
        assertEquals(false, value(LAMP, 1, "on"));
        assertFalse(((SmoothSwitch) panel.findViewById(R.id.on_off)).isChecked());

        final View on = panel;
        panel = act(0, new Runnable() {
            @Override
            public void run() {
                on.findViewById(R.id.on_off).performClick();
            }
        });
        assertEquals(true, value(LAMP, 1, "on"));
        assertTrue(((SmoothSwitch) panel.findViewById(R.id.on_off)).isChecked());

        final SeekBar bri = (SeekBar) panel.findViewById(R.id.bri_seek_bar);
        panel = act(0, new Runnable() {
            @Override
            public void run() {
                // A quarter of the width lands only near a quarter of the range, since padding
                // shifts the track; the check below therefore accepts a range.
                tap(bri, bri.getWidth() / 4f, bri.getHeight() / 2f);
            }
        });
        // Read from the old bar, which the tap moved before act redrew the panel; the gateway and
        // the new panel text must agree with it.
        int b = bri.getProgress();
        assertTrue(b > 20 && b < 120);
        assertEquals(b, ((Number) value(LAMP, 1, "bri")).intValue());
        assertEquals(String.valueOf(b), text(panel, R.id.bri_value));

        final SeekBar ctp = (SeekBar) panel.findViewById(R.id.ctp_seek_bar);
        panel = act(0, new Runnable() {
            @Override
            public void run() {
                // At three quarters of the width, the expected progress lies between 150 and 240.
                tap(ctp, ctp.getWidth() * 3 / 4f, ctp.getHeight() / 2f);
            }
        });
        int c = ctp.getProgress();
        assertTrue(c > 150 && c < 240);
        assertEquals(c, ((Number) value(LAMP, 1, "ctp")).intValue());
        assertEquals(String.valueOf(c), text(panel, R.id.ctp_value));

        // colour ring: straight below the centre is hue 90 degrees
        final View ring = panel.findViewById(R.id.color_picker);
        act(0, new Runnable() {
            @Override
            public void run() {
                tap(ring, ring.getWidth() / 2f, ring.getHeight() - 2f);
            }
        });
        // The expected hue goes through AbsDevice.getHue on a full-saturation, full-value colour
        // of hue 90, and a difference of 1 is allowed for rounding.
        int hue = AbsDevice.getHue(Color.HSVToColor(new float[]{90f, 1f, 1f}));
        assertEquals(hue, ((Number) value(LAMP, 1, "hue")).intValue(), 1);
        // The colour change must be the last set and addressed to the lamp.
        assertEquals(LAMP, lastSet().getString("id"));
    }
}
