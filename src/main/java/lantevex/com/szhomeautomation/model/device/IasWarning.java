/*
 * Models a warning device with status, battery and link-quality fields. It builds the JSON payload
 * for a warning request from six range-checked parameters. getLocalSet only builds the object;
 * sending it is left to the caller.
 */
package lantevex.com.szhomeautomation.model.device;

import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.R;

public class IasWarning extends AbsDevice
{
    private int status;
    private int batteryPt;
    private int lqi;

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getBatteryPt()
    {
        return batteryPt;
    }

    public void setBatteryPt(int batteryPt)
    {
        this.batteryPt = batteryPt;
    }

    public int getLqi()
    {
        return lqi;
    }

    public void setLqi(int lqi)
    {
        this.lqi = lqi;
    }

    @Override
    public int getDevTypeResId()
    {

        return R.string.ias_warning_device;
    }

    @Override
    public int getDrawableResId()
    {
        return isOnline() ? R.drawable.ic_ias_device_online : R.drawable.ic_ias_device_offline;
    }

    public JSONObject getLocalSet(int warningMode, int strobe, int sirenLevel, int warningDuration, int strobeDuty, int strobeLevel)
    {
        // Allowed ranges are 0..3 for warningMode, strobe, sirenLevel and strobeLevel, 0..65535
        // for warningDuration and 0..100 for strobeDuty. Any value outside these throws before the
        // payload is built.
        if (warningMode < 0 || warningMode > 3 || strobe < 0 || strobe > 3 || sirenLevel < 0 || sirenLevel > 3 || warningDuration < 0 || warningDuration > 65535
                || strobeDuty < 0 || strobeDuty > 100 || strobeLevel < 0 || strobeLevel > 3)
        {
            throw new IllegalArgumentException();
        }
        // Starts from the device's base payload keyed with wd, then fills in the warning fields.
        JSONObject jsonObject = getJsonObject("wd", 0);
        try
        {
            jsonObject.put("wd", 0);
            jsonObject.put("wm", warningMode);
            jsonObject.put("stb", strobe);
            jsonObject.put("srlev", sirenLevel);
            jsonObject.put("wdrt", warningDuration);
            jsonObject.put("stbdt", strobeDuty);
            jsonObject.put("stblev", strobeLevel);
        }
        catch (JSONException e)
        {
            // A JSONException is only printed. The object is still returned with whatever keys
            // were already set.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
