/*
 * Reply layouts read here.
 *
 * Gateway (JSON-RPC over TCP 13579, MQTT or the gateway's /ubus):
 *   {"id":"<method>","jsonrpc":"2.0","result":[<status int, 0 = OK>, {<data>}]}
 *   ("result" may also be a string holding that array). A non-zero status, or a missing data
 *   object or key, is a JSONException. Data per reply:
 *   list / device_joined_check / get_node_info : {"devices":[<local record>, ...]}
 *       local record = DeviceFactory's local layout, one per endpoint:
 *       {"id":"<IEEE, 0x optional>","ol":bool,"ep":int,"pid":int,"did":int, [dsp, facid, swid, ztype],
 *        <state keys at top level>}; records with the same id form one Device.
 *   group_list     : {"groups":[{"id":int,"name":str,"visible":bool,"device":[{"id":"<IEEE>","ep":int}]}]}
 *   get_group_info : {"group":{<one group>}}
 *   scene_list     : {"scenes":[{"id":int,"name":str,"gid":int,"icon":int}]}
 *   get_scene_info : {"scene":{<one scene>}}
 *   rule_list      : {"rules":[<rule in the layout Strategy(json, false) reads>]}
 *   get_rule_info  : {"rule":{<one rule>}}
 *   get_whitelist  : {"whitelist":["<IEEE>", ...]}
 *
 * Cloud (HTTP, 203.0.113.10:1338); anything but "result":true gives null:
 *   GET /api/devices             {"result":true,"gateways":[{"uid":"<cloud id>","id":"0x<zigbeeMac>",
 *                                 "name":str,"mac":str, ["ethip":str, "wlanip":str]}]}
 *   GET /api/devices?uid=<gw>    {"result":true,"devices":[<web record>, ...]}
 *       web record = DeviceFactory's web layout: {"uid":"<device cloud id>","id":"0x<IEEE>","ol":bool,
 *       "ep":int,"pid":int,"did":int,"st":{<state>}, [dsp, facid, swid]}
 *   GET /api/groups?uid=<gw>     {"result":true,"groups":[{"uid":"<group cloud id>","id":int,"name":str,
 *                                 ["visible":bool],"devices":[{"id":"0x<IEEE>","ep":int,"pid":int,"did":int}]}]}
 *   GET /api/scenes?uid=<gw>     {"result":true,"scenes":[{"uid":"<scene cloud id>","id":int,"name":str,
 *                                 "guid":"<group cloud id>", ["gid":int]}]}
 *   GET /api/rules?uid=<gw>      {"result":true,"rules":[<rule in the layout Strategy(json, true) reads>]}
 *
 * Group members are matched to the endpoint units already known (same id and endpoint); a member
 * not known yet stands as an UnknownDevice holding its id, endpoint and, if given, pid/did.
 */
package lantevex.com.szhomeautomation.model.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.Scene;
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.UnknownDevice;
import lantevex.com.szhomeautomation.model.factory.DeviceFactory;

/**
 * Turns gateway replies and cloud responses into model objects (layouts above). Gateway parsers
 * throw JSONException on a bad reply; cloud parsers return null on any failure.
 */
public class Parser {

    // ---------------------------------------------------------------- gateway replies

    /**
     * Devices of a list-type reply, one Device per IEEE id, each unit built by DeviceFactory's
     * local layout with zigbeeMac as its gateway id. A record DeviceFactory cannot read is skipped.
     */
    public static List<Device> parseDeviceList(JSONObject reply, String zigbeeMac) throws JSONException {
        return toDevices(data(reply).getJSONArray("devices"), false, zigbeeMac);
    }

    /**
     * As parseDeviceList(JSONObject, String), from the reply text (e.g. a /ubus HTTP reply).
     */
    public static List<Device> parseDeviceList(String reply, String zigbeeMac) throws JSONException {
        return parseDeviceList(new JSONObject(reply), zigbeeMac);
    }

