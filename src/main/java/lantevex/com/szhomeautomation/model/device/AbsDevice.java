/*
 * Base class for device models: it parses gateway JSON into typed fields plus a string copy of
 * every attribute, and builds outgoing control commands. setWebAttrs and setLocalAttrs are the two
 * entry points that fill a device, and both strip a leading 0x from the id and stamp updateTime.
 * Subclasses override the no-op control hooks such as open or adjustBri and send commands through
 * getJsonObject, CommandProducer.setDevice and Messenger.sendRemoteMessage to the device's
 * gateway. The string constants are the JSON keys used on both the reading and the writing side.
 */
package lantevex.com.szhomeautomation.model.device;

import android.graphics.Color;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.util.TimeFormatter;

public abstract class AbsDevice implements Serializable {
    /**
     * Keys of the device JSON; subclasses also use them as attribute names in the commands they
     * send.
     */
    public static final String FAN = "fan";
    public static final String MODE = "mode";
    public static final String ZSTA = "zsta";
    public static final String VALUE = "val";
    public static final String TEMPERATURE = "temp";
    public static final String HUMIDITY = "humi";
    public static final String ON = "on";
    public static final String BRI = "bri";
    public static final String HUE = "hue";
    public static final String SAT = "sat";
    public static final String CTP = "ctp";
    public static final String PERCENTAGE = "pt";
    public static final String ZGBLT = "zgblt";
    public static final String CONTROL = "ctrl";
    public static final String STATUS = "sta";
    public static final String LEVEL_STATUS = "llux";
    public final static String POWER_MODE = "powermode";
    public static final String BATTERY_PERCENTAGE = "batpt";
    public static final String LOCAL_TEMPERATURE = "localtemp";
    public static final String MANUFACTURER_NAME = "facid";
    public static final String LOCAL_DESCRIPTION = "dsp";
    public static final String ZONE_ID = "zid";
    public static final String ZONE_TYPE = "ztype";
    public static final String USTA = "usta";
    public static final String UTP = "utp";
    public static final String PM_2POINT5 = "pm25";
    public static final String PDIV = "PDiv";
    public static final String TARGET_TEMPERATURE = "tgtemp";
    public static final String RWD = "rwd";
    public static final String WD = "wd";
    public static final String LINK_QUALITY_INDICATION = "lqi";
    public static final String FORMALDEHYDE = "formaldehyde";
    public static final String VOC_LEVEL = "voc";
    public static final String VOLTAGE = "volt";
    public static final String NOW_LUX = "nlux";
    public static final String FACTOR_POWER = "facp";
    public static final String REACTIVE_POWER = "reactp";
    public static final String ACTIVE_POWER = "actp";
    public static final String CO2 = "CO2";
    public static final String CHILD_LOCK = "childlock";
    public static final String LOCK = "lock";
    public static final String MEA_TEMPERATURE = "meatemp";
    public static final String HEATSET = "heatset";
    public static final String ARMMODE = "armmode";
    public static final String ARMCODE = "armcode";
    public static final String ENDPOINT_ID = "ep";
    public static final String PROFILE_ID = "pid";
    public static final String CURRENT = "curr";
    public static final String ENERGY = "energy";
    public static final String SUPERVISION = "Supervision";
    public static final String INFRARED_CODE = "incd";
    public static final String INFRARED_CONTROL = "inct";
    public static final String INFRARED_LEARN = "inle";
    public static final String WARNING_MODE = "wm";
    public static final String WARNING_DURATION = "wdrt";
    public static final String OPECD = "opecd";
    public static final String OPESC = "opesc";
    public static final String PROECD = "proecd";
    public static final String PROESC = "proesc";
    public static final String STATE = "st";
    public static final String PRESS_COUNT = "presscount";
    public static final String CLST = "clst";
    public static final String SIREN_LEVEL = "srlev";//紧急按钮声光报警等级
    public static final String STROBE = "stb";//爆闪时间
    public static final String STROBE_DUTY = "stbdt";
    public static final String STROBE_LEVEL = "stblev";//紧急按钮声光报警等级
    public static final String ID = "id";
    public static final String UID = "uid";
    /**
     * Same key as UID, so setWebAttrs reads the web id from the uid field.
     */
    public static final String WEB_ID = "uid";
    public static final String DEVICE_ID = "did";
    public static final String FAN_MODE = "fanMode";
    public static final String WORK_MODE = "workmode";
    public static final String AMOUNT = "amount";
    public static final String TARGET_LUX = "tlux";
    public static final String ONLINE = "ol";
    public static final String SWDEV = "swdev";
    public static final String SWID = "swid";
    public static final String CMDID = "cmdid";
    public static final String CMD_NUM = "cmdnum";
    public static final String PIN = "pin";
    /**
     * Every key of the last parsed JSON mapped to String.valueOf of its value. Keys from earlier
     * messages are kept and overwritten, never removed, and the LinkedHashMap keeps each key at
     * the position of its first insertion. Stays null until setWebAttrs or setLocalAttrs runs.
     */
    private LinkedHashMap<String, String> values;
    private String id;
    private String name;
    private String gatewayId;
    private int endpointId;
    private int profileId;
    private int deviceId;
    private String manufacturerName;
    private String locationDescription;
    private boolean online;
    private String swid;
    private String webId;
    private String actp;//功率
    private String pdiv;//电量
    /**
     * Milliseconds since the epoch of the last parse attempt; 0 means never parsed, which
     * getStringUpdateTime shows as an empty string.
     */
    private long updateTime;

