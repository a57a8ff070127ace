/*
 * Device model that groups several Sensor units with a battery percentage and a link quality
 * value, and picks its icon by online state.
 */
package lantevex.com.szhomeautomation.model.device;

import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.R;

public class EnvironmentDetector extends AbsDevice {
    private List<Sensor> sensorUnits = new ArrayList<>();
    private int batteryPt;
    private int lqi;

    /**
     * Appends without checking for duplicates.
     */
    public void addSensorUnit(Sensor sensor){
        sensorUnits.add(sensor);
    }

    public List<Sensor> getSensorUnits() {
        return sensorUnits;
    }

    /**
     * Stores the given list itself, so afterwards the caller's list and this one are the same
     * object and addSensorUnit changes both.
     */
    public void setSensorUnits(List<Sensor> sensorUnits) {
        this.sensorUnits = sensorUnits;
    }

    public int getBatteryPt() {
        return batteryPt;
    }

    public void setBatteryPt(int batteryPt) {
        this.batteryPt = batteryPt;
    }

    public int getLqi() {
        return lqi;
    }

    public void setLqi(int lqi) {
        this.lqi = lqi;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.environment_detector;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_environment_detector_online : R.drawable.ic_environment_detector_offline;
    }
}
