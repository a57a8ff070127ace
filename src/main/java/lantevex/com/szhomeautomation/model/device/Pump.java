/*
 * Models a heat-pump device with a string temperature, a fan mode and a power mode. Temperature
 * reads fall back to zero when the value is missing or cannot be parsed. getLocalControlReq sends
 * a fan mode to the gateway without changing the cached fanMode.
 */
package lantevex.com.szhomeautomation.model.device;

import java.io.Serializable;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

/**
 * Desc: 空气能热水泵设备
 */
public class Pump extends AbsDevice implements Serializable {

    private String localTemperature; // 设备的温度
    private ThermostatBean.FanMode fanMode;      //风速
    private PowerMode powerMode;

    public Pump() {
    }

    public String getLocalTemperature() {
        // Null is reported as "0", so callers always get text.
        return localTemperature == null ? "0" : localTemperature;
    }

    public void setLocalTemperature(String localTemperature) {
        this.localTemperature = localTemperature;
    }


    public int getIntLocalTemperature() {

        int localTemperatureInt = 0;
        if (localTemperature != null) {
            try {
                // Only whole numbers parse: "25" gives 25, while "25.5" throws and gives 0, as
                // does null.
                localTemperatureInt = Integer.valueOf(localTemperature);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return localTemperatureInt;
    }


    public ThermostatBean.FanMode getFanMode() {
        return fanMode;
    }

    public PowerMode getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(PowerMode powerMode) {
        this.powerMode = powerMode;
    }

    public void setFanMode(ThermostatBean.FanMode fanMode) {
        this.fanMode = fanMode;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.pump;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.icon_pump_online : R.drawable.icon_pump_offline;
    }

    @Override
    public void open(boolean open) {
        // Defers entirely to AbsDevice's open.
        super.open(open);
    }

    public void getLocalControlReq(ThermostatBean.FanMode fanMode) {
        // fanMode must be non-null. Its getValue is sent under key fan, and the cached field is
        // not updated.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("fan", fanMode.getValue())), getGatewayId());
    }


    public  void sendMessage(String fan)
    {
    }

    public enum PowerMode {

        /**
         * getValue returns 0 for NORMAL and 1 for SAVE.
         */
        NORMAL(0), SAVE(1);

        private final int value;

        PowerMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
