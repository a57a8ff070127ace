package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;

/**
 * Xiaomi door magnet (dsp "lumi.sensor_magnet"). Reports open/closed as "on"; it takes no
 * commands. Extends AbsDevice directly so DevControlItem's instanceof chain tells it apart.
 */
public class LvmiMagnet extends AbsDevice {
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
        return R.string.lvmi_magnet;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_ias_contact_switch_online : R.drawable.ic_ias_contact_switch_offline;
    }
}
