/*
 * Turns one device description in JSON into a typed AbsDevice model. The subclass is chosen from
 * the numeric "pid" and "did" fields, and in the local form also from a "dsp" string that starts
 * with "lumi". The public create overloads parse text when needed, then send the object to
 * localCreate or webCreate according to the isWeb flag. The local path reads state from the
 * top-level object, falls back to a default for each field, and stamps the gateway id on each
 * device. The web path requires a nested "st" object, reads most state from it and sets no gateway
 * id. Any pid or did the branches do not match yields an UnknownDevice, so a normal return is
 * never null. All methods are static and share no state.
 */
package lantevex.com.szhomeautomation.model.factory;

import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.ColorLamp;
import lantevex.com.szhomeautomation.model.device.ColorTemperatureLamp;
import lantevex.com.szhomeautomation.model.device.CurtainMotor;
import lantevex.com.szhomeautomation.model.device.DimmableLamp;
import lantevex.com.szhomeautomation.model.device.EnvironmentDetector;
import lantevex.com.szhomeautomation.model.device.ExtendedColorLamp;
import lantevex.com.szhomeautomation.model.device.HeatingCooling;
import lantevex.com.szhomeautomation.model.device.IasWarning;
import lantevex.com.szhomeautomation.model.device.IlluminationSensor;
import lantevex.com.szhomeautomation.model.device.InfraredRepeat;
import lantevex.com.szhomeautomation.model.device.IntruderAlarm;
import lantevex.com.szhomeautomation.model.device.Lamp;
import lantevex.com.szhomeautomation.model.device.LampController;
import lantevex.com.szhomeautomation.model.device.Lock;
import lantevex.com.szhomeautomation.model.device.LvmiMagnet;
import lantevex.com.szhomeautomation.model.device.LvmiMotion;
import lantevex.com.szhomeautomation.model.device.LvmiPlug;
import lantevex.com.szhomeautomation.model.device.LvmiSwitch;
import lantevex.com.szhomeautomation.model.device.Motor;
import lantevex.com.szhomeautomation.model.device.PenetrateDevice;
import lantevex.com.szhomeautomation.model.device.Pump;
import lantevex.com.szhomeautomation.model.device.SceneSelector;
import lantevex.com.szhomeautomation.model.device.Sensor;
import lantevex.com.szhomeautomation.model.device.SmartPlug;
import lantevex.com.szhomeautomation.model.device.SmartSocket;
import lantevex.com.szhomeautomation.model.device.TemperatureSensor;
import lantevex.com.szhomeautomation.model.device.ThermostatBean;
import lantevex.com.szhomeautomation.model.device.TouchBoard;
import lantevex.com.szhomeautomation.model.device.UnknownDevice;
import lantevex.com.szhomeautomation.util.Logger;

/**
 * Has only static methods and no fields. Outside code goes through the two create overloads, since
 * localCreate and webCreate are private.
 */
public class DeviceFactory {


    /**
     * Parses the text into a JSONObject first, so malformed text raises JSONException here before
     * any dispatch. The result then goes to the object overload with the same flag and gateway id.
     */
    public static AbsDevice create(String jsonString, boolean isWeb, String gatewayId) throws JSONException {
        return create(new JSONObject(jsonString), isWeb, gatewayId);
    }

    /**
     * isWeb true goes to webCreate, which never receives gatewayId. isWeb false goes to
     * localCreate, which calls setGatewayId on every device it builds. On either path, a
     * JSONException from an unguarded or mistyped field propagates to the caller instead of
     * producing a partial device.
     */
    public static AbsDevice create(JSONObject jsonObject, boolean isWeb, String gatewayId) throws  JSONException {
        AbsDevice device;

        if (isWeb) {
            device = webCreate(jsonObject);
        } else {
            device = localCreate(jsonObject, gatewayId);
        }
        return device;
    }


