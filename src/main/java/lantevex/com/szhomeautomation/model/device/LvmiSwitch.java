package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;

/**
 * Xiaomi wireless switch (dsp "lumi.sensor_switch"). Reports its state as "on"; it takes no
 * commands. Must not extend LvmiPlug, which DevControlItem tests first.
 */
public class LvmiSwitch extends AbsDevice {
    private boolean on;

    @Override
    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.lvmi_switch;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_smart_socket_online : R.drawable.ic_smart_socket_offline;
    }
}
