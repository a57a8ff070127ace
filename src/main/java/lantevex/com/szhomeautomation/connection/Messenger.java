/*
 * Wraps the default EventBus so UI classes and the connection service can exchange EventMessage
 * objects, and decodes JSON replies from a ZigBee gateway. The send methods only build an
 * EventMessage and post it, leaving each registered subscriber to check eventType and messageType.
 * Replies arrive through dispatchRemoteMessage, which splits concatenated JSON objects and hands
 * each one to dispatchSingleRemoteMessage. That method routes by the reply's id field. List
 * replies are parsed and stored on the gateway model found by ZigBee MAC, while lock notifications
 * and rule results are posted back as new events.
 */
package lantevex.com.szhomeautomation.connection;

import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.activity.AddStrategyActivity;
import lantevex.com.szhomeautomation.activity.DeviceControlActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.LockControlActivity;
import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.Scene;
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.device.Lock;
import lantevex.com.szhomeautomation.model.parser.Parser;
import lantevex.com.szhomeautomation.service.ConnService;

/**
 * Messenger is used to dispatch commands between UI and Service.
 */
public class Messenger {
    private static final String TAG = "Messenger";
    /** The unfinished last object of a gateway's payload, by ZigBee MAC, until the next payload. */
    private static final Map<String, String> incompletePayloads = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Register who want to received the msg.
     *
     * @param object Object who want to get Msg.
     */
    public static void register(Object object) {
        // EventBus throws if the same object is registered twice, so this check makes repeated
        // calls harmless.
        if (!EventBus.getDefault().isRegistered(object)) {
            EventBus.getDefault().register(object);
        }
    }