    public String getActp() {
        return actp;
    }

    public void setActp(String actp) {
        this.actp = actp;
    }

    public String getPdiv() {
        return pdiv;
    }

    public void setPdiv(String pdiv) {
        this.pdiv = pdiv;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract int getDevTypeResId();

    public abstract int getDrawableResId();

    public String getId() {
        return id;
    }

    public String getSwid() {
        return swid;
    }

    public void setSwid(String swid) {
        this.swid = swid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getEndpointId() {
        return endpointId;
    }

    public void setEndpointId(int endpointId) {
        this.endpointId = endpointId;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    /**
     * Returns the live map, not a copy, and null before the first parse.
     */
    public LinkedHashMap<String, String> getValues() {
        return values;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }


    /**
     * Sends one attribute as {id, ep, attr: val}, without the pid and did that getJsonObject adds;
     * if building the JSON fails, the stack trace is printed and nothing is sent.
     */
    public void sendMessage(String attr, int val) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(AbsDevice.ID, getId());
            jo.put(AbsDevice.ENDPOINT_ID, getEndpointId());
            jo.put(attr, val);
            String cmd = CommandProducer.setDevice(jo);
            Messenger.sendRemoteMessage(cmd, getGatewayId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setWebAttrs(JSONObject jo) throws JSONException {
        // Created on the first parse and reused afterwards, so attributes accumulate across
        // updates.
        if (values == null) {
            values = new LinkedHashMap<>();
        }
        // Stamped before any field is read, so a message that later throws still moves the update
        // time.
        updateTime = System.currentTimeMillis();
        // ol, did, id, uid, ep and pid are required: getBoolean, getInt or getString throw
        // JSONException when one is missing, and setters that already ran before the throw keep
        // their new values.
        setOnline(jo.getBoolean(ONLINE));
        setDeviceId(jo.getInt(DEVICE_ID));
        String pureId = jo.getString(ID);
        // Example: 0x00124B0001A2B3C4 becomes 00124B0001A2B3C4; an id without the prefix is kept
        // as is.
        if (pureId.startsWith("0x")) {
            pureId = pureId.substring(2);
        }
        setId(pureId);//设置没有0x的Id
        // Looks up a saved name by the stripped id, so setId has to run first.
        String name = MyApplication.getDeviceNameUtil().findName(getId());
        if (name == null) {
            // Falls back to the id from its ninth character on: 00124B0001A2B3C4 gives 01A2B3C4.
            // An id shorter than eight characters makes substring throw.
            name = getId().substring(8);
        }
        setName(name);
        setWebId(jo.getString(WEB_ID));
        setEndpointId(jo.getInt(ENDPOINT_ID));
        setProfileId(jo.getInt(PROFILE_ID));
        // facid, swid and dsp are optional here: any exception while reading one, including a
        // missing key, leaves an empty string instead.
        try {
            setManufacturerName(jo.getString(MANUFACTURER_NAME));
        } catch (Exception e) {
            setManufacturerName("");
        }
        try {
            setSwid(jo.getString(SWID));
        } catch (Exception e) {
            setSwid("");
        }
        try {
            setLocationDescription(jo.getString(LOCAL_DESCRIPTION));
        } catch (Exception e) {
            setLocationDescription("");
        }
        // Copies every key, required ones included, into values as a string, so a nested object or
        // array is stored as its JSON text.
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, String.valueOf(jo.get(key)));
        }

    }

    /**
     * Same parse as setWebAttrs with three differences: no uid is read, optional keys are tested
     * with has instead of caught, and a device with no saved name is labelled from its profile and
     * device ids.
     */
    public void setLocalAttrs(JSONObject jo) throws JSONException {
        updateTime = System.currentTimeMillis();
        if (values == null) {
            values = new LinkedHashMap<>();
        }
        String pureId = jo.getString(ID);
        if (pureId.startsWith("0x")) {
            pureId = pureId.substring(2);
        }
        setId(pureId);//设置没有0x的Id
        // ol, ep, pid and did are required and throw JSONException when absent, after the id has
        // already been replaced.
        setOnline(jo.getBoolean(ONLINE));
        setEndpointId(jo.getInt(ENDPOINT_ID));
        setProfileId(jo.getInt(PROFILE_ID));
        setDeviceId(jo.getInt(DEVICE_ID));
        String name = MyApplication.getDeviceNameUtil().findName(getId());
        if (name != null) {
            setName(name);
        } else {
            // Only profiles 0x0104 and 0xC05E have labels; any other profile or device id leaves
            // name unchanged, so it stays null on a first parse and keeps the earlier name on a
            // later one.
            switch (getProfileId()) {
                case 0x0104:
                    // Several device ids share a label: 0x00FF, 0x0101 and 0x0102 share one, as do
                    // 0x0103 and 0x0104.
                    switch (getDeviceId()) {
                        case 0x0000:
                            setName("触摸板");
                            break;
                        case 0x0004:
                            setName("情景面板");
                            break;
                        case 0x0009:
                            setName("插座");
                            break;
                        case 0x000A:
                            setName("锁");
                            break;
                        case 0x000C:
                            setName("环境检测器");
                            break;
                        case 0x0051:
                            setName("计量插座");
                            break;
                        case 0x0052:
                            setName("红外转发");
                            break;
                        case 0x00FF:
                        case 0x0101:
                        case 0x0102:
                            setName("灯");
                            break;
                        case 0x0100:
                            setName("面板");
                            break;
                        case 0x0103:
                        case 0x0104:
                            setName("灯控器");
                            break;
                        case 0x0106:
                            setName("光照度传感器");
                            break;
                        case 0x0202:
                            setName("电机");
                            break;
                        case 0x0203:
                            setName("窗帘电机");
                            break;
                        case 0x0300:
                            setName("地暖");
                            break;
                        case 0x0301:
                            setName("空调");
                            break;
                        case 0x0302:
                            setName("温湿度传感器");
                            break;
                        case 0x0303:
                            setName("新风系统");
                            break;
                        case 0x0402:
                            // Device 0x0402 is labelled by comparing the ztype value against the
                            // IntruderAlarm zone type constants; an unmatched type and a missing
                            // or non-integer ztype both get the catch-all label.
                            try {
                                int zoneType = jo.getInt(ZONE_TYPE);
                                if (zoneType == IntruderAlarm.SS_IAS_ZONE_TYPE_CONTACT_SWITCH) {
                                    setName("门磁");
                                } else if (zoneType == IntruderAlarm.SS_IAS_ZONE_TYPE_WATER_SENSOR) {
                                    setName("水浸");
                                } else if (zoneType == IntruderAlarm.SS_IAS_ZONE_TYPE_MOTION_SENSOR) {
                                    setName("红外");
                                } else if (zoneType == IntruderAlarm.SS_IAS_ZONE_TYPE_FIRE_SENSOR) {
                                    setName("烟感");
                                } else if (zoneType == IntruderAlarm.SS_IAS_ZONE_TYPE_GAS_SENSOR) {
                                    setName("气感");
                                } else if (zoneType == IntruderAlarm.SS_IAS_ZONE_TYPE_KEY_FOB) {
                                    setName("紧急按钮");
                                } else {
                                    setName("安防");
                                }
                            } catch (Exception e) {
                                setName("安防");
                            }
                            break;
                        case 0x0403:
                            setName("声光报警");
                            break;
                    }
                    break;
                case 0xC05E:
                    // Device ids are read per profile, so 0x0100 here gets a different label than
                    // 0x0100 under profile 0x0104.
                    switch (getDeviceId()) {
                        case 0x0100:
                        case 0x0200:
                        case 0x0210:
                        case 0x0220:
                            setName("灯");
                            break;
                    }
                    break;
            }
        }

        // Optional keys default to an empty string when absent, so these fields are never null
        // after a parse that completes.
        if (jo.has(MANUFACTURER_NAME)) {
            setManufacturerName(jo.getString(MANUFACTURER_NAME));
        } else {
            setManufacturerName("");
        }
        if (jo.has(LOCAL_DESCRIPTION)) {
            setLocationDescription(jo.getString(LOCAL_DESCRIPTION));
        } else {
            setLocationDescription("");
        }
        if (jo.has(SWID)) {
            setSwid(jo.getString(SWID));
        } else {
            setSwid("");
        }

        // As in setWebAttrs, every key is copied into values, so the required and optional keys
        // appear there too.
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, String.valueOf(jo.get(key)));
        }
    }

