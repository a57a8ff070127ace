/*
 * Models an intruder-alarm zone device: alarm type, zone id, status, zone type, battery and link
 * quality, plus a table of zone-type codes. getDrawableResId picks the icon from zonetype and the
 * online flag. The other fields are plain state set by callers.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;

public class IntruderAlarm extends AbsDevice
{
    private int alarmType;  //防区类型
    private int zoneId; //防区ID
    private int status; //防区状态报告
    /**
     * Compared against the SS_IAS_ZONE_TYPE_ constants below. alarmType is a separate field and
     * plays no part in choosing the icon.
     */
    private int zonetype;
    private int batteryPt;  //电池电压
    private int lqi;    //信号质量
    /**
     * Zone-type codes for zonetype. Only the motion-sensor and contact-switch codes change the
     * icon; the rest fall back to the generic one.
     */
    public static final int SS_IAS_ZONE_TYPE_STANDARD_CIE = 0x0000;
    public static final int SS_IAS_ZONE_TYPE_MOTION_SENSOR = 0x000D;
    public static final int SS_IAS_ZONE_TYPE_CONTACT_SWITCH = 0x0015;
    public static final int SS_IAS_ZONE_TYPE_FIRE_SENSOR = 0x0028;
    public static final int SS_IAS_ZONE_TYPE_WATER_SENSOR = 0x002a;
    public static final int SS_IAS_ZONE_TYPE_GAS_SENSOR = 0x002b;
    public static final int SS_IAS_ZONE_TYPE_PERSONAL_EMERGENCY_DEVICE = 0x002c;
    public static final int SS_IAS_ZONE_TYPE_VIBRATION_MOVEMENT_SENSOR = 0x002d;
    public static final int SS_IAS_ZONE_TYPE_REMOTE_CONTROL = 0x010F;
    public static final int SS_IAS_ZONE_TYPE_KEY_FOB = 0x0115;
    public static final int SS_IAS_ZONE_TYPE_KEYPAD = 0x021D;
    public static final int SS_IAS_ZONE_TYPE_STANDARD_WARNING_DEVICE = 0x0225;
    public static final int SS_IAS_ZONE_TYPE_GLASS_BREAK_SENSOR = 0x226;
    public static final int SS_IAS_ZONE_TYPE_SECURITY_REPEATER = 0x229;
    /**
     * Has no case of its own in getDrawableResId, so it gets the generic icon.
     */
    public static final int SS_IAS_ZONE_TYPE_INVALID_ZONE_TYPE = 0xFFFF;
    public int getAlarmType()
    {
        return alarmType;
    }

    public void setAlarmType(int alarmType)
    {
        this.alarmType = alarmType;
    }

    public int getZoneId()
    {
        return zoneId;
    }

    public void setZoneId(int zoneId)
    {
        this.zoneId = zoneId;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getZonetype()
    {
        return zonetype;
    }

    public void setZonetype(int zonetype)
    {
        this.zonetype = zonetype;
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
        return R.string.intruder_alarm;
    }

    @Override
    public int getDrawableResId()
    {
        int resId;
        // Chooses by zonetype: 0x000D gives the motion-sensor icon and 0x0015 the contact-switch
        // icon. Any other value, including 0 when never set, gives the generic device icon. Each
        // case still picks the online or offline variant from isOnline.
        switch (zonetype)
        {
            case SS_IAS_ZONE_TYPE_MOTION_SENSOR: // 人体探测器
                resId = isOnline() ? R.drawable.ic_ias_motion_sensor_online : R.drawable.ic_ias_motion_sensor_offline;
                break;
            case SS_IAS_ZONE_TYPE_CONTACT_SWITCH:  // 磁力检测
                resId = isOnline() ? R.drawable.ic_ias_contact_switch_online : R.drawable.ic_ias_contact_switch_offline;
                break;
            default:
                resId = isOnline() ? R.drawable.ic_ias_device_online : R.drawable.ic_ias_device_offline;
                break;
        }
        return resId;
    }
}
