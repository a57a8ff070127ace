package lantevex.com.szhomeautomation.model.device;

import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.R;

/**
 * Temperature and humidity sensor (profile 0x0104, device 0x0302) holding one Sensor per
 * reported reading. Same list API as EnvironmentDetector, but not a subclass of it, because
 * DevControlItem tests EnvironmentDetector first.
 */
public class TemperatureSensor extends AbsDevice {
    private List<Sensor> sensorUnits = new ArrayList<>();

    public void addSensorUnit(Sensor sensor) {
        sensorUnits.add(sensor);
    }

    public List<Sensor> getSensorUnits() {
        return sensorUnits;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.temperature_sensor;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_environment_detector_online : R.drawable.ic_environment_detector_offline;
    }
}