    /**
     * The base answer is false; only an override gives a real state.
     */
    public boolean isOn() {
        return false;
    }

    /**
     * open, toggle and the adjust methods do nothing here; a subclass overrides the ones its
     * device supports, as ColorLamp does with adjustBri, adjustHue and adjustSat.
     */
    public void open(boolean open) {

    }

    public void toggle() {

    }


    public void adjustBri(int brightness) {
    }

    public void adjustHue(int hue) {
    }

    /**
     * Converts an ARGB color to a 0..255 hue: colorToHSV yields degrees in [0, 360), which are
     * scaled by 255/360 and truncated by the cast, so pure green at 120 degrees gives 85.
     */
    public static short getHue(int color) {
        float[] HSV = new float[3];
        Color.colorToHSV(color, HSV);
        return (short) (HSV[0] * 255f / 360);
    }

    public void adjustSat(int saturation) {
    }

    public void adjustCtp(int ctp) {
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Formatted by TimeFormatter, or empty while updateTime is still 0.
     */
    public String getStringUpdateTime() {
        return updateTime > 0 ? TimeFormatter.millisToFormatString(updateTime) : "";
    }

    /**
     * Holds only ep, pid and did, with no id, and throws JSONException if a put fails.
     */
    public JSONObject getWebControlMessage() throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put(ENDPOINT_ID, getEndpointId());
        msg.put(PROFILE_ID, getProfileId());
        msg.put(DEVICE_ID, getDeviceId());
        return msg;
    }

    /**
     * Base command fields id, ep, pid and did in a HashMap, whose iteration order is unspecified;
     * the JSON object built from it is unordered anyway.
     */
    private Map<String, Object> getLocalControlMessage() {
        Map<String, Object> msg = new HashMap<>();
        msg.put(ID, getId());
        msg.put(ENDPOINT_ID, getEndpointId());
        msg.put(PROFILE_ID, getProfileId());
        msg.put(DEVICE_ID, getDeviceId());
        return msg;
    }

    /**
     * Builds the command body for one attribute: getJsonObject(BRI, 128) gives {id, ep, pid, did,
     * bri: 128}. An attribute named like a base key, such as id, replaces that base value.
     */
    JSONObject getJsonObject(String deviceAttr, Object devValue) {
        Map<String, Object> msg = getLocalControlMessage();
        msg.put(deviceAttr, devValue);
        JSONObject jo = new JSONObject();
        Iterator<String> i = msg.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            // A value JSONObject rejects, such as a NaN Double, is logged and left out, while the
            // other keys still go in.
            try {
                jo.put(key, msg.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }
}
