/*
 * Models a motion sensor unit that only holds state: an occupancy value that stays -1 until
 * setOccupancy stores one, a type label resource, and an icon chosen by the online flag from
 * AbsDevice.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;

/**
 * Xiaomi motion sensor (dsp "lumi.sensor_motion"). Occupancy is -1 when not reported.
 */
public class LvmiMotion extends AbsDevice {
    private int occupancy = -1;

    public int getOccupancy() {
        return occupancy;
    }

    public void setOccupancy(int occupancy) {
        this.occupancy = occupancy;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.lvmi_motion;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_ias_motion_sensor_online : R.drawable.ic_ias_motion_sensor_offline;
    }
}
