/*
 * Builds the request strings this app sends to a home-automation gateway, using two envelopes.
 * produceCommand wraps a method name and a parameter object as a JSON-RPC 2.0 call.
 * produceMqttCommand wraps an integer method and a parameter object in an
 * application/port/destination/payload object. Most other methods fill a JSONObject with the
 * fields one request needs and pass it to one of the two. Several operations come in pairs: one
 * sends a named JSON-RPC method, and a ByMQTT variant sends a numeric method, usually with fixed
 * code and serial values. The class keeps no state besides its constants and the mutable topic
 * string, so its methods can be called in any order.
 */
package lantevex.com.szhomeautomation.command;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.StrategyAction;
import lantevex.com.szhomeautomation.model.StrategyCondition;
import lantevex.com.szhomeautomation.model.device.AbsDevice;

/**
 * The production class of Command
 */
public final class CommandProducer {

    public final static String HEARTBEAT = "heartbeat";
    public final static String DEVICE_SET = "set";
    public final static String DEVICE_LIST = "list";
    public final static String WRITEATT = "writeatt";
    public final static String READATT = "readatt";
    /**
     * Holds the same string as DEVICE_JOINED_CHECK. dev_joinind sends it with an empty parameter
     * object, while addWhiteList sends it with a check_list.
     */
    public final static String DEV_JOININD = "device_joined_check";
    public final static String GROUP_LIST = "group_list";
    public final static String SCENE_LIST = "scene_list";

    /**
     * 获取单个设备信息
     */
    public final static String GET_SINGLE_DEVICE = "get_node_info";
    /**
     * 获取单个场景信息
     */
    public final static String GET_SINGLE_SCENE = "get_scene_info";
    /**
     * 获取单个组信息
     */
    public final static String GET_SINGLE_GROUP = "get_group_info";
    public final static String STRATEGY_LIST = "rule_list";
    /**
     * 获取单个策略信息
     */
    public final static String GET_SINGLE_STRATEGY = "get_rule_info";
    public final static String GROUP_CREATE = "group_create";
    /**
     * 获取白名单
     */
    public final static String GET_WHITE_LIST = "get_whitelist";
    /**
     * 写入白名单
     */
    public final static String WRITE_WHITE_LIST = "write_whitelist";
    /**
     * 删除白名单
     */
    public final static String DELETE_WHITE_LIST = "delete_whitelist";
    /**
     * 关闭白名单
     */
    public final static String DISABLE_WHITE_LIST = "disable_whitelist";
    /**
     * 开启允许加入设备
     */
    public final static String PERMIT_JOIN = "permit_join";
    /**
     * 修改组
     */
    public final static String GROUP_CHANGE = "group_change";
    /**
     * 删除组
     */
    public final static String GROUP_DELETE = "group_del";
    /**
     * 设置控制组
     */
    public final static String GROUP_SET = "group_set";
    /**
     * 新建策略
     */
    public final static String STRATEGY_CREATE = "rule_create";
    /**
     * 使能策略
     */
    public final static String STRATEGY_ENABLE = "rule_enable";
    public final static String STRATEGY_DELETE = "rule_del";
    /**
     * 设置时间
     */
    public final static String TIME_SET = "time_set";
    public final static String STRATEGY_CHANGE = "rule_change";

    /**
     * 新建场景
     */
    public final static String SCENE_CREATE = "scene_create";
    /**
     * 回调场景
     */
    public final static String SCENE_RECALL = "scene_recall";
    /**
     * 存储场景
     */
    public final static String SCENE_STORE = "scene_store";
    /**
     * 设置场景
     */
    public final static String SCENE_SET = "scene_set";
    public final static String SCENE_DELETE = "scene_del";

    public final static String CMD_NOTIFY = "cmd_notify";

    public final static String GET_COORDINATE_INFO = "get_coordinfo";

    /**
     * Same value as DEV_JOININD; this is the name addWhiteList uses.
     */
    public final static String DEVICE_JOINED_CHECK = "device_joined_check";

    /**
     * 请求的key
     */
    public final static String KEY_APPLICATION = "application";
    /**
     * The KEY_ and VALUE_ constants are the top-level keys and fixed values of the envelope
     * produceMqttCommand builds; the port is always written as the string "1", not a number.
     */
    public final static String KEY_PORT = "port";
    /**
     * 发送目标
     */
    public final static String KEY_DESTINATION = "destination";
    /**
     * The payload object nests the numeric method and its parameter object under KEY_METHOD and
     * KEY_PARA.
     */
    public final static String KEY_PAYLOAD = "payload";
    public final static String KEY_METHOD = "method";
    public final static String KEY_PARA = "para";