    /**
     * Builds a device from the flat local form, where state fields sit beside the identifying
     * fields at the top level. The "dsp" check runs first, so a "lumi" prefix wins whatever pid
     * holds. Otherwise pid selects a family and did selects the subclass. Each device gets
     * setLocalAttrs(jsonObject) before its own fields and setGatewayId(gatewayId) just before it
     * is returned.
     */
    private static AbsDevice localCreate(JSONObject jsonObject, String gatewayId) throws  JSONException {
        AbsDevice device = null;
        // pid and did start at -1 so that a missing key matches no family and no case. With no
        // "pid" the chain reaches the final else and yields an UnknownDevice; with no "did" the
        // switch takes its default. The has checks only test presence, so a present value that is
        // not an int still throws JSONException out of the method.
        int pid = -1;
        int did = -1;
        if (jsonObject.has("pid")) {
            pid = jsonObject.getInt("pid");
        }
        if (jsonObject.has("did")) {
            did = jsonObject.getInt("did");
        }
        // dsp stays null when the key is absent. The null test in the condition below keeps the
        // startsWith call from running on null.
        String dsp = null;
        if (jsonObject.has("dsp")) {
            dsp = jsonObject.getString("dsp");
        }
        // The ternary passes the text "null" rather than a null message when dsp is absent.
        Logger.d("lvmi", dsp == null ? "null" : dsp);
        // Values with the "lumi" prefix are matched by string before pid is looked at. A
        // recognised type returns at once. Any other value in this branch, including one with no
        // dot or an unknown type, falls through to the UnknownDevice after the nested ifs.
        if (dsp != null && dsp.startsWith("lumi")) {
            Logger.d("lvmi", "lvmidevices");
            // contains takes a literal string, so the first check looks for a plain dot and the
            // second for a backslash followed by a dot. split below takes a regular expression,
            // where "\\." means a literal dot.
            Logger.d("lvmi",  dsp.contains(".") + "");
            Logger.d("lvmi",  dsp.contains("\\.") + "");

            if (dsp.contains(".")) {
                // Example: "lumi.plug" splits into ["lumi", "plug"], so type is "plug". split
                // drops trailing empty strings, so "lumi." gives just ["lumi"]; the length check
                // then sends it to the UnknownDevice fallback instead of reading past the end of
                // the array.
                String[] devDsp = dsp.split("\\.");
                if (devDsp.length > 1) {
                    String type = devDsp[1]; // 类型, 如 sensor_magnet, sensor_switch, plug, sensor_motion
                    // Each comparison lowercases the type first, so "Sensor_Magnet" matches as
                    // well as "sensor_magnet". Only the four listed types are recognised.
                    if (type.toLowerCase().equals("sensor_magnet")) {
                        // 小米门磁传感器
                        LvmiMagnet lvmiMagnet = new LvmiMagnet();
                        lvmiMagnet.setLocalAttrs(jsonObject);
                        // Reading "on" inside try turns a missing or non-boolean value into false,
                        // so one bad field does not abort the whole build.
                        try{
                            lvmiMagnet.setOn(jsonObject.getBoolean("on"));
                        }catch ( JSONException e){
                            lvmiMagnet.setOn(false);
                        }
                        lvmiMagnet.setGatewayId(gatewayId);
                        // Returns directly instead of assigning device and reaching the shared
                        // return at the end; the caller sees the same result either way.
                        return lvmiMagnet;
                    }else  if (type.toLowerCase().equals("sensor_switch")){
                        // 小米无线开关
                        LvmiSwitch lvmiSwitch = new LvmiSwitch();
                        lvmiSwitch.setLocalAttrs(jsonObject);
                        try {
                            lvmiSwitch.setOn(jsonObject.getBoolean("on"));
                        } catch (JSONException e) {
                            lvmiSwitch.setOn(false);
                        }
                        lvmiSwitch.setGatewayId(gatewayId);
                        return lvmiSwitch;
                    }else  if (type.toLowerCase().equals("plug")){
                        // 小米插座
                        LvmiPlug lvmiPlug = new LvmiPlug();
                        lvmiPlug.setLocalAttrs(jsonObject);
                        try {
                            lvmiPlug.setOn(jsonObject.getBoolean("on"));
                        } catch (JSONException e) {
                            lvmiPlug.setOn(false);
                        }
                        // presscount is read in its own try, so a missing or non-int count becomes
                        // 0 without affecting the on state read just before it.
                        try {
                            lvmiPlug.setPressCount(jsonObject.getInt("presscount"));
                        } catch (JSONException e) {
                            lvmiPlug.setPressCount(0);
                        }
                        lvmiPlug.setGatewayId(gatewayId);
                        return lvmiPlug;
                    }else  if (type.toLowerCase().equals("sensor_motion")){
                        // 小米人体传感器
                        LvmiMotion lvmiMotion = new LvmiMotion();
                        lvmiMotion.setLocalAttrs(jsonObject);
                        try {
                            // occupancy falls back to -1 rather than 0, so an absent reading stays
                            // distinguishable from a reported 0.
                            lvmiMotion.setOccupancy(jsonObject.getInt("occupancy"));
                        } catch (JSONException e) {
                            lvmiMotion.setOccupancy(-1);
                        }
                        lvmiMotion.setGatewayId(gatewayId);
                        return lvmiMotion;
                    }

                }
            }

            // Reached for lumi values whose type is not one of the four, or that have no dot. Only
            // the common attributes and the gateway id are set.
            UnknownDevice unknownDevice = new UnknownDevice();
            unknownDevice.setLocalAttrs(jsonObject);
            unknownDevice.setGatewayId(gatewayId);
            device = unknownDevice;

        } else if (pid == 0x0104) {
            switch (did) {
                case 258:
                    ExtendedColorLamp extendedColorLamp = new ExtendedColorLamp();
                    extendedColorLamp.setLocalAttrs(jsonObject);
                    // has guard with an explicit default. Unlike the try/catch reads elsewhere, a
                    // present "on" that is not a boolean throws JSONException out of create
                    // instead of falling back to false.
                    if (jsonObject.has("on")) {
                        extendedColorLamp.setOn(jsonObject.getBoolean("on"));
                    }else {
                        extendedColorLamp.setOn(false);
                    }
                    // Missing bri, sat and ctp each default to 0. This case reads no "hue", unlike
                    // the 528 case under pid 0xC05E.
                    if (jsonObject.has("bri")) {
                        extendedColorLamp.setBri(jsonObject.getInt("bri"));
                    }else {
                        extendedColorLamp.setBri(0);
                    }
                    if (jsonObject.has("sat")) {
                        extendedColorLamp.setSat(jsonObject.getInt("sat"));
                    }else {
                        extendedColorLamp.setSat(0);
                    }
                    if (jsonObject.has("ctp")) {
                        extendedColorLamp.setCtp(jsonObject.getInt("ctp"));
                    }else {
                        extendedColorLamp.setCtp(0);
                    }
                    extendedColorLamp.setGatewayId(gatewayId);
                    device = extendedColorLamp;
                    break;
                case 257:
                    DimmableLamp dimmableLamp = new DimmableLamp();
                    dimmableLamp.setLocalAttrs(jsonObject);
                    if (jsonObject.has("on")) {
                        dimmableLamp.setOn(jsonObject.getBoolean("on"));
                    }else {
                        dimmableLamp.setOn(false);
                    }
                    // There is no else here. Without "bri" the setter is not called, so the lamp
                    // keeps whatever brightness its own class starts with.
                    if (jsonObject.has("bri")) {
                        dimmableLamp.setBri(jsonObject.getInt("bri"));
                    }
                    dimmableLamp.setGatewayId(gatewayId);
                    device = dimmableLamp;
                    break;
                case 262:
                    IlluminationSensor illuminationSensor = new IlluminationSensor();
                    illuminationSensor.setLocalAttrs(jsonObject);
                    // nlux and tlux are kept as strings and default to the empty string; llux is
                    // read as an int and defaults to -1. Catching Exception rather than
                    // JSONException also absorbs any runtime exception thrown inside the try,
                    // including from the setter.
                    try {
                        illuminationSensor.setNowLux(jsonObject.getString("nlux"));
                    } catch (Exception e) {
                        illuminationSensor.setNowLux("");
                    }
                    try {
                        illuminationSensor.setLevelStatus(jsonObject.getInt("llux"));
                    } catch (Exception e) {
                        illuminationSensor.setLevelStatus(-1);
                    }
                    try {

                        illuminationSensor.setTargetLux(jsonObject.getString("tlux"));
                    } catch (Exception e) {
                        illuminationSensor.setTargetLux("");
                    }
                    illuminationSensor.setGatewayId(gatewayId);
                    device = illuminationSensor;
                    break;
                // 255, 259 and 260 fall through to one LampController case. webCreate handles only
                // 259 and 260 this way, so a 255 in the web form becomes an UnknownDevice.
                case 255:

                case 259:

                case 260:

                    LampController lampController = new LampController();

                    lampController.setLocalAttrs(jsonObject);

                    if (jsonObject.has("on")) {
                        lampController.setOn(jsonObject.getBoolean("on"));
                    } else {
                        lampController.setOn(false);
                    }
                    // bri again has no else, so a missing value leaves the controller's initial
                    // brightness in place.
                    if (jsonObject.has("bri")) {
                        lampController.setBri(jsonObject.getInt("bri"));
                    }
                    // actp and PDiv are read as ints and stored as strings by concatenation, so
                    // actp 35 becomes "35". A missing or non-int value becomes "". The key "PDiv"
                    // is capitalised, unlike the other keys.
                    try {
                        lampController.setActp("" + jsonObject.getInt("actp"));
                    } catch (JSONException e) {
                        lampController.setActp("");
                    }
                    try {
                        lampController.setPdiv("" + jsonObject.getInt("PDiv"));
                    } catch (JSONException e) {
                        lampController.setPdiv("");
                    }

                    lampController.setGatewayId(gatewayId);
                    device = lampController;
                    break;
                case 82:
                    // cmdnum and workmode each default to -1 independently, so one bad field does
                    // not reset the other.
                    InfraredRepeat infraredRepeat = new InfraredRepeat();
                    infraredRepeat.setLocalAttrs(jsonObject);
                    try {
                        infraredRepeat.setCmdNum(jsonObject.getInt("cmdnum"));
                    } catch (Exception e) {
                        infraredRepeat.setCmdNum(-1);
                    }
                    try {
                        infraredRepeat.setWorkMode(jsonObject.getInt("workmode"));
                    } catch (Exception e) {
                        infraredRepeat.setWorkMode(-1);
                    }
                    infraredRepeat.setGatewayId(gatewayId);
                    device = infraredRepeat;
                    break;
                case 9:
                    // Same handling of on, actp and PDiv as LampController and TouchBoard, but a
                    // socket has no brightness.
                    SmartSocket smartSocket = new SmartSocket();
                    smartSocket.setLocalAttrs(jsonObject);
                    try {
                        smartSocket.setOn(jsonObject.getBoolean("on"));
                    } catch (JSONException e) {
                        smartSocket.setOn(false);
                    }
                    try {
                        smartSocket.setActp("" + jsonObject.getInt("actp"));
                    } catch (JSONException e) {
                        smartSocket.setActp("");
                    }
                    try {
                        smartSocket.setPdiv("" + jsonObject.getInt("PDiv"));
                    } catch (JSONException e) {
                        smartSocket.setPdiv("");
                    }
                    smartSocket.setGatewayId(gatewayId);
                    device = smartSocket;
                    break;
                case 10:
                    // Reads many integer fields through has guards. Most missing ones become -100,
                    // while batpt, lqi and dsta default to 0. Only "on" uses try/catch, so any
                    // other present field of the wrong type throws out of create.
                    Lock lock = new Lock();

                    lock.setLocalAttrs(jsonObject);

                    try {
                        lock.setOn(jsonObject.getBoolean("on"));
                    } catch (JSONException e) {
                        lock.setOn(false);
                    }
                    if (jsonObject.has("batpt")) {
                        lock.setBatpt(jsonObject.getInt("batpt"));
                    } else {
                        lock.setBatpt(0);
                    }
                    if (jsonObject.has("lqi")) {
                        lock.setLqi(jsonObject.getInt("lqi"));
                    } else {
                        lock.setLqi(0);
                    }
                    // The key "dsta" feeds setSta; the names differ between the JSON and the
                    // model.
                    if (jsonObject.has("dsta")) {
                        lock.setSta(jsonObject.getInt("dsta"));
                    } else {
                        lock.setSta(0);
                    }
                    if (jsonObject.has("clst")) {
                        lock.setClst(jsonObject.getInt("clst"));
                    } else {
                        lock.setClst(-100);
                    }
                    if (jsonObject.has("opesc")) {
                        lock.setOpesc(jsonObject.getInt("opesc"));
                    } else {
                        lock.setOpesc(-100);
                    }
                    if (jsonObject.has("opecd")) {
                        lock.setOpecd(jsonObject.getInt("opecd"));
                    } else {
                        lock.setOpecd(-100);
                    }
                    if (jsonObject.has("uid")) {
                        lock.setUid(jsonObject.getInt("uid"));
                    } else {
                        lock.setUid(-100);
                    }
                    if (jsonObject.has("pin")) {
                        lock.setPin(jsonObject.getInt("pin"));
                    } else {
                        lock.setPin(-100);
                    }
                    if (jsonObject.has("cmdid")) {
                        lock.setCmdid(jsonObject.getInt("cmdid"));
                    } else {
                        lock.setCmdid(-100);
                    }
                    // zgblt is the only field read as a long; its default is -100L to match.
                    if (jsonObject.has("zgblt")) {
                        lock.setZgblt(jsonObject.getLong("zgblt"));
                    } else {
                        lock.setZgblt(-100L);
                    }

                    if (jsonObject.has("usta")) {
                        lock.setUsta(jsonObject.getInt("usta"));
                    } else {
                        lock.setUsta(-100);
                    }
                    if (jsonObject.has("utp")) {
                        lock.setUtp(jsonObject.getInt("utp"));
                    } else {
                        lock.setUtp(-100);
                    }
                    if (jsonObject.has("armcode")) {
                        lock.setArmcode(jsonObject.getInt("armcode"));
                    } else {
                        lock.setArmcode(-100);
                    }
                    if (jsonObject.has("proesc")) {
                        lock.setProesc(jsonObject.getInt("proesc"));
                    } else {
                        lock.setProesc(-100);
                    }
                    if (jsonObject.has("proecd")) {
                        lock.setProecd(jsonObject.getInt("proecd"));
                    } else {
                        lock.setProecd(-100);
                    }
                    lock.setGatewayId(gatewayId);
                    device = lock;
                    break;
                // did 0 and 256 share the TouchBoard case. The "on" read catches any Exception,
                // while actp and PDiv catch only JSONException, as in the socket case.
                case 0:
                case 256:
                    TouchBoard touchBoard = new TouchBoard();
                    touchBoard.setLocalAttrs(jsonObject);
                    try {
                        touchBoard.setOn(jsonObject.getBoolean("on"));
                    } catch (Exception e) {
                        touchBoard.setOn(false);
                    }
                    try {
                        touchBoard.setActp("" + jsonObject.getInt("actp"));
                    } catch (JSONException e) {
                        touchBoard.setActp("");
                    }
                    try {
                        touchBoard.setPdiv("" + jsonObject.getInt("PDiv"));
                    } catch (JSONException e) {
                        touchBoard.setPdiv("");
                    }
                    touchBoard.setGatewayId(gatewayId);
                    device = touchBoard;
                    break;
                case 12:
                    // Battery percentage and link quality default to -1 each. Readings below are
                    // added as separate Sensor units rather than set as fields.
                    EnvironmentDetector environmentDetector = new EnvironmentDetector();
                    environmentDetector.setLocalAttrs(jsonObject);
                    try {
                        environmentDetector.setBatteryPt(jsonObject.getInt("batpt"));
                    } catch (JSONException e) {
                        environmentDetector.setBatteryPt(-1);
                    }
                    try {
                        environmentDetector.setLqi(jsonObject.getInt("lqi"));
                    } catch (JSONException e) {
                        environmentDetector.setLqi(-1);
                    }

                    // Each reading is added only when its key exists, in the fixed order CO2,
                    // formaldehyde, temp, humi, voc, pm25, meatemp, so the unit list can be empty
                    // or partial. Values stay as strings, and the key doubles as the unit name.
                    // Both temp and meatemp use TEMPERATURE_SENSOR here, so only the name tells
                    // them apart.
                    if (jsonObject.has("CO2")) {
                        Sensor CO2 = new Sensor(Sensor.SensorType.CO2_SENSOR, "CO2", jsonObject.getString("CO2"));
                        environmentDetector.addSensorUnit(CO2);
                    }
                    if (jsonObject.has("formaldehyde")) {
                        Sensor formaldehyde = new Sensor(Sensor.SensorType.FORMALDEHYDE_SENSOR, "formaldehyde", jsonObject.getString("formaldehyde"));
                        environmentDetector.addSensorUnit(formaldehyde);
                    }
                    if (jsonObject.has("temp")) {
                        Sensor temp = new Sensor(Sensor.SensorType.TEMPERATURE_SENSOR, "temp", jsonObject.getString("temp"));
                        environmentDetector.addSensorUnit(temp);
                    }
                    if (jsonObject.has("humi")) {
                        Sensor humidity = new Sensor(Sensor.SensorType.HUMIDITY_SENSOR, "humi", jsonObject.getString("humi"));
                        environmentDetector.addSensorUnit(humidity);
                    }
                    if (jsonObject.has("voc")) {
                        Sensor voc = new Sensor(Sensor.SensorType.VOC_SENSOR, "voc", jsonObject.getString("voc"));
                        environmentDetector.addSensorUnit(voc);
                    }
                    if (jsonObject.has("pm25")) {
                        Sensor pm25 = new Sensor(Sensor.SensorType.PM_SENSOR, "pm25", jsonObject.getString("pm25"));
                        environmentDetector.addSensorUnit(pm25);
                    }
                    if (jsonObject.has("meatemp")) {
                        Sensor meatemp = new Sensor(Sensor.SensorType.TEMPERATURE_SENSOR, "meatemp", jsonObject.getString("meatemp"));
                        environmentDetector.addSensorUnit(meatemp);
                    }
                    environmentDetector.setGatewayId(gatewayId);
                    device = environmentDetector;
                    break;
                case 81:
                    // isChildLock is set to 0 first. It is raised to 1 only after "childlock"
                    // reads successfully, because a throw from getBoolean skips the
                    // setIsChildLock(1) call in the same try. Example: {"childlock": true} gives
                    // childLock true and isChildLock 1; no key gives false and 0.
                    SmartPlug smartPlug = new SmartPlug();
                    smartPlug.setLocalAttrs(jsonObject);
                    smartPlug.setIsChildLock(0);
                    try {
                        smartPlug.setOn(jsonObject.getBoolean("on"));
                    } catch (JSONException e) {
                        smartPlug.setOn(false);
                    }
                    try {
                        smartPlug.setChildLock(jsonObject.getBoolean("childlock"));
                        smartPlug.setIsChildLock(1);
                    } catch (JSONException e) {
                        smartPlug.setChildLock(false);
                    }
                    try {
                        // Each electrical reading (volt, curr, actp, energy, reactp, facp) is read
                        // as an int in its own try and defaults to -1. Here actp goes to
                        // setActivePower as an int, not as the string form the socket and
                        // controller cases use.
                        smartPlug.setVoltage(jsonObject.getInt("volt"));
                    } catch (JSONException e) {
                        smartPlug.setVoltage(-1);
                    }
                    try {
                        smartPlug.setCurrent(jsonObject.getInt("curr"));
                    } catch (JSONException e) {
                        smartPlug.setCurrent(-1);
                    }
                    try {
                        smartPlug.setActivePower(jsonObject.getInt("actp"));
                    } catch (JSONException e) {
                        smartPlug.setActivePower(-1);
                    }
                    try {
                        smartPlug.setEnergy(jsonObject.getInt("energy"));
                    } catch (JSONException e) {
                        smartPlug.setEnergy(-1);
                    }
                    try {
                        smartPlug.setReactivePower(jsonObject.getInt("reactp"));
                    } catch (JSONException e) {
                        smartPlug.setReactivePower(-1);
                    }
                    try {
                        smartPlug.setFactorPower(jsonObject.getInt("facp"));
                    } catch (JSONException e) {
                        smartPlug.setFactorPower(-1);
                    }
                    smartPlug.setGatewayId(gatewayId);
                    device = smartPlug;
                    break;
                case 514:
                    // pt defaults to 0 and workmode to -1. The pt read catches any Exception, the
                    // workmode read only JSONException.
                    Motor motor = new Motor();
                    motor.setLocalAttrs(jsonObject);
                    try {
                        motor.setPercentage(jsonObject.getInt("pt"));
                    } catch (Exception e) {
                        motor.setPercentage(0);
                    }

                    try {
                        motor.setWorkMode(jsonObject.getInt("workmode"));
                    } catch (JSONException e) {
                        motor.setWorkMode(-1);
                    }
                    motor.setGatewayId(gatewayId);
                    device = motor;
                    break;

                case 515:
                    // Same reads and defaults as the Motor case above, on the CurtainMotor
                    // subclass.
                    CurtainMotor curtainMotor = new CurtainMotor();
                    curtainMotor.setLocalAttrs(jsonObject);
                    try {
                        curtainMotor.setPercentage(jsonObject.getInt("pt"));
                    } catch (Exception e) {
                        curtainMotor.setPercentage(0);
                    }

                    try {
                        curtainMotor.setWorkMode(jsonObject.getInt("workmode"));
                    } catch (JSONException e) {
                        curtainMotor.setWorkMode(-1);
                    }
                    curtainMotor.setGatewayId(gatewayId);
                    device = curtainMotor;
                    break;

                case 768:
                    // meatemp and heatset stay strings and default to "0.00". The key
                    // "Supervision" starts with a capital letter and defaults to 0; on defaults to
                    // false.
                    HeatingCooling heatingCooling = new HeatingCooling();

                    heatingCooling.setLocalAttrs(jsonObject);


                    try {
                        heatingCooling.setMeatemp(jsonObject.getString("meatemp"));
                    } catch (JSONException e) {
                        heatingCooling.setMeatemp("0.00");
                    }

                    try {
                        heatingCooling.setHeatset(jsonObject.getString("heatset"));
                    } catch (JSONException e) {
                        heatingCooling.setHeatset("0.00");
                    }

                    try {
                        heatingCooling.setSupervision(jsonObject.getInt("Supervision"));
                    } catch (JSONException e) {
                        heatingCooling.setSupervision(0);
                    }

                    try {
                        heatingCooling.setOn(jsonObject.getBoolean("on"));
                    } catch (JSONException e) {
                        heatingCooling.setOn(false);
                    }
                    heatingCooling.setGatewayId(gatewayId);
                    device =  heatingCooling;
                    break;

                case 769:

                    // Raw codes for work and fan mode are translated into ThermostatBean enums.
                    // The "tgtemp" value is stored through setLocalTemperature, or "" when it is
                    // missing.
                    ThermostatBean thermostat = new ThermostatBean();

                    thermostat.setLocalAttrs(jsonObject);

                    // Hold the raw codes only for the switches below; each is assigned before its
                    // switch reads it.
                    int workMode = 0;
                    int fanMode = 0;

                    try {
                        String tgtemp = jsonObject.getString("tgtemp");
                        thermostat.setLocalTemperature(tgtemp);
                    } catch (JSONException e) {
                        thermostat.setLocalTemperature("");
                        e.printStackTrace();
                    }
                    try {
                        workMode = jsonObject.getInt("workmode");
                        // Example: workmode 2 maps to HOT. Code 5, any code outside 0 to 5 such as
                        // 9, and a missing key (through the catch) all map to CLOSE.
                        switch (workMode) {
                            case 0:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.AUTO);
                                break;
                            case 1:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.COLD);
                                break;
                            case 2:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.HOT);
                                break;
                            case 3:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.WIND);
                                break;
                            case 4:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.DHDY);
                                break;
                            case 5:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.CLOSE);
                                break;
                            default:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.CLOSE);
                                break;
                        }

                    } catch (JSONException e) {
                        thermostat.setWorkMode(ThermostatBean.WorkMode.CLOSE);
                        e.printStackTrace();
                    }

                    try {
                        fanMode = jsonObject.getInt("fanMode");
                        // The key is camelCase "fanMode", unlike "workmode". Example: 3 maps to
                        // MIDDLE. Codes outside 0 to 4 and a missing key map to CLOSE.
                        switch (fanMode) {
                            case 0:
                                thermostat.setFanMode(ThermostatBean.FanMode.AUTO);
                                break;
                            case 1:
                                thermostat.setFanMode(ThermostatBean.FanMode.MUTE);
                                break;
                            case 2:
                                thermostat.setFanMode(ThermostatBean.FanMode.LOW);
                                break;
                            case 3:
                                thermostat.setFanMode(ThermostatBean.FanMode.MIDDLE);
                                break;
                            case 4:
                                thermostat.setFanMode(ThermostatBean.FanMode.HIGH);
                                break;
                            case 5:
                                thermostat.setFanMode(ThermostatBean.FanMode.CLOSE);
                                break;
                            default:
                                thermostat.setFanMode(ThermostatBean.FanMode.CLOSE);
                                break;
                        }

                    } catch (JSONException e) {
                        thermostat.setFanMode(ThermostatBean.FanMode.CLOSE);
                        e.printStackTrace();
                    }
                    // Mode is always AUTO on this path, whatever the input holds.
                    thermostat.setMode(ThermostatBean.Mode.AUTO);
                    thermostat.setGatewayId(gatewayId);
                    device = thermostat;
                    break;

                case 770:
                    // Up to four units are added, each only when its key is present. temp uses
                    // TEMPERATURE_SENSOR, meatemp MEASURE_TEMPERATURE_SENSOR, humi
                    // RELATIVE_TEMPERATURE_SENSOR and lqi LQI_SENSOR, with values kept as strings.
                    TemperatureSensor temperatureSensor = new TemperatureSensor();
                    temperatureSensor.setLocalAttrs(jsonObject);
                    if (jsonObject.has("temp")) {
                        Sensor temp = new Sensor(Sensor.SensorType.TEMPERATURE_SENSOR, "temp", jsonObject.getString("temp"));
                        temperatureSensor.addSensorUnit(temp);
                    }
                    if (jsonObject.has("meatemp")) {
                        Sensor meatemp = new Sensor(Sensor.SensorType.MEASURE_TEMPERATURE_SENSOR, "meatemp", jsonObject.getString("meatemp"));
                        temperatureSensor.addSensorUnit(meatemp);
                    }
                    if (jsonObject.has("humi")) {
                        Sensor humidity = new Sensor(Sensor.SensorType.RELATIVE_TEMPERATURE_SENSOR, "humi", jsonObject.getString("humi"));
                        temperatureSensor.addSensorUnit(humidity);
                    }
                    if (jsonObject.has("lqi")) {
                        Sensor lqi = new Sensor(Sensor.SensorType.LQI_SENSOR, "lqi", jsonObject.getString("lqi"));
                        temperatureSensor.addSensorUnit(lqi);
                    }
                    temperatureSensor.setGatewayId(gatewayId);
                    device = temperatureSensor;
                    break;
                case 771:
                    // The pump reuses ThermostatBean.FanMode and the same code table as the
                    // thermostat case, and adds a power mode.
                    Pump pump = new Pump();
                    pump.setLocalAttrs(jsonObject);

                    int pumpFanMode = 0;
                    try {
                        pumpFanMode = jsonObject.getInt("fanMode");
                        switch (pumpFanMode) {
                            case 0:
                                pump.setFanMode(ThermostatBean.FanMode.AUTO);
                                break;
                            case 1:
                                pump.setFanMode(ThermostatBean.FanMode.MUTE);
                                break;
                            case 2:
                                pump.setFanMode(ThermostatBean.FanMode.LOW);
                                break;
                            case 3:
                                pump.setFanMode(ThermostatBean.FanMode.MIDDLE);
                                break;
                            case 4:
                                pump.setFanMode(ThermostatBean.FanMode.HIGH);
                                break;
                            case 5:
                                pump.setFanMode(ThermostatBean.FanMode.CLOSE);
                                break;
                            default:
                                pump.setFanMode(ThermostatBean.FanMode.CLOSE);
                                break;
                        }

                    } catch (JSONException e) {
                        pump.setFanMode(ThermostatBean.FanMode.CLOSE);
                        e.printStackTrace();
                    }


                    // There is no fallback here. A missing "temp" leaves setLocalTemperature
                    // uncalled, so the pump keeps its initial value instead of getting "".
                    try {
                        pump.setLocalTemperature(jsonObject.getString("temp"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Example: powermode 1 gives SAVE. 0, any other code and a missing key all
                        // give NORMAL.
                        int powerMode = jsonObject.getInt("powermode");
                        switch (powerMode) {
                            case 0:
                                pump.setPowerMode(Pump.PowerMode.NORMAL);
                                break;
                            case 1:
                                pump.setPowerMode(Pump.PowerMode.SAVE);
                                break;
                            default:
                                pump.setPowerMode(Pump.PowerMode.NORMAL);
                                break;
                        }

                    } catch (JSONException e) {
                        pump.setPowerMode(Pump.PowerMode.NORMAL);
                        e.printStackTrace();
                    }
                    pump.setGatewayId(gatewayId);
                    device = pump;
                    break;
                case 1026:
                    // ztype, zid, zsta, batpt and lqi each fall back to -1 on their own. This path
                    // reads status from "zsta", while webCreate reads it from "sta".
                    IntruderAlarm intruderAlarm = new IntruderAlarm();
                    intruderAlarm.setLocalAttrs(jsonObject);
                    try {
                        intruderAlarm.setZonetype(jsonObject.getInt("ztype"));
                    } catch (Exception e) {
                        intruderAlarm.setZonetype(-1);
                    }
                    try {
                        intruderAlarm.setZoneId(jsonObject.getInt("zid"));
                    } catch (Exception e) {
                        intruderAlarm.setZoneId(-1);
                    }
                    try {
                        intruderAlarm.setStatus(jsonObject.getInt("zsta"));
                    } catch (Exception e) {
                        intruderAlarm.setStatus(-1);
                    }
                    try {
                        intruderAlarm.setBatteryPt(jsonObject.getInt("batpt"));
                    } catch (Exception e) {
                        intruderAlarm.setBatteryPt(-1);
                    }
                    try {
                        intruderAlarm.setLqi(jsonObject.getInt("lqi"));
                    } catch (Exception e) {
                        intruderAlarm.setLqi(-1);
                    }
                    intruderAlarm.setGatewayId(gatewayId);
                    device = intruderAlarm;
                    break;
                case 1027:
                    // has guards with mixed defaults: status becomes -1 but lqi and battery become
                    // 0. A present value that is not an int throws out of create.
                    IasWarning iasWarning = new IasWarning();
                    iasWarning.setLocalAttrs(jsonObject);

                    if (jsonObject.has("zsta")) {
                        iasWarning.setStatus(jsonObject.getInt("zsta"));
                    } else {
                        iasWarning.setStatus(-1);
                    }
                    if (jsonObject.has("lqi")) {
                        iasWarning.setLqi(jsonObject.getInt("lqi"));
                    } else {
                        iasWarning.setLqi(0);
                    }
                    if (jsonObject.has("batpt")) {
                        iasWarning.setBatteryPt(jsonObject.getInt("batpt"));
                    } else {
                        iasWarning.setBatteryPt(0);
                    }
                    iasWarning.setGatewayId(gatewayId);
                    device = iasWarning;
                    break;
                case 4:
                    // val is the only device-specific field; it becomes -1 when missing or
                    // unreadable.
                    SceneSelector sceneSelector = new SceneSelector();
                    sceneSelector.setLocalAttrs(jsonObject);
                    try {
                        sceneSelector.setValue(jsonObject.getInt("val"));
                    } catch (Exception e) {
                        sceneSelector.setValue(-1);
                    }

                    sceneSelector.setGatewayId(gatewayId);
                    device = sceneSelector;
                    break;
                // A did not listed in this family still yields a device, with the common
                // attributes and the gateway id.
                default:
                    UnknownDevice unknownDevice = new UnknownDevice();
                    unknownDevice.setLocalAttrs(jsonObject);
                    unknownDevice.setGatewayId(gatewayId);
                    device = unknownDevice;
                    break;

            }
        } else if (pid == 0xC105){
            switch (did) {
                case 2:
                    PenetrateDevice penetrateDevice = new PenetrateDevice();
                    penetrateDevice.setLocalAttrs(jsonObject);
                    if (jsonObject.has("rwd")){
                        penetrateDevice.setRwd(jsonObject.getString("rwd"));
                    }else  {
                        penetrateDevice.setRwd("");
                    }
                    penetrateDevice.setGatewayId(gatewayId);
                    device = penetrateDevice;
                    break;
                    default:
                        UnknownDevice unknownDevice = new UnknownDevice();
                        unknownDevice.setLocalAttrs(jsonObject);
                        unknownDevice.setGatewayId(gatewayId);
                        device = unknownDevice;
                        break;
            }
        }else if (pid == 0xC05E) {
            switch (did) {
                case 512:
                    ColorLamp colorLamp = new ColorLamp();

                    colorLamp.setLocalAttrs(jsonObject);


                    if (jsonObject.has("on")) {
                        colorLamp.setOn(jsonObject.getBoolean("on"));
                    }else {
                        colorLamp.setOn(false);
                    }

                    if (jsonObject.has("bri")) {
                        colorLamp.setBri(jsonObject.getInt("bri"));
                    }else {
                        colorLamp.setBri(0);
                    }
                    // ColorLamp reads hue and sat but no ctp. ColorTemperatureLamp below reads ctp
                    // but no hue or sat. The 528 case reads all three, each defaulting to 0.
                    if (jsonObject.has("hue")) {
                        colorLamp.setHue(jsonObject.getInt("hue"));
                    }else {
                        colorLamp.setHue(0);
                    }
                    if (jsonObject.has("sat")) {
                        colorLamp.setSat(jsonObject.getInt("sat"));
                    }else {
                        colorLamp.setSat(0);
                    }

                    colorLamp.setGatewayId(gatewayId);
                    device = colorLamp;
                    break;

                case 544:
                    ColorTemperatureLamp colorTemperatureLamp = new ColorTemperatureLamp();

                    colorTemperatureLamp.setLocalAttrs(jsonObject);

                    if (jsonObject.has("on")) {
                        colorTemperatureLamp.setOn(jsonObject.getBoolean("on"));
                    }else {
                        colorTemperatureLamp.setOn(false);
                    }
                    if (jsonObject.has("bri")) {
                        colorTemperatureLamp.setBri(jsonObject.getInt("bri"));
                    }else {
                        colorTemperatureLamp.setBri(0);
                    }
                    if (jsonObject.has("ctp")) {
                        colorTemperatureLamp.setCtp(jsonObject.getInt("ctp"));
                    }else {
                        colorTemperatureLamp.setCtp(0);
                    }
                    colorTemperatureLamp.setGatewayId(gatewayId);
                    device = colorTemperatureLamp;
                    break;
                case 528:
                    // Unlike the 258 case under pid 0x0104, this ExtendedColorLamp also reads
                    // "hue".
                    ExtendedColorLamp extendedColorLamp = new ExtendedColorLamp();
                    extendedColorLamp.setLocalAttrs(jsonObject);
                    if (jsonObject.has("on")) {
                        extendedColorLamp.setOn(jsonObject.getBoolean("on"));
                    }else {
                        extendedColorLamp.setOn(false);
                    }
                    if (jsonObject.has("bri")) {
                        extendedColorLamp.setBri(jsonObject.getInt("bri"));
                    }else {
                        extendedColorLamp.setBri(0);
                    }
                    if (jsonObject.has("hue")) {
                        extendedColorLamp.setHue(jsonObject.getInt("hue"));
                    }else {
                        extendedColorLamp.setHue(0);
                    }
                    if (jsonObject.has("sat")) {
                        extendedColorLamp.setSat(jsonObject.getInt("sat"));
                    }else {
                        extendedColorLamp.setSat(0);
                    }
                    if (jsonObject.has("ctp")) {
                        extendedColorLamp.setCtp(jsonObject.getInt("ctp"));
                    }else {
                        extendedColorLamp.setCtp(0);
                    }
                    extendedColorLamp.setGatewayId(gatewayId);
                    device = extendedColorLamp;
                    break;
                // did 256 builds a DimmableLamp here but a Lamp in webCreate. bri again has no
                // default.
                case 256:
                    DimmableLamp dimmableLamp = new DimmableLamp();
                    dimmableLamp.setLocalAttrs(jsonObject);
                    if (jsonObject.has("bri")) {
                        dimmableLamp.setBri(jsonObject.getInt("bri"));
                    }
                    if (jsonObject.has("on")) {
                        dimmableLamp.setOn(jsonObject.getBoolean("on"));
                    }else {
                        dimmableLamp.setOn(false);
                    }
                    dimmableLamp.setGatewayId(gatewayId);
                    device = dimmableLamp;
                    break;
                default:
                    UnknownDevice unknownDevice = new UnknownDevice();
                    unknownDevice.setLocalAttrs(jsonObject);
                    unknownDevice.setGatewayId(gatewayId);
                    device = unknownDevice;
                    break;
            }

        }else {
            // Any pid outside the three families, including the -1 left when "pid" is missing,
            // becomes an UnknownDevice.
            UnknownDevice unknownDevice = new UnknownDevice();
            unknownDevice.setLocalAttrs(jsonObject);
            unknownDevice.setGatewayId(gatewayId);
            device = unknownDevice;
        }

        // Single exit for the pid-based branches. Only the lumi types return earlier.
        return device;
    }


    /**
     * Builds a device from the web form. "pid", "did" and "st" are read without guards, so a
     * missing key throws JSONException before any device exists, even one that would have ended as
     * an UnknownDevice. Most cases read live state from "st", but several read from the top level.
     * setWebAttrs replaces setLocalAttrs, and no gateway id is set.
     */
    private static AbsDevice webCreate(JSONObject jsonObject) throws  JSONException {
        AbsDevice device = null;

        int pid = jsonObject.getInt("pid");
        int did = jsonObject.getInt("did");

        // st is fetched once here and shared by all cases, including those that never read from
        // it.
        JSONObject st = jsonObject.getJSONObject("st");
        if (pid == 0x0104) {
            switch (did) {
                case 258:
                    ExtendedColorLamp extendedColorLamp = new ExtendedColorLamp();

                    extendedColorLamp.setWebAttrs(jsonObject);

                    // This case reads on, bri, sat and ctp from the top-level object, not from st
                    // as the 257 case below does. A value present only inside st therefore gets
                    // the default here.
                    if (jsonObject.has("on")) {
                        extendedColorLamp.setOn(jsonObject.getBoolean("on"));
                    }else {
                        extendedColorLamp.setOn(false);
                    }

                    if (jsonObject.has("bri")) {
                        extendedColorLamp.setBri(jsonObject.getInt("bri"));
                    }else {
                        extendedColorLamp.setBri(0);
                    }
                    if (jsonObject.has("sat")) {
                        extendedColorLamp.setSat(jsonObject.getInt("sat"));
                    }else {
                        extendedColorLamp.setSat(0);
                    }
                    if (jsonObject.has("ctp")) {
                        extendedColorLamp.setCtp(jsonObject.getInt("ctp"));
                    }else {
                        extendedColorLamp.setCtp(0);
                    }

                    device =  extendedColorLamp;
                    break;
                case 257:
                    DimmableLamp dimmableLamp = new DimmableLamp();
                    dimmableLamp.setWebAttrs(jsonObject);
                    // on and bri come from st. As on the local path, a missing bri leaves the
                    // setter uncalled.
                    if (st.has("on")) {
                        dimmableLamp.setOn(st.getBoolean("on"));
                    }else {
                        dimmableLamp.setOn(false);
                    }
                    if (st.has("bri")) {
                        dimmableLamp.setBri(st.getInt("bri"));
                    }

                    device= dimmableLamp;
                    break;

                case 262:
                    IlluminationSensor illuminationSensor = new IlluminationSensor();
                    illuminationSensor.setWebAttrs(jsonObject);
                    try {
                        // Missing nlux and tlux become the string "-1" here, not "" as on the
                        // local path, and llux is not read at all.
                        illuminationSensor.setNowLux(st.getString("nlux"));
                    } catch (JSONException e) {
                        illuminationSensor.setNowLux("-1");
                    }
                    try {
                        illuminationSensor.setTargetLux(st.getString("tlux"));
                    } catch (JSONException e) {
                        illuminationSensor.setTargetLux("-1");
                    }
                    device = illuminationSensor;
                    break;

                // Only 259 and 260 reach LampController on this path; 255 falls to the default.
                case 259:

                case 260:

                    LampController lampController = new LampController();
                    lampController.setWebAttrs(jsonObject);
                    // Only on and bri are read here; actp and PDiv are not read in this case.
                    if (st.has("on")) {
                        lampController.setOn(st.getBoolean("on"));
                    }else {
                        lampController.setOn(false);
                    }
                    if (st.has("bri")) {
                        lampController.setBri(st.getInt("bri"));
                    }
                    device = lampController;
                    break;

                case 4:
                    SceneSelector sceneSelector = new SceneSelector();
                    sceneSelector.setWebAttrs(jsonObject);
                    try {
                        // val comes from st and falls back to -1.
                        sceneSelector.setValue(st.getInt("val"));
                    } catch (Exception e) {
                        sceneSelector.setValue(-1);
                    }

                    device = sceneSelector;
                    break;

                case 0:
                case 256:
                    TouchBoard touchBoard = new TouchBoard();
                    touchBoard.setWebAttrs(jsonObject);
                    // The on state comes from st, but actp and PDiv come from the top-level
                    // object, each with the same string conversion as the local path.
                    try {
                        touchBoard.setOn(st.getBoolean("on"));
                    } catch (Exception e) {
                        touchBoard.setOn(false);
                    }
                    try {
                        touchBoard.setActp("" + jsonObject.getInt("actp"));
                    } catch (JSONException e) {
                        touchBoard.setActp("");
                    }
                    try {
                        touchBoard.setPdiv("" + jsonObject.getInt("PDiv"));
                    } catch (JSONException e) {
                        touchBoard.setPdiv("");
                    }


                    device = touchBoard;
                    break;
                case 9:
                    SmartSocket smartSocket = new SmartSocket();
                    smartSocket.setWebAttrs(jsonObject);
                    // Same split as TouchBoard: on from st, actp and PDiv from the top level.
                    try {
                        smartSocket.setOn(st.getBoolean("on"));
                    } catch (Exception e) {
                        smartSocket.setOn(false);
                    }
                    try {
                        smartSocket.setActp("" + jsonObject.getInt("actp"));
                    } catch (JSONException e) {
                        smartSocket.setActp("");
                    }
                    try {
                        smartSocket.setPdiv("" + jsonObject.getInt("PDiv"));
                    } catch (JSONException e) {
                        smartSocket.setPdiv("");
                    }

                    device = smartSocket;
                    break;
                case 81:
                    SmartPlug smartPlug = new SmartPlug();
                    smartPlug.setWebAttrs(jsonObject);
                    // Every field comes from st with the same -1 defaults as the local path, but
                    // setIsChildLock is never called here.
                    try {
                        smartPlug.setOn(st.getBoolean("on"));
                    } catch (JSONException e) {
                        smartPlug.setOn(false);
                    }
                    try {
                        smartPlug.setChildLock(st.getBoolean("childlock"));
                    } catch (JSONException e) {
                        smartPlug.setChildLock(false);
                    }
                    try {
                        smartPlug.setVoltage(st.getInt("volt"));
                    } catch (JSONException e) {
                        smartPlug.setVoltage(-1);
                    }
                    try {
                        smartPlug.setCurrent(st.getInt("curr"));
                    } catch (JSONException e) {
                        smartPlug.setCurrent(-1);
                    }
                    try {
                        smartPlug.setActivePower(st.getInt("actp"));
                    } catch (JSONException e) {
                        smartPlug.setActivePower(-1);
                    }
                    try {
                        smartPlug.setEnergy(st.getInt("energy"));
                    } catch (JSONException e) {
                        smartPlug.setEnergy(-1);
                    }
                    try {
                        smartPlug.setReactivePower(st.getInt("reactp"));
                    } catch (JSONException e) {
                        smartPlug.setReactivePower(-1);
                    }
                    try {
                        smartPlug.setFactorPower(st.getInt("facp"));
                    } catch (JSONException e) {
                        smartPlug.setFactorPower(-1);
                    }

                    device = smartPlug;
                    break;
                case 12:
                    EnvironmentDetector environmentDetector = new EnvironmentDetector();
                    environmentDetector.setWebAttrs(jsonObject);
                    // Mirrors the local EnvironmentDetector case, reading battery, link quality
                    // and every sensor value from st instead of the top level.
                    try {
                        environmentDetector.setBatteryPt(st.getInt("batpt"));
                    } catch (JSONException e) {
                        environmentDetector.setBatteryPt(-1);
                    }
                    try {
                        environmentDetector.setLqi(st.getInt("lqi"));
                    } catch (JSONException e) {
                        environmentDetector.setLqi(-1);
                    }

                    if (st.has("CO2")) {
                        Sensor CO2 = new Sensor(Sensor.SensorType.CO2_SENSOR, "CO2", st.getString("CO2"));
                        environmentDetector.addSensorUnit(CO2);
                    }
                    if (st.has("formaldehyde")) {
                        Sensor formaldehyde = new Sensor(Sensor.SensorType.FORMALDEHYDE_SENSOR, "formaldehyde", st.getString("formaldehyde"));
                        environmentDetector.addSensorUnit(formaldehyde);
                    }
                    if (st.has("temp")) {
                        Sensor temp = new Sensor(Sensor.SensorType.TEMPERATURE_SENSOR, "temp", st.getString("temp"));
                        environmentDetector.addSensorUnit(temp);
                    }
                    if (st.has("humi")) {
                        Sensor humidity = new Sensor(Sensor.SensorType.HUMIDITY_SENSOR, "humi", st.getString("humi"));
                        environmentDetector.addSensorUnit(humidity);
                    }
                    if (st.has("voc")) {
                        Sensor voc = new Sensor(Sensor.SensorType.VOC_SENSOR, "voc", st.getString("voc"));
                        environmentDetector.addSensorUnit(voc);
                    }
                    if (st.has("pm25")) {
                        Sensor pm25 = new Sensor(Sensor.SensorType.PM_SENSOR, "pm25", st.getString("pm25"));
                        environmentDetector.addSensorUnit(pm25);
                    }
                    if (st.has("meatemp")) {
                        Sensor meatemp = new Sensor(Sensor.SensorType.TEMPERATURE_SENSOR, "meatemp", st.getString("meatemp"));
                        environmentDetector.addSensorUnit(meatemp);
                    }
                    device = environmentDetector;
                    break;

                case 82:
                    InfraredRepeat infraredRepeat = new InfraredRepeat();
                    infraredRepeat.setWebAttrs(jsonObject);
                    try {
                        // cmdnum and workmode come from st, each with a -1 fallback.
                        infraredRepeat.setCmdNum(st.getInt("cmdnum"));
                    } catch (Exception e) {
                        infraredRepeat.setCmdNum(-1);
                    }
                    try {
                        infraredRepeat.setWorkMode(st.getInt("workmode"));
                    } catch (Exception e) {
                        infraredRepeat.setWorkMode(-1);
                    }
                    device = infraredRepeat;
                    break;

                case 10:
                    // Only the on state is read, from st. None of the extra lock fields filled on
                    // the local path are set here.
                    Lock lock = new Lock();
                    lock.setWebAttrs(jsonObject);
                    try {
                        lock.setOn(st.getBoolean("on"));
                    } catch (JSONException e) {
                        lock.setOn(false);
                    }
                    device = lock;
                    break;


                case 514:
                    Motor motor = new Motor();
                    motor.setWebAttrs(jsonObject);
                    try {
                        // pt and workmode come from st, with the same 0 and -1 defaults as on the
                        // local path.
                        motor.setPercentage(st.getInt("pt"));
                    } catch (Exception e) {
                        motor.setPercentage(0);
                    }

                    try {
                        motor.setWorkMode(st.getInt("workmode"));
                    } catch (JSONException e) {
                        motor.setWorkMode(-1);
                    }

                    device = motor;
                    break;

                case 515:
                    CurtainMotor curtainMotor = new CurtainMotor();
                    curtainMotor.setWebAttrs(jsonObject);
                    // Same reads from st and defaults as the Motor case above.
                    try {
                        curtainMotor.setPercentage(st.getInt("pt"));
                    } catch (Exception e) {
                        curtainMotor.setPercentage(0);
                    }

                    try {
                        curtainMotor.setWorkMode(st.getInt("workmode"));
                    } catch (JSONException e) {
                        curtainMotor.setWorkMode(-1);
                    }

                    device = curtainMotor;
                    break;

                case 769:

                    // tgtemp, workmode and fanMode are read from the top-level object, not st,
                    // with the same code tables and CLOSE fallbacks as the local thermostat case.
                    ThermostatBean thermostat = new ThermostatBean();
                    thermostat.setWebAttrs(jsonObject);

                    int workMode = 0;
                    int fanMode = 0;

                    try {
                        String tgtemp = jsonObject.getString("tgtemp");
                        thermostat.setLocalTemperature(tgtemp);
                    } catch (JSONException e) {
                        thermostat.setLocalTemperature("");
                        e.printStackTrace();
                    }
                    try {
                        workMode = jsonObject.getInt("workmode");
                        switch (workMode) {
                            case 0:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.AUTO);
                                break;
                            case 1:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.COLD);
                                break;
                            case 2:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.HOT);
                                break;
                            case 3:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.WIND);
                                break;
                            case 4:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.DHDY);
                                break;
                            case 5:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.CLOSE);
                                break;
                            default:
                                thermostat.setWorkMode(ThermostatBean.WorkMode.CLOSE);
                                break;
                        }

                    } catch (JSONException e) {
                        thermostat.setWorkMode(ThermostatBean.WorkMode.CLOSE);
                        e.printStackTrace();
                    }

                    try {
                        fanMode = jsonObject.getInt("fanMode");
                        switch (fanMode) {
                            case 0:
                                thermostat.setFanMode(ThermostatBean.FanMode.AUTO);
                                break;
                            case 1:
                                thermostat.setFanMode(ThermostatBean.FanMode.MUTE);
                                break;
                            case 2:
                                thermostat.setFanMode(ThermostatBean.FanMode.LOW);
                                break;
                            case 3:
                                thermostat.setFanMode(ThermostatBean.FanMode.MIDDLE);
                                break;
                            case 4:
                                thermostat.setFanMode(ThermostatBean.FanMode.HIGH);
                                break;
                            case 5:
                                thermostat.setFanMode(ThermostatBean.FanMode.CLOSE);
                                break;
                            default:
                                thermostat.setFanMode(ThermostatBean.FanMode.CLOSE);
                                break;
                        }

                    } catch (JSONException e) {
                        thermostat.setFanMode(ThermostatBean.FanMode.CLOSE);
                        e.printStackTrace();
                    }
                    // Mode is fixed to AUTO here as well.
                    thermostat.setMode(ThermostatBean.Mode.AUTO);
                    device = thermostat;
                    break;

                case 770:
                    TemperatureSensor temperatureSensor = new TemperatureSensor();

                    temperatureSensor.setWebAttrs(jsonObject);

                    // Readings come from the top-level object, not st, with the same sensor types
                    // as the local case.
                    if (jsonObject.has("temp")) {
                        Sensor temp = new Sensor(Sensor.SensorType.TEMPERATURE_SENSOR, "temp", jsonObject.getString("temp"));
                        temperatureSensor.addSensorUnit(temp);
                    }
                    if (jsonObject.has("meatemp")) {
                        Sensor meatemp = new Sensor(Sensor.SensorType.MEASURE_TEMPERATURE_SENSOR, "meatemp", jsonObject.getString("meatemp"));
                        temperatureSensor.addSensorUnit(meatemp);
                    }
                    if (jsonObject.has("humi")) {
                        Sensor humidity = new Sensor(Sensor.SensorType.RELATIVE_TEMPERATURE_SENSOR, "humi", jsonObject.getString("humi"));
                        temperatureSensor.addSensorUnit(humidity);
                    }
                    if (jsonObject.has("lqi")) {
                        Sensor lqi = new Sensor(Sensor.SensorType.LQI_SENSOR, "lqi", jsonObject.getString("lqi"));
                        temperatureSensor.addSensorUnit(lqi);
                    }

                    device = temperatureSensor;
                    break;
                case 771:
                    Pump pump = new Pump();
                    pump.setWebAttrs(jsonObject);

                    try {
                        // fanMode is the int declared in the 769 case. A switch body is one block,
                        // so that variable is in scope here, and it is assigned before the inner
                        // switch reads it.
                        fanMode = jsonObject.getInt("fanMode");
                        switch (fanMode) {
                            case 0:
                                pump.setFanMode(ThermostatBean.FanMode.AUTO);
                                break;
                            case 1:
                                pump.setFanMode(ThermostatBean.FanMode.MUTE);
                                break;
                            case 2:
                                pump.setFanMode(ThermostatBean.FanMode.LOW);
                                break;
                            case 3:
                                pump.setFanMode(ThermostatBean.FanMode.MIDDLE);
                                break;
                            case 4:
                                pump.setFanMode(ThermostatBean.FanMode.HIGH);
                                break;
                            case 5:
                                pump.setFanMode(ThermostatBean.FanMode.CLOSE);
                                break;
                            default:
                                pump.setFanMode(ThermostatBean.FanMode.CLOSE);
                                break;
                        }

                    } catch (JSONException e) {
                        pump.setFanMode(ThermostatBean.FanMode.CLOSE);
                        e.printStackTrace();
                    }

                    try {
                        // As on the local path, a missing "temp" leaves setLocalTemperature
                        // uncalled.
                        pump.setLocalTemperature(jsonObject.getString("temp"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Same table as the local path: 1 gives SAVE, everything else NORMAL.
                        int powerMode = jsonObject.getInt("powermode");
                        switch (powerMode) {
                            case 0:
                                pump.setPowerMode(Pump.PowerMode.NORMAL);
                                break;
                            case 1:
                                pump.setPowerMode(Pump.PowerMode.SAVE);
                                break;
                            default:
                                pump.setPowerMode(Pump.PowerMode.NORMAL);
                                break;
                        }

                    } catch (JSONException e) {
                        pump.setPowerMode(Pump.PowerMode.NORMAL);
                        e.printStackTrace();
                    }

                    device = pump;
                    break;

                case 1026:
                    IntruderAlarm intruderAlarm = new IntruderAlarm();

                    intruderAlarm.setWebAttrs(jsonObject);

                    try {
                        // All five fields come from st with -1 fallbacks. The status key here is
                        // "sta", not "zsta".
                        intruderAlarm.setZonetype(st.getInt("ztype"));
                    } catch (Exception e) {
                        intruderAlarm.setZonetype(-1);
                    }
                    try {
                        intruderAlarm.setZoneId(st.getInt("zid"));
                    } catch (Exception e) {
                        intruderAlarm.setZoneId(-1);
                    }
                    try {
                        intruderAlarm.setStatus(st.getInt("sta"));
                    } catch (Exception e) {
                        intruderAlarm.setStatus(-1);
                    }
                    try {
                        intruderAlarm.setBatteryPt(st.getInt("batpt"));
                    } catch (Exception e) {
                        intruderAlarm.setBatteryPt(-1);
                    }
                    try {
                        intruderAlarm.setLqi(st.getInt("lqi"));
                    } catch (Exception e) {
                        intruderAlarm.setLqi(-1);
                    }

                    device = intruderAlarm;
                    break;

                // An unknown did still yields a device, with web attributes only and no gateway
                // id.
                default:
                    UnknownDevice unknownDevice = new UnknownDevice();
                    unknownDevice.setWebAttrs(jsonObject);
                    device = unknownDevice;
                    break;
            }
        } else if (pid == 0xC05E){
            switch (did) {
                case 256:
                    Lamp lamp = new Lamp();
                    lamp.setWebAttrs(jsonObject);
                    // The plain Lamp takes only "on", read from the top-level object rather than
                    // st.
                    if (jsonObject.has("on")) {
                        lamp.setOn(jsonObject.getBoolean("on"));
                    }else {
                        lamp.setOn(false);
                    }
                    device = lamp;
                    break;
                case 512:

                    ColorLamp colorLamp = new ColorLamp();

                    colorLamp.setWebAttrs(jsonObject);

                    // Each colour field comes from st and defaults to 0 when absent.
                    if (st.has("on")) {
                        colorLamp.setOn(st.getBoolean("on"));
                    }else {
                        colorLamp.setOn(false);
                    }

                    if (st.has("bri")) {
                        colorLamp.setBri(st.getInt("bri"));
                    }else {
                        colorLamp.setBri(0);
                    }
                    if (st.has("hue")) {
                        colorLamp.setHue(st.getInt("hue"));
                    }else {
                        colorLamp.setHue(0);
                    }
                    if (st.has("sat")) {
                        colorLamp.setSat(st.getInt("sat"));
                    }else {
                        colorLamp.setSat(0);
                    }

                    device = colorLamp;
                    break;
                case 544:
                    ColorTemperatureLamp colorTemperatureLamp = new ColorTemperatureLamp();

                    colorTemperatureLamp.setWebAttrs(jsonObject);
                    // on, bri and ctp come from st, each defaulting to 0 or false.
                    if (st.has("on")) {
                        colorTemperatureLamp.setOn(st.getBoolean("on"));
                    }else {
                        colorTemperatureLamp.setOn(false);
                    }
                    if (st.has("bri")) {
                        colorTemperatureLamp.setBri(st.getInt("bri"));
                    }else {
                        colorTemperatureLamp.setBri(0);
                    }
                    if (st.has("ctp")) {
                        colorTemperatureLamp.setCtp(st.getInt("ctp"));
                    }else {
                        colorTemperatureLamp.setCtp(0);
                    }

                    device = colorTemperatureLamp;
                    break;
                case 528:
                    ExtendedColorLamp extendedColorLamp = new ExtendedColorLamp();

                    extendedColorLamp.setWebAttrs(jsonObject);

                    // Reads on, bri, hue, sat and ctp from st. Unlike the 258 case above, this one
                    // includes hue.
                    if (st.has("on")) {
                        extendedColorLamp.setOn(st.getBoolean("on"));
                    }else {
                        extendedColorLamp.setOn(false);
                    }

                    if (st.has("bri")) {
                        extendedColorLamp.setBri(st.getInt("bri"));
                    }else {
                        extendedColorLamp.setBri(0);
                    }
                    if (st.has("hue")) {
                        extendedColorLamp.setHue(st.getInt("hue"));
                    }else {
                        extendedColorLamp.setHue(0);
                    }
                    if (st.has("sat")) {
                        extendedColorLamp.setSat(st.getInt("sat"));
                    }else {
                        extendedColorLamp.setSat(0);
                    }
                    if (st.has("ctp")) {
                        extendedColorLamp.setCtp(st.getInt("ctp"));
                    }else {
                        extendedColorLamp.setCtp(0);
                    }

                    device = extendedColorLamp;
                    break;
                    default:
                        UnknownDevice unknownDevice = new UnknownDevice();
                        unknownDevice.setWebAttrs(jsonObject);
                        device = unknownDevice;
                        break;
            }

        } else if (pid == 0xC105){
            switch (did) {
                case 2:
                    PenetrateDevice penetrateDevice = new PenetrateDevice();
                    penetrateDevice.setWebAttrs(jsonObject);
                    // "rwd" is read from the top-level object rather than st, and defaults to "".
                    if (jsonObject.has("rwd")){
                        penetrateDevice.setRwd(jsonObject.getString("rwd"));
                    }else  {
                        penetrateDevice.setRwd("");
                    }
                    device = penetrateDevice;
                    break;
                default:
                    UnknownDevice unknownDevice = new UnknownDevice();
                    unknownDevice.setWebAttrs(jsonObject);
                    device = unknownDevice;
                    break;
            }
        }else {
            // A pid outside the three families gives an UnknownDevice with web attributes only.
            UnknownDevice unknownDevice = new UnknownDevice();
            unknownDevice.setWebAttrs(jsonObject);
            device = unknownDevice;
        }


        return device;
    }

}