    public static List<Group> parseGroupList(JSONObject reply, String zigbeeMac) throws JSONException {
        JSONArray array = data(reply).getJSONArray("groups");
        List<Group> groups = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            groups.add(toLocalGroup(array.getJSONObject(i), zigbeeMac));
        }
        return groups;
    }

    public static Group parseGroup(JSONObject reply, String zigbeeMac) throws JSONException {
        return toLocalGroup(data(reply).getJSONObject("group"), zigbeeMac);
    }

    public static List<Scene> parseSceneList(JSONObject reply, String zigbeeMac) throws JSONException {
        JSONArray array = data(reply).getJSONArray("scenes");
        List<Scene> scenes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            scenes.add(toLocalScene(array.getJSONObject(i), zigbeeMac));
        }
        return scenes;
    }

    public static Scene parseScene(JSONObject reply, String zigbeeMac) throws JSONException {
        return toLocalScene(data(reply).getJSONObject("scene"), zigbeeMac);
    }

    public static List<Strategy> parseStrategyList(JSONObject reply) throws JSONException {
        JSONArray array = data(reply).getJSONArray("rules");
        List<Strategy> strategies = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            strategies.add(new Strategy(array.getJSONObject(i), false));
        }
        return strategies;
    }

    public static Strategy parseStrategy(JSONObject reply) throws JSONException {
        return new Strategy(data(reply).getJSONObject("rule"), false);
    }

    public static List<String> parseWhiteList(JSONObject reply) throws JSONException {
        JSONArray array = data(reply).getJSONArray("whitelist");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getString(i));
        }
        return ids;
    }

    // ---------------------------------------------------------------- cloud responses

    /**
     * Gateways registered to the account; the ZigBee MAC is the "id" without "0x".
     */
    public static List<Gateway> parseGatewayList(String json) {
        try {
            JSONArray array = webRoot(json).getJSONArray("gateways");
            List<Gateway> gateways = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                Gateway gateway = new Gateway(stripHex(jo.getString("id")));
                gateway.setId(jo.getString("uid"));
                if (jo.has("name")) {
                    gateway.setName(jo.getString("name"));
                }
                if (jo.has("ethip")) {
                    gateway.setEthernetIp(jo.getString("ethip"));
                }
                if (jo.has("wlanip")) {
                    gateway.setWifiIp(jo.getString("wlanip"));
                }
                gateways.add(gateway);
            }
            return gateways;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Devices of one gateway, units built by DeviceFactory's web layout (no gateway id).
     */
    public static List<Device> parseDeviceListWeb(String json) {
        try {
            return toDevices(webRoot(json).getJSONArray("devices"), true, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<Group> parseGroupListFromWeb(String json) {
        try {
            JSONArray array = webRoot(json).getJSONArray("groups");
            List<Group> groups = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                Group group = new Group();
                group.setWebId(jo.getString("uid"));
                group.setId(jo.getInt("id"));
                group.setName(jo.getString("name"));
                group.setVisible(jo.optBoolean("visible", true));
                addMembers(group, members(jo), null);
                groups.add(group);
            }
            return groups;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scenes of the gateway whose cloud id is gatewayUid. A scene that names its group only by
     * cloud id ("guid") resolves the group's gateway id through that gateway's group list.
     */
    public static List<Scene> parseSceneListFromWeb(String json, String gatewayUid) {
        try {
            JSONArray array = webRoot(json).getJSONArray("scenes");
            String zigbeeMac = null;
            for (Gateway gateway : new ArrayList<>(GatewayListModel.getInstance().getGatewayList())) {
                if (gatewayUid != null && gatewayUid.equals(gateway.getId())) {
                    zigbeeMac = gateway.getZigbeeMac();
                    break;
                }
            }
            List<Scene> scenes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                Scene scene = new Scene();
                scene.setWebId(jo.getString("uid"));
                scene.setId(jo.getInt("id"));
                scene.setName(jo.getString("name"));
                if (jo.has("guid")) {
                    scene.setGroupWebId(jo.getString("guid"));
                }
                scene.setGroupId(jo.optInt("gid", -1));
                scene.setGatewayId(zigbeeMac);
                scenes.add(scene);
            }
            return scenes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<Strategy> parseStrategyList(String json) {
        try {
            JSONArray array = webRoot(json).getJSONArray("rules");
            List<Strategy> strategies = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                strategies.add(new Strategy(array.getJSONObject(i), true));
            }
            return strategies;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The data object of a gateway reply: result[1], when result[0] is 0.
     */
    private static JSONObject data(JSONObject reply) throws JSONException {
        Object result = reply.get("result");
        JSONArray array = result instanceof JSONArray ? (JSONArray) result : new JSONArray(result.toString());
        int status = array.getInt(0);
        if (status != 0) {
            throw new JSONException("gateway reply status " + status);
        }
        return array.getJSONObject(1);
    }

    /**
     * The root of a cloud response whose "result" is true.
     */
    private static JSONObject webRoot(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (!root.getBoolean("result")) {
            throw new JSONException("result is false");
        }
        return root;
    }

    /**
     * Builds one unit per record and groups units with the same IEEE id, in order of appearance.
     */
    private static List<Device> toDevices(JSONArray records, boolean isWeb, String zigbeeMac) throws JSONException {
        Map<String, Device> devices = new LinkedHashMap<>();
        for (int i = 0; i < records.length(); i++) {
            AbsDevice unit;
            try {
                unit = DeviceFactory.create(records.getJSONObject(i), isWeb, zigbeeMac);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            String key = unit.getId().toUpperCase(Locale.US);
            Device device = devices.get(key);
            if (device == null) {
                device = new Device();
                devices.put(key, device);
            }
            device.addUnit(unit);
        }
        return new ArrayList<>(devices.values());
    }

    private static Group toLocalGroup(JSONObject jo, String zigbeeMac) throws JSONException {
        Group group = new Group();
        group.setId(jo.getInt("id"));
        group.setName(jo.optString("name", ""));
        group.setVisible(jo.optBoolean("visible", true));
        group.setGatewayId(zigbeeMac);
        addMembers(group, members(jo), zigbeeMac);
        return group;
    }

    private static Scene toLocalScene(JSONObject jo, String zigbeeMac) throws JSONException {
        Scene scene = new Scene();
        scene.setId(jo.getInt("id"));
        scene.setName(jo.optString("name", ""));
        scene.setGroupId(jo.optInt("gid", -1));
        scene.setGatewayId(zigbeeMac);
        return scene;
    }

    /**
     * The member array of a group record: "device" (gateway) or "devices" (cloud); empty if none.
     */
    private static JSONArray members(JSONObject jo) {
        JSONArray array = jo.optJSONArray("device");
        if (array == null) {
            array = jo.optJSONArray("devices");
        }
        return array != null ? array : new JSONArray();
    }

    /**
     * Adds each member as the matching known unit, searched in the given gateway or, when none is
     * given, in every listed gateway (whose MAC then becomes the group's gateway id).
     */
    private static void addMembers(Group group, JSONArray members, String zigbeeMac) throws JSONException {
        List<Gateway> gateways = new ArrayList<>();
        if (zigbeeMac != null) {
            gateways.add(GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac));
        } else {
            gateways.addAll(GatewayListModel.getInstance().getGatewayList());
        }
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            String id = stripHex(member.getString("id"));
            int ep = member.getInt("ep");
            AbsDevice unit = null;
            for (Gateway gateway : gateways) {
                for (AbsDevice candidate : new ArrayList<>(gateway.getDeviceUnitList())) {
                    if (id.equalsIgnoreCase(candidate.getId()) && candidate.getEndpointId() == ep) {
                        unit = candidate;
                        if (group.getGatewayId() == null) {
                            group.setGatewayId(gateway.getZigbeeMac());
                        }
                        break;
                    }
                }
                if (unit != null) {
                    break;
                }
            }
            if (unit == null) {
                unit = new UnknownDevice();
                unit.setId(id);
                unit.setName(id);
                unit.setEndpointId(ep);
                unit.setProfileId(member.optInt("pid", 0));
                unit.setDeviceId(member.optInt("did", 0));
                unit.setGatewayId(zigbeeMac);
            }
            group.addDevice(unit);
        }
    }

    private static String stripHex(String id) {
        return id.startsWith("0x") || id.startsWith("0X") ? id.substring(2) : id;
    }
}