    /**
     * 请求的value
     */
    public final static String VALUE_APPLICATION = "android";
    /**
     * Every MQTT envelope built here carries this destination value.
     */
    public final static String VALUE_DESTINATION = "all";

    /**
     * Public, static and not final, so any code can reassign it and the new value is seen
     * process-wide.
     */
    public static String topic = "shuncomtest";


    /**
     * Wraps a request as a JSON-RPC 2.0 "call". The method is both the request id and the third
     * positional parameter, after "" and "zha", with para fourth. For example, "list" with {}
     * gives {"id":"list","jsonrpc":"2.0","method":"call","params":["","zha","list",{}]}. Returns
     * null if building the JSON throws.
     */
    public static String produceCommand(String method, JSONObject para) {
        // Stays null if any put throws, so callers must handle a null return rather than an
        // exception.
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            json.put("id", method);
            json.put("jsonrpc", "2.0");
            json.put("method", "call");
            // Positional params, in order: an empty string, "zha", the method name and the
            // parameter object.
            JSONArray array = new JSONArray();
            array.put("");
            array.put("zha");
            array.put(method);
            array.put(para);

            json.put("params", array);
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据mqtt创建json
     *
     * @param method 消息类型
     * @param para   内容
     * @return 拼接好后的字符串
     */
    public static String produceMqttCommand(int method, JSONObject para) {
        // Same null-on-failure rule as produceCommand.
        String ret = null;
        try {
            // Example: produceMqttCommand(109, {"gid":5}) yields application "android", port "1",
            // destination "all" and payload {"method":109,"para":{"gid":5}}. Unlike
            // produceCommand, the method is an int and no id or jsonrpc field is written.
            JSONObject json = new JSONObject();
            json.put(KEY_APPLICATION, VALUE_APPLICATION);
            json.put(KEY_PORT, "1");
            json.put(KEY_DESTINATION, VALUE_DESTINATION);
            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.put(KEY_METHOD, method);
            paramJsonObject.put(KEY_PARA, para);
            json.put(KEY_PAYLOAD, paramJsonObject);
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * set, readatt and writeatt pass the caller's object straight through, so the caller must
     * already have put every field the device request needs.
     */
    public static String setDevice(JSONObject para) {
        return produceCommand(DEVICE_SET, para);
    }

    public static String readDevice(JSONObject para) {
        return produceCommand(READATT, para);
    }

    public static String writeDevice(JSONObject para) {
        return produceCommand(WRITEATT, para);
    }

    /**
     * Requests without arguments still send an empty object {} as the fourth param rather than
     * leaving it out.
     */
    public static String heartbeat() {
        return produceCommand(HEARTBEAT, new JSONObject());
    }

    public static String whiteList() {
        return produceCommand(GET_WHITE_LIST, new JSONObject());
    }

    public static String deviceList() {
        return produceCommand(DEVICE_LIST, new JSONObject());
    }

    public static String dev_joinind() {
        return produceCommand(DEV_JOININD, new JSONObject());
    }

    public static String groupList() {
        return produceCommand(GROUP_LIST, new JSONObject());
    }

    public static String sceneList() {
        return produceCommand(SCENE_LIST, new JSONObject());
    }

    public static String strategyList() {
        return produceCommand(STRATEGY_LIST, new JSONObject());
    }

    /**
     * Sends MQTT method 301 with code 401 and serial 12004. The serial 12004 recurs in most MQTT
     * builders here; modifyGroupByMQTT is the one that writes no code or serial.
     */
    public static String strategyListByMQTT() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 401);
        jsonObject.put("serial", 12004);
        return produceMqttCommand(301, jsonObject);
    }

    /**
     * Sends the current local time, formatted by millisToFormatString as
     * year-month-dayThour:minute:second with two-digit fields.
     */
    public static String updateTime() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("time", millisToFormatString(System.currentTimeMillis()));
        return produceCommand(TIME_SET, jsonObject);
    }

    /**
     * JSON-RPC group requests key the group as "id", while the MQTT group requests key it as
     * "gid".
     */
    public static String deleteGroup(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return produceCommand(GROUP_DELETE, jsonObject);
    }


    public static String deleteGroupByMQTT(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gid", id);
        // Code 1007 goes with MQTT method 109 for this request; both are fixed values.
        jsonObject.put("code", 1007);
        jsonObject.put("serial", 12004);
        return produceMqttCommand(109, jsonObject);
    }