    /**
     * Unregister
     *
     * @param object Object who want to get Msg.
     */
    public static void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }


    /**
     * Clears every sticky event held by the default bus, not just ones posted here, so subscribers
     * that register later will not receive them.
     */
    public static void removeAllStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Send empty message
     *
     * @param eventType   EventType is defined by who want to get the msg.
     *                    Usually it is Activity/Fragment Name.
     * @param messageType MessageType is defined by who dispatchs the message.
     *                    Usually it is MessageType in Service.
     */
    public static void sendEmptyMessage(String eventType, int messageType) {
        EventBus.getDefault().post(new EventMessage(eventType, messageType));
    }


    /**
     * Send Message of String ID
     *
     * @param eventType   EventType is defined by who want to get the msg.
     *                    Usually it is Activity/Fragment Name.
     * @param messageType MessageType is defined by who dispatchs the message.
     *                    Usually it is MessageType in Service.
     * @param resId       Resource Id of String
     */
    public static void sendResIdMessage(String eventType, int messageType, int resId) {
        // The int goes into the bundle under the string key, so receivers read it with getStrId,
        // not getMessage.
        EventBus.getDefault().post(new EventMessage(eventType, messageType, resId));
    }

    /**
     * Send String Message
     *
     * @param eventType     EventType is defined by who want to get the msg.
     *                      Usually it is Activity/Fragment Name.
     * @param messageType   MessageType is defined by who dispatchs the message.
     *                      Usually it is MessageType in Service.
     * @param stringMessage String msg
     */
    public static void sendStringMessage(String eventType, int messageType, String stringMessage) {
        EventBus.getDefault().post(new EventMessage(eventType, messageType, stringMessage));
    }

    /**
     * Send Bundle Message.
     *
     * @param eventType   EventType is defined by who want to get the msg.
     *                    Usually it is Activity/Fragment Name.
     * @param messageType MessageType is defined by who dispatchs the message.
     *                    Usually it is MessageType in Service.
     * @param bundle      Bundle that contains data
     */
    public static void sendMessage(String eventType, int messageType,
                                   Bundle bundle) {
        EventBus.getDefault().post(new EventMessage(eventType, messageType, bundle));
    }

    /**
     * Send Object Message.
     *
     * @param eventType   EventType is defined by who want to get the msg.
     *                    Usually it is Activity/Fragment Name.
     * @param messageType MessageType is defined by who dispatchs the message.
     *                    Usually it is MessageType in Service.
     * @param data        Object that you want to send
     */
    public static void sendMessage(String eventType, int messageType,
                                   Object data) {
        // Overload resolution decides the path: a Bundle argument goes to the Bundle version above
        // and is read with getBundle, while an argument statically typed as any other class lands
        // here and is read with getEventData.
        EventBus.getDefault().post(new EventMessage(eventType, messageType, data));
    }


    /**
     * Send Error Message
     *
     * @param eventType   EventType is defined by who want to get the msg.
     *                    Usually it is Activity/Fragment Name.
     * @param messageType MessageType is defined by who dispatchs the message.
     *                    Usually it is MessageType in Service.
     * @param data        Object that you want to send
     * @param e           exception
     */
    public static void sendErrorMessage(String eventType, int messageType,
                                        Object data, String e) {
        // getException hands this text back as an empty string when e is null.
        EventBus.getDefault().post(new EventMessage(eventType, messageType,
                data, e));
    }


    /**
     * Send Remote Control Message
     *
     * @param msg        the msg you want to send
     * @param gateway_id gateway id
     */
    public static void sendRemoteMessage(String msg, String gateway_id) {
        // The bundle keys command and gateway_id, together with message type SEND under the
        // ConnService label, form the contract with whatever handles these events; changing any of
        // them breaks that link.
        Bundle bundle = new Bundle();
        bundle.putString("command", msg);
        bundle.putString("gateway_id", gateway_id);

        EventBus.getDefault().post(new EventMessage(ConnService.class
                .getName(), ConnService.SEND, bundle));
    }


    /**
     * Send web server control message
     *
     * @param msg       msg you want to send
     * @param recvName  name of receiver
     * @param recvType  type of receiver
     */
    public static void sendWebMessage(final String msg, final String recvName, int recvType) {
        // Same pattern as sendRemoteMessage, but with message type SEND_WEB and receiver name and type
        // keys instead of a gateway id.
        Bundle bundle = new Bundle();
        bundle.putString("command", msg);
        bundle.putString("receiver_name", recvName);
        bundle.putInt("receiver_type", recvType);

        EventBus.getDefault().post(new EventMessage(ConnService.class
                .getName(), ConnService.SEND_WEB, bundle));

    }


    /**
     * Splits a raw gateway payload that may hold several JSON objects back to back, such as
     * {a}{b}{c}, and dispatches each object separately along with the gateway's ZigBee MAC.
     * Splitting on }{ strips those braces, so each piece has them restored according to its
     * position. A payload whose last object is unfinished keeps that part, and the gateway's next
     * payload continues it. message must not be null.
     */
    public static void dispatchRemoteMessage(String message, final String zigbeeMac) {
        String head = incompletePayloads.remove(zigbeeMac);
        if (head != null) {
            message = head + message;
        }

        if (message.startsWith("{") && message.endsWith("}")) {
            Log.e(TAG, "dispatch--" + "完整包");
            // Trace for {a}{b}{c}: the split yields the pieces {a, b and c}. Index 0 gets a
            // closing brace, the last index gets an opening one, and the middle gets both, giving
            // {a}, {b} and {c}.
            if (message.contains("}{")) {//数据中有大括号分隔了几个不同的操作结果，所以需要分开来处理
                String[] messages = message.split("\\}\\{");
                for (int i = 0; i < messages.length; i++) {
                    if (i == 0) {//包是以{开头的
                        dispatchSingleRemoteMessage(messages[i] + "}", zigbeeMac);
                    } else if (i == messages.length - 1) {//包是以}结尾的
                        dispatchSingleRemoteMessage("{" + messages[i], zigbeeMac);
                    } else {
                        dispatchSingleRemoteMessage("{" + messages[i] + "}", zigbeeMac);
                    }
                }
            } else {
                // A single complete object is passed through unchanged.
                dispatchSingleRemoteMessage(message, zigbeeMac);
            }
        } else {
            Log.e(TAG, "dispatch--" + "不完整包");
            //这个包头部或尾部是不完整的
            //如{"result": 0, "endpoint": 1, "id": "cmd_notify", "sta":
            //{"usta": 0, "clst": 257, "utp": 47, "pro": 0, "opecd": 3, "opesc": 0, "id": "00124B0009C9096A", "ep": 0, "uid": 4, "pin": 1234}}
            String[] messages = message.split("\\}\\{", -1);
            for (int i = 0; i < messages.length; i++) {
                if (i == messages.length - 1 && !message.trim().endsWith("}")) {//包尾不完整，留到下一个包
                    incompletePayloads.put(zigbeeMac, (i == 0 ? "" : "{") + messages[i]);
                } else if (i == 0) {//包是以}尾结尾的
                    dispatchSingleRemoteMessage(messages[i] + "}", zigbeeMac);
                } else {//包是以{尾开头的
                    dispatchSingleRemoteMessage("{" + messages[i] + "}", zigbeeMac);
                }
            }
        }

    }

    /**
     * Parses one JSON object and acts on its id field. A missing id, malformed JSON or a missing
     * nested key throws JSONException, which is caught at the end, so one bad object does not stop
     * the other objects from the same payload.
     */
    private static void dispatchSingleRemoteMessage(final String message, final String zigbeeMac) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String id = jsonObject.getString("id");

            switch (id) {
                case "list"://  获取节点列表

                    // Full list replies replace the stored device, group, scene or strategy list
                    // on the gateway model matched by ZigBee MAC; strategy parsing does not take
                    // the MAC.
                    GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                            .setDeviceList(Parser.parseDeviceList(jsonObject, zigbeeMac));

                    break;
                // Devices reported as newly joined go to a separate list rather than the main
                // device list.
                case "device_joined_check"://  获取新加入的设备

                    GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                            .setJoinInDeviceList(Parser.parseDeviceList(jsonObject, zigbeeMac));

                    break;
                case "group_list"://  获取组列表

                    GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                            .setGroupList(Parser.parseGroupList(jsonObject, zigbeeMac));

                    break;
                case "scene_list"://  获取场景列表

                    GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                            .setSceneList(Parser.parseSceneList(jsonObject, zigbeeMac));

                    break;
                case "rule_list"://  获取策略列表

                    GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                            .setStrategyList(Parser.parseStrategyList(jsonObject));

                    break;
                case "readatt"://  读取属性

                    // Attribute reads are not parsed here; REFRESH_LIST is posted under the
                    // HomeActivity label so that screen can refresh its list.
                    EventBus.getDefault().post(new EventMessage(HomeActivity.class.getName(),
                            HomeActivity.REFRESH_LIST));//刷新主页列表

                    break;
                case "rule_create"://  创建策略
                case "rule_change"://  修改策略
                    // Creation and change share one result check. It counts as success only when
                    // the result array is non-empty and its first element is 0, which posts
                    // CREATE_SUCCESS to the AddStrategyActivity label. Anything else, including
                    // an empty array, posts CREATE_FAILED.
                    JSONArray ruleCreateOrChangeResult = jsonObject.getJSONArray("result");

                    if (ruleCreateOrChangeResult.length() > 0
                            && (int)ruleCreateOrChangeResult.get(0) == 0){//创建策略 修改策略 成功
                        EventBus.getDefault().post(new EventMessage(AddStrategyActivity.class
                                .getName(), AddStrategyActivity.CREATE_SUCCESS));
                    }else {//创建策略 修改策略 失败
                        EventBus.getDefault().post(new EventMessage(AddStrategyActivity.class
                                .getName(), AddStrategyActivity.CREATE_FAILED));
                    }

                    break;

                case "cmd_notify":// 锁相关返回值

                    // The result field is read as a string and reparsed as an array. The lock data
                    // is taken from the first entry of the devices array in the second element, so
                    // a shorter array throws and is caught below.
                    JSONArray ja = new JSONArray(jsonObject.getString("result"));
                    JSONObject jb = ja.getJSONObject(1);
                    JSONObject sta = jb.getJSONArray("devices").getJSONObject(0);

                    // Fields absent from the entry are filled with -100, except dsta, which falls
                    // back to 0, and id and ep, which are left unset.
                    Lock lock = new Lock();
                    if (sta.has("clst")){
                        lock.setClst(sta.getInt("clst"));
                    }else{
                        lock.setClst(-100);
                    }
                    if (sta.has("opesc")) {
                        lock.setOpesc(sta.getInt("opesc"));
                    }else {
                        lock.setOpesc(-100);
                    }

                    if (sta.has("id")) {
                        lock.setId(sta.getString("id"));
                    }
                    if (sta.has("ep")) {
                        lock.setEndpointId(sta.getInt("ep"));
                    }

                    if (sta.has("dsta")) {
                        lock.setSta(sta.getInt("dsta"));
                    }else {
                        lock.setSta(0);
                    }
                    if (sta.has("opecd")) {
                        lock.setOpecd(sta.getInt("opecd"));
                    }else {
                        lock.setOpecd(-100);
                    }
                    if (sta.has("uid")) {
                        lock.setUid(sta.getInt("uid"));
                    }else {
                        lock.setUid(-100);
                    }
                    if (sta.has("pin")) {
                        lock.setPin(sta.getInt("pin"));
                    }else {
                        lock.setPin(-100);
                    }
                    if (sta.has("cmdid")) {
                        lock.setCmdid(sta.getInt("cmdid"));
                    }else {
                        lock.setCmdid(-100);
                    }
                    if (sta.has("zgblt")){
                        // zgblt is read as a long, unlike the other numeric fields.
                        lock.setZgblt(sta.getLong("zgblt"));
                    }else {
                        lock.setZgblt(-100);
                    }
                    if (sta.has("usta")){
                        lock.setUsta(sta.getInt("usta"));
                    }else {
                        lock.setUsta(-100);
                    }
                    if (sta.has("utp")){
                        lock.setUtp(sta.getInt("utp"));
                    }else {
                        lock.setUtp(-100);
                    }
                    if (sta.has("armcode")){
                        lock.setArmcode(sta.getInt("armcode"));
                    }else {
                        lock.setArmcode(-100);
                    }
                    if (sta.has("proesc")){
                        lock.setProesc(sta.getInt("proesc"));
                    }else {
                        lock.setProesc(-100);
                    }
                    if (sta.has("proecd")){
                        lock.setProecd(sta.getInt("proecd"));
                    }else {
                        lock.setProecd(-100);
                    }

                    // The same Lock instance is posted as LOCK_STATE to both the
                    // DeviceControlActivity and LockControlActivity labels.
                    Messenger.sendMessage(DeviceControlActivity.class.getName(), DeviceControlActivity.LOCK_STATE,
                            lock);
                    Messenger.sendMessage(LockControlActivity.class.getName(), LockControlActivity.LOCK_STATE, lock);

                    break;

                case "get_node_info":// 更新单个节点信息

                    // A single-node reply goes through the list parser. Only its first device is
                    // added, and an empty or null result leaves the model untouched.
                    List<Device> deviceBeanList = Parser.parseDeviceList(jsonObject, zigbeeMac);
                    if (deviceBeanList != null && deviceBeanList.size() > 0) {
                        GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                                .addDevice(deviceBeanList.get(0));

                    }

                    break;
                case "get_group_info":// 更新单个组信息

                    // Single group, scene and strategy replies update the stored entry only when
                    // parsing returns non-null.
                    Group groupBean = Parser.parseGroup(jsonObject, zigbeeMac);
                    if (groupBean != null) {
                        GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                                .updateGroup(groupBean);
                    }

                    break;
                case "get_scene_info":// 更新单个场景信息

                    Scene scene = Parser.parseScene(jsonObject, zigbeeMac);
                    if (scene != null) {
                        GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                                .updateScene(scene);
                    }

                    break;
                case "get_rule_info":// 更新单个策略信息

                    Strategy strategy = Parser.parseStrategy(jsonObject);
                    if (strategy != null) {
                        GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                                .updateStrategy(strategy);
                    }

                    break;

                case "get_whitelist"://  获取白名单

                    GatewayListModel.getInstance().getByZigBeeMac(zigbeeMac)
                            .setWhiteList(Parser.parseWhiteList(jsonObject));

                    break;
                // Create and change acknowledgements for scenes and groups, like any unknown id,
                // are accepted and ignored.
                case "scene_create"://  创建场景返回值

                    break;
                case "scene_set"://  修改场景返回值

                    break;
                case "group_create"://  创建组成功之后返回值

                    break;
                case "group_change"://  修改组成功之后返回值

                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            // Parse failures are only printed and nothing is posted, so no receiver is told about
            // the failure.
            e.printStackTrace();

        }


    }

}
