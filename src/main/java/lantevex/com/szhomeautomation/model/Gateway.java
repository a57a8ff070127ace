package lantevex.com.szhomeautomation.model;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.activity.DeviceControlActivity;
import lantevex.com.szhomeautomation.activity.GroupActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.LockControlActivity;
import lantevex.com.szhomeautomation.activity.SceneActivity;
import lantevex.com.szhomeautomation.activity.StrategyActivity;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.model.device.AbsDevice;

/**
 * One ZigBee gateway: its addresses (from discovery or the cloud) and everything the app knows
 * about it (devices, newly joined devices, groups, scenes, rules, white list).
 * <p>
 * The lists are kept as single instances that are cleared and refilled, because list adapters
 * hold them. Every change posts the refresh event the screens wait for (message type 10 under
 * the screen's class name). Serializable (not Parcelable): screens receive it as an Intent extra,
 * a copy; the live object is GatewayListModel.getByZigBeeMac(getZigbeeMac()).
 */
public class Gateway implements Serializable {
    private static final int REFRESH = 10;

    private final String zigbeeMac;
    private String id;
    private String name;
    private String ethernetIp;
    private String wifiIp;
    private String ethernetMac;
    private String wifiMac;
    private int port;

    private final ArrayList<Device> deviceList = new ArrayList<>();
    private final ArrayList<AbsDevice> deviceUnitList = new ArrayList<>();
    private final ArrayList<Device> joinInDeviceList = new ArrayList<>();
    private final ArrayList<Group> groupList = new ArrayList<>();
    private final ArrayList<Scene> sceneList = new ArrayList<>();
    private final StrategyListModel strategyListModel = new StrategyListModel();
    private final WhiteListModel whiteListModel = new WhiteListModel();

    public Gateway(String zigbeeMac) {
        this.zigbeeMac = zigbeeMac;
    }

    public String getZigbeeMac() {
        return zigbeeMac;
    }

