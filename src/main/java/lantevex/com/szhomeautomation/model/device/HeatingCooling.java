/*
 * Holds the state of a heating controller: a list of attached Sensor units, string readings and
 * settings, and a nullable on flag. The on flag also drives the online flag, so the offline icon
 * shows whenever the device is off or its state is unknown. open records the new state first and
 * then sends it under the inherited ON key.
 */
package lantevex.com.szhomeautomation.model.device;

import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

/**
 * Desc: 采暖控制器
 */
public class HeatingCooling extends AbsDevice {
    /**
     * addSensorUnit appends to this list without checking for duplicates. The getter returns this
     * same list, so callers can change it.
     */
    private List<Sensor> sensorUnits = new ArrayList<Sensor>();
    private String modelid;
    private String sign;
    private String rand;
    private int supervision;
    private String meatemp;
    private String heatset;
    /**
     * Boxed so that null can mean the state is not known.
     */
    private Boolean on;

    public void addSensorUnit(Sensor sensorUnit) {
        sensorUnits.add(sensorUnit);
    }

    public List<Sensor> getSensorUnits() {
        return sensorUnits;
    }

    public String getModelid() {
        return modelid;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRand() {
        return rand;
    }

    public void setRand(String rand) {
        this.rand = rand;
    }

    public int getSupervision() {
        return supervision;
    }

    public void setSupervision(int supervision) {
        this.supervision = supervision;
    }


    public String getMeatemp() {
        return meatemp;
    }

    public void setMeatemp(String meatemp) {
        this.meatemp = meatemp;
    }

    public String getHeatset() {
        return heatset;
    }

    public void setHeatset(String heatset) {
        this.heatset = heatset;
    }

    public void setOn(Boolean on) {
        this.on = on;
        // Null maps to offline and returns early, which also keeps the unboxing below from
        // throwing.
        if (on == null)
        {
            setOnline(false);
            return;
        }
     if(on)
     {
         setOnline(true);
     }
     else setOnline(false);
    }

    @Override
    public boolean isOn()
    {
        // Null counts as off.
        return on != null && on;
    }

    @Override
    public void open(boolean open)
    {
        // The local state and the online flag are updated before the command goes out.
        setOn(open);
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject(ON, open)), getGatewayId());
    }

    @Override
    public int getDevTypeResId()
    {
        return R.string.str_heat_cool;
    }

    @Override
    public int getDrawableResId()
    {
        return isOnline() ? R.drawable.icon_heating_cooling_online : R.drawable.icon_heating_cooling_offline;
    }

}