    /**
     * Shared by the setGroup helpers below. Each adds "id" plus exactly one state field, so
     * setGroupBri(3, 200) sends group_set with {"id":3,"bri":200}, and changing two fields takes
     * two commands.
     */
    public static String setGroupState(JSONObject jsonObject) throws JSONException {
        return produceCommand(GROUP_SET, jsonObject);
    }

    public static String setGroupOnOff(int id, boolean on) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("on", on);
        return setGroupState(jsonObject);
    }

    /**
     * The on flag is written twice, at the top level and nested under "streams", and goes with
     * method 108 and code 1006.
     */
    public static String setGroupOnOffByMQTT(int id, boolean on) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gid", id);
        jsonObject.put("on", on);
        jsonObject.put("code", 1006);
        jsonObject.put("serial", 12004);
        JSONObject msg = new JSONObject();
        msg.put("on", on);
        jsonObject.put("streams", msg);
        return produceMqttCommand(108, jsonObject);
    }

    /**
     * motor and percent are sent as raw ints under "ctrl" and "pt"; no range is checked here.
     */
    public static String setGroupMotor(int id, int motor) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("ctrl", motor);
        return setGroupState(jsonObject);
    }

    public static String setGroupMotorPercent(int id, int percent) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("pt", percent);
        return setGroupState(jsonObject);
    }

    public static String setGroupHue(int id, int hue) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("hue", hue);
        return setGroupState(jsonObject);
    }

    public static String setGroupBri(int id, int bri) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("bri", bri);
        return setGroupState(jsonObject);
    }

    public static String setGroupSat(int id, int sat) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("sat", sat);
        return setGroupState(jsonObject);
    }

    public static String setGroupCtp(int id, int ctp) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("ctp", ctp);
        return setGroupState(jsonObject);
    }

    /**
     * A null name leaves out the name key. Each device becomes {"id","ep"} in list order, an empty
     * list sends an empty device array, and a null list throws NullPointerException in the loop.
     */
    public static String modifyGroup(List<AbsDevice> devices, int id, String name, boolean visible) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("visible", visible);
        if (name != null) {
            jsonObject.put("name", name);
        }
        JSONArray dev = new JSONArray();
        for (AbsDevice device : devices) {
            JSONObject jo = new JSONObject();
            jo.put("id", device.getId());
            jo.put("ep", device.getEndpointId());
            dev.put(jo);
        }
        jsonObject.put("device", dev);
        return produceCommand(GROUP_CHANGE, jsonObject);
    }


    /**
     * Keys the group as gid and sends no visible flag, code or serial. It shares MQTT method 107
     * with createGroupByMQtt, so only the payload fields tell the two requests apart.
     */
    public static String modifyGroupByMQTT(List<AbsDevice> devices, int id, String name) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gid", id);
        if (name != null) {
            jsonObject.put("name", name);
        }
        JSONArray dev = new JSONArray();
        for (AbsDevice device : devices) {
            JSONObject jo = new JSONObject();
            jo.put("id", device.getId());
            jo.put("ep", device.getEndpointId());
            dev.put(jo);
        }
        jsonObject.put("device", dev);
        return produceMqttCommand(107, jsonObject);
    }


    /**
     * Same payload as modifyGroup without the id key.
     */
    public static String createGroup(List<AbsDevice> devices, String name, boolean visible) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("visible", visible);
        if (name != null) {
            jsonObject.put("name", name);
        }
        JSONArray dev = new JSONArray();
        for (AbsDevice device : devices) {
            JSONObject jo = new JSONObject();
            jo.put("id", device.getId());
            jo.put("ep", device.getEndpointId());
            dev.put(jo);
        }
        jsonObject.put("device", dev);
        return produceCommand(GROUP_CREATE, jsonObject);
    }

    /**
     * Also uses method 107; it differs from modifyGroupByMQTT by carrying code 1005 and serial
     * 12004 and having no gid.
     */
    public static String createGroupByMQtt(List<AbsDevice> devices, String name) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (name != null) {
            jsonObject.put("name", name);
        }
        JSONArray dev = new JSONArray();
        for (AbsDevice device : devices) {
            JSONObject jo = new JSONObject();
            jo.put("id", device.getId());
            jo.put("ep", device.getEndpointId());
            dev.put(jo);
        }
        jsonObject.put("code", 1005);
        jsonObject.put("serial", 12004);
        jsonObject.put("device", dev);
        return produceMqttCommand(107, jsonObject);
    }

    public static String recallScene(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return produceCommand(SCENE_RECALL, jsonObject);
    }

    /**
     * icon is always 1. name is put without the null check the group builders apply.
     */
    public static String modifyScene(int id, String name, int groupId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("name", name);
        jsonObject.put("icon", 1);
        jsonObject.put("gid", groupId);
        return produceCommand(SCENE_SET, jsonObject);
    }

    public static String storeScene(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return produceCommand(SCENE_STORE, jsonObject);
    }

    public static String deleteScene(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return produceCommand(SCENE_DELETE, jsonObject);
    }

    /**
     * Scene requests key the scene itself as id and its owning group as gid.
     */
    public static String createScene(String name, int gid) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gid", gid);
        jsonObject.put("name", name);
        return produceCommand(SCENE_CREATE, jsonObject);
    }

    /**
     * Maps each Device to its id, keeping order, and then delegates; an empty list sends an empty
     * check_list.
     */
    public static String addWhiteLists(List<Device> devices) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            ids.add(devices.get(i).getId());
        }
        return addWhiteList(ids);
    }

    /**
     * Each id becomes {"id":id,"control":0} inside check_list. The request goes out as
     * device_joined_check rather than under WRITE_WHITE_LIST.
     */
    public static String addWhiteList(List<String> ids) throws JSONException {
        JSONArray jaIds = new JSONArray();
        for (String id : ids) {
            JSONObject joId = new JSONObject();
            joId.put("id", id);
            joId.put("control", 0);
            jaIds.put(joId);
        }
        JSONObject joIds = new JSONObject();
        joIds.put("check_list", jaIds);
        return produceCommand(DEVICE_JOINED_CHECK, joIds);
    }

    /**
     * Wraps the single id in a list so that both overloads share one path.
     */
    public static String deleteWhiteList(String id) throws JSONException {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        return deleteWhiteList(ids);
    }

    /**
     * Only the first id is sent, as a leave request.
     */
    public static String deleteWhiteList(List<String> ids) throws JSONException {
        JSONObject joIds = new JSONObject();
        // On an empty list, get(0) throws IndexOutOfBoundsException; any ids after the first are
        // dropped.
        joIds.put("id", ids.get(0));
        return produceCommand("leave_req", joIds);
    }

    public static String disableWhiteList(int time) throws JSONException {
        // Bounds are inclusive: 0 and 255 pass, while -1 or 256 throw IllegalArgumentException
        // before any JSON is built.
        if (time < 0 || time > 255) {
            throw new IllegalArgumentException(
                    "Seconds should be in section [0,255],but now is "
                            + time);
        }
        JSONObject joIds = new JSONObject();
        joIds.put("time", time);
        return produceCommand(DISABLE_WHITE_LIST, joIds);
    }


    /**
     * Same inclusive 0..255 check as disableWhiteList; the value is sent as "time" in permit_join.
     */
    public static String enablePermitJoin(int second) throws JSONException {
        if (second < 0 || second > 255) {
            throw new IllegalArgumentException(
                    "Seconds should be in section [0,255],but now is "
                            + second);
        }
        JSONObject joIds = new JSONObject();
        joIds.put("time", second);
        return produceCommand(PERMIT_JOIN, joIds);
    }

    public static String deleteStrategy(int id) throws JSONException {
        JSONObject joIds = new JSONObject();
        joIds.put("id", id);
        return produceCommand(STRATEGY_DELETE, joIds);
    }

    public static String deleteStrategyByMQTT(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rid", id);
        jsonObject.put("code", 1015);
        jsonObject.put("serial", 12004);
        return produceMqttCommand(113, jsonObject);
    }

    /**
     * The boolean is sent as 1 or 0 under "state", not as a JSON boolean.
     */
    public static String enableStrategy(int id, boolean on) throws JSONException {
        JSONObject joIds = new JSONObject();
        joIds.put("id", id);
        joIds.put("state", on ? 1 : 0);
        return produceCommand(STRATEGY_ENABLE, joIds);
    }

    public static String enableStrategyByMQTT(int id, boolean on) throws JSONException {
        JSONObject joIds = new JSONObject();
        joIds.put("code", 1014);
        joIds.put("serial", 12004);
        joIds.put("rid", id);
        joIds.put("state", on ? 1 : 0);
        return produceMqttCommand(112, joIds);
    }

    /**
     * modifyStrategy and createStrategy differ only in hasId, which chooses both whether rid is
     * written and which envelope is used.
     */
    public static String modifyStrategy(Strategy strategy) throws JSONException {
        return getStrategyMessage(strategy, true);
    }

    public static String createStrategy(Strategy strategy) throws JSONException {
        return getStrategyMessage(strategy, false);
    }

    /**
     * Produces exactly the same string as createStrategy.
     */
    public static String createStrategyByMQTT(Strategy strategy) throws JSONException {
        return getStrategyMessage(strategy, false);
    }

    /**
     * Modifications go out as a rule_change command, new strategies via MQTT.
     */
    private static String getStrategyMessage(Strategy strategy, boolean hasId) throws JSONException {
        // Code 1013 and serial 12004 are written on both paths, so the rule_change command carries
        // them too.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 1013);
        jsonObject.put("serial", 12004);
        jsonObject.put("name", strategy.getName());
        jsonObject.put("ct", strategy.getCreateTime());
        jsonObject.put("trig", strategy.getTrig());
        // state is always 1, matching what enableStrategy sends for on == true, whatever the
        // strategy's own data holds.
        jsonObject.put("state", 1);
        jsonObject.put("exp", strategy.getConditionsExpression());
        if (hasId) {
            jsonObject.put("rid", strategy.getId());
        }
        JSONArray cond = new JSONArray();
        for (int i = 0; i < strategy.getConditions().size(); i++) {
            StrategyCondition condition = strategy.getConditions().get(i);
            JSONObject joCondition = new JSONObject();
            joCondition.put("idx", condition.getIndex());
            // TIMER conditions carry only time. TRIGGER conditions carry the device address,
            // endpoint, operator, attribute and value. Any other type gets only idx.
            switch (condition.getCondType()) {
                case TIMER:
                    joCondition.put("type", condition.getCondType().getValue());
                    joCondition.put("time", condition.getActTime());
                    break;
                case TRIGGER:
                    joCondition.put("type", condition.getCondType().getValue());
                    joCondition.put("id", condition.getIeeeAddr());
                    joCondition.put("ep", condition.getEndpointId());
                    joCondition.put("op", condition.getOperatorType().getValue());
                    joCondition.put("cmd", condition.getAttrType().getAttributeType());
                    // String.valueOf turns a value such as 25 into "25", and a null value into
                    // "null".
                    joCondition.put("val", String.valueOf(condition.getAttrValue()));

                    break;
            }
            cond.put(joCondition);
        }
        jsonObject.put("cond", cond);
        JSONArray act = new JSONArray();
        for (int i = 0; i < strategy.getActions().size(); i++) {
            StrategyAction action = strategy.getActions().get(i);
            JSONObject joAction = new JSONObject();
            joAction.put("idx", action.getIndex());
            // The target key depends on the type: id plus ep for DEVICE, gid for GROUP and sid for
            // SCENE. delay, type, cmd and val are written for every action.
            switch (action.getTargetType()) {
                case DEVICE:
                    joAction.put("id", action.getIeeeAddr());
                    joAction.put("ep", action.getTargetEp());
                    break;
                case GROUP:
                    joAction.put("gid", action.getGroupId());
                    break;
                case SCENE:
                    joAction.put("sid", action.getSceneId());
                    break;
            }
            joAction.put("delay", action.getDelay());
            joAction.put("type", action.getTargetType().getValue());
            joAction.put("cmd", action.getAttrType());
            // For "on", the value is sent as a JSON boolean, so getAttrValue must hold a Boolean
            // there or the cast throws ClassCastException, or NullPointerException if it is null.
            // Every other attribute is sent as a string.
            if ("on".equals(action.getAttrType())) {
                joAction.put("val", (boolean) action.getAttrValue());
            } else {
                joAction.put("val", String.valueOf(action.getAttrValue()));
            }
            act.put(joAction);
        }
        jsonObject.put("act", act);
        // hasId true sends a rule_change JSON-RPC command; false sends MQTT method 111.
        return hasId ? produceCommand(STRATEGY_CHANGE, jsonObject) : produceMqttCommand(111, jsonObject);
    }



    public static String millisToFormatString(long millis) {
        StringBuilder sb = new StringBuilder();
        // Time is set using its default timezone, so the fields below are local time.
        Time date = new Time();
        date.set(millis);
        // Time.month is zero-based, hence the +1: index 2 becomes 3.
        int month = date.month + 1;
        int day = date.monthDay;
        int hour = date.hour;
        int minute = date.minute;
        int second = date.second;
        sb.append(date.year).append("-");
        // Each field below 10 gets a leading zero, so month 3 becomes "03" and minute 5 becomes
        // "05"; the year is appended unchanged.
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month).append("-");
        if (day < 10) {
            sb.append("0");
        }
        // "T" separates the date from the time, and no timezone suffix is added.
        sb.append(day).append("T");
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour).append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute).append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }
}
