package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;

/**
 * Air conditioner / thermostat (profile 0x0104, device 0x0301). DevControlItem builds its
 * commands itself; this class only holds the reported state. The enum codes are the ones
 * DeviceFactory decodes (WorkMode and FanMode 0..5); Pump reuses FanMode.
 */
public class ThermostatBean extends AbsDevice {
    private String localTemperature;
    private Mode mode;
    private WorkMode workMode;
    private FanMode fanMode;

    public String getLocalTemperature() {
        return localTemperature;
    }

    public void setLocalTemperature(String localTemperature) {
        this.localTemperature = localTemperature;
    }

    /**
     * The mode as its code, the form the setpoint commands put under "mode"; -1 when unset.
     */
    public int getMode() {
        return mode == null ? -1 : mode.getValue();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public WorkMode getWorkMode() {
        return workMode;
    }

    public void setWorkMode(WorkMode workMode) {
        this.workMode = workMode;
    }

    public FanMode getFanMode() {
        return fanMode;
    }

    public void setFanMode(FanMode fanMode) {
        this.fanMode = fanMode;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.thermostat;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.icon_heating_cooling_online : R.drawable.icon_heating_cooling_offline;
    }

    /**
     * Setpoint target, as in the ZigBee thermostat "setpoint raise/lower" command: 0 heat,
     * 1 cool, 2 both.
     */
    public enum Mode {
        HOT(0), COLD(1), AUTO(2);

        private final int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WorkMode {
        AUTO(0), COLD(1), HOT(2), WIND(3), DHDY(4), CLOSE(5);

        private final int value;

        WorkMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FanMode {
        AUTO(0), MUTE(1), LOW(2), MIDDLE(3), HIGH(4), CLOSE(5);

        private final int value;

        FanMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