    /**
     * Cloud id of the gateway; null for a gateway found by discovery.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The name given, or the ZigBee MAC while it has none.
     */
    public String getName() {
        return name != null ? name : zigbeeMac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEthernetIp() {
        return ethernetIp;
    }

    public void setEthernetIp(String ethernetIp) {
        this.ethernetIp = ethernetIp;
    }

    public String getWifiIp() {
        return wifiIp;
    }

    public void setWifiIp(String wifiIp) {
        this.wifiIp = wifiIp;
    }

    public String getEthernetMac() {
        return ethernetMac;
    }

    public void setEthernetMac(String ethernetMac) {
        this.ethernetMac = ethernetMac;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Address of the gateway itself (for its /ubus HTTP): Ethernet if known, else Wi-Fi.
     */
    public String getHostIp() {
        return ethernetIp != null && !ethernetIp.trim().isEmpty() ? ethernetIp : wifiIp;
    }

    // ---------------------------------------------------------------- devices

    public List<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Replaces the device list; null (a failed parse) leaves it unchanged.
     */
    public void setDeviceList(List<Device> devices) {
        if (devices == null) {
            return;
        }
        synchronized (this) {
            List<Device> copy = new ArrayList<>(devices);
            deviceList.clear();
            deviceList.addAll(copy);
            rebuildUnits();
        }
        Messenger.sendEmptyMessage(HomeActivity.class.getName(), REFRESH);
    }

    /**
     * Replaces the node with the same id, or adds it, and tells the device screens.
     */
    public void addDevice(Device device) {
        if (device == null) {
            return;
        }
        synchronized (this) {
            int index = indexOfDevice(device.getId());
            if (index >= 0) {
                deviceList.set(index, device);
            } else {
                deviceList.add(device);
            }
            rebuildUnits();
        }
        Messenger.sendEmptyMessage(HomeActivity.class.getName(), REFRESH);
        Messenger.sendMessage(DeviceControlActivity.class.getName(), REFRESH, device);
        Messenger.sendMessage(LockControlActivity.class.getName(), REFRESH, device);
    }

    /**
     * The node with this id ("0x" prefix and case ignored), or null.
     */
    public synchronized Device getDeviceById(String id) {
        int index = indexOfDevice(id);
        return index >= 0 ? deviceList.get(index) : null;
    }

    /**
     * All endpoint units of all nodes, as one list that is refilled whenever the devices change.
     */
    public List<AbsDevice> getDeviceUnitList() {
        return deviceUnitList;
    }

    private int indexOfDevice(String id) {
        String wanted = stripHex(id);
        for (int i = 0; i < deviceList.size(); i++) {
            if (wanted != null && wanted.equalsIgnoreCase(stripHex(deviceList.get(i).getId()))) {
                return i;
            }
        }
        return -1;
    }

    private void rebuildUnits() {
        deviceUnitList.clear();
        for (Device device : deviceList) {
            deviceUnitList.addAll(device.getUnits());
        }
    }

    private static String stripHex(String id) {
        return id != null && id.startsWith("0x") ? id.substring(2) : id;
    }

    // ---------------------------------------------------------------- newly joined devices

    public List<Device> getJoinInDeviceList() {
        return joinInDeviceList;
    }

    /**
     * Replaces the list of devices the gateway reports as newly joined; null leaves it unchanged.
     */
    public synchronized void setJoinInDeviceList(List<Device> devices) {
        if (devices == null) {
            return;
        }
        List<Device> copy = new ArrayList<>(devices);
        joinInDeviceList.clear();
        joinInDeviceList.addAll(copy);
    }

    public synchronized void clearJoinInDeviceList() {
        joinInDeviceList.clear();
    }

    // ---------------------------------------------------------------- groups

    public List<Group> getGroupList() {
        return groupList;
    }

    /**
     * Refills the group list in place; null (a failed parse) leaves it unchanged.
     */
    public void setGroupList(final List<Group> groups) {
        if (groups == null) {
            return;
        }
        final List<Group> copy = new ArrayList<>(groups);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (Gateway.this) {
                    groupList.clear();
                    groupList.addAll(copy);
                }
                Messenger.sendEmptyMessage(GroupActivity.class.getName(), REFRESH);
            }
        });
    }

    /**
     * Runs r on the main thread (now, when called there): list adapters read the group list there,
     * and a ListView throws when its data changes between a layout and the notification.
     */
    private static void onMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Replaces the group with the same gateway id, or adds it.
     */
    public void updateGroup(final Group group) {
        if (group == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                replaceGroup(group);
            }
        });
    }

    private void replaceGroup(Group group) {
        synchronized (this) {
            int index = -1;
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getId() == group.getId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                groupList.set(index, group);
            } else {
                groupList.add(group);
            }
        }
        Messenger.sendEmptyMessage(GroupActivity.class.getName(), REFRESH);
    }

    public synchronized Group getGroupById(int id) {
        for (Group group : groupList) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- scenes

    public List<Scene> getSceneList() {
        return sceneList;
    }

    /**
     * Refills the scene list in place; null (a failed parse) leaves it unchanged.
     */
    public void setSceneList(List<Scene> scenes) {
        if (scenes == null) {
            return;
        }
        synchronized (this) {
            List<Scene> copy = new ArrayList<>(scenes);
            sceneList.clear();
            sceneList.addAll(copy);
        }
        Messenger.sendEmptyMessage(SceneActivity.class.getName(), REFRESH);
    }

    /**
     * Replaces the scene with the same gateway id, or adds it.
     */
    public void updateScene(Scene scene) {
        if (scene == null) {
            return;
        }
        synchronized (this) {
            int index = -1;
            for (int i = 0; i < sceneList.size(); i++) {
                if (sceneList.get(i).getId() == scene.getId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                sceneList.set(index, scene);
            } else {
                sceneList.add(scene);
            }
        }
        Messenger.sendEmptyMessage(SceneActivity.class.getName(), REFRESH);
    }

    // ---------------------------------------------------------------- rules

    /**
     * Replaces the rule list (null empties it) and posts a copy of it to StrategyActivity.
     */
    public void setStrategyList(List<Strategy> strategies) {
        List<Strategy> copy;
        synchronized (this) {
            strategyListModel.setStrategyList(strategies);
            copy = new ArrayList<>(strategyListModel.getStrategyList());
        }
        Messenger.sendMessage(StrategyActivity.class.getName(), REFRESH, copy);
    }

    /**
     * Replaces the rule with the same rule id, or adds it, and posts the list to StrategyActivity.
     */
    public void updateStrategy(Strategy strategy) {
        List<Strategy> copy;
        synchronized (this) {
            strategyListModel.add(strategy);
            copy = new ArrayList<>(strategyListModel.getStrategyList());
        }
        Messenger.sendMessage(StrategyActivity.class.getName(), REFRESH, copy);
    }

    // ---------------------------------------------------------------- white list

    /**
     * Replaces the gateway's white list of device ids; null empties it.
     */
    public synchronized void setWhiteList(List<String> ids) {
        whiteListModel.setWhiteList(ids != null ? ids : new ArrayList<String>());
    }
}
