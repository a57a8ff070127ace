package lantevex.com.szhomeautomation.model;

import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.model.device.AbsDevice;

/**
 * A gateway group: its gateway id (int, "id"/"gid" in commands), its cloud id, name, visibility
 * and member endpoints. The control setters send the group command over the gateway socket to
 * gatewayId (the gateway's ZigBee MAC) and remember the value.
 */
public class Group implements Serializable {
    private int id;
    private String webId;
    private String name;
    private boolean visible = true;
    private String gatewayId;
    private final ArrayList<AbsDevice> deviceList = new ArrayList<>();
    private int bri;
    private int sat;
    private int ctp;
    private int hue;

    /**
     * Asks the gateway for its group list (local mode only); the reply arrives as "group_list".
     */
    public static void list(String gatewayZigbeeMac) {
        if (!User.getInstance().isLogin()) {
            Messenger.sendRemoteMessage(CommandProducer.groupList(), gatewayZigbeeMac);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public List<AbsDevice> getDeviceList() {
        return deviceList;
    }

    public void addDevice(AbsDevice device) {
        deviceList.add(device);
    }

    public int getMemberSize() {
        return deviceList.size();
    }

    public int getBri() {
        return bri;
    }

    public int getSat() {
        return sat;
    }

    public int getCtp() {
        return ctp;
    }

    public void setBri(int bri) {
        this.bri = bri;
        try {
            send(CommandProducer.setGroupBri(id, bri));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSat(int sat) {
        this.sat = sat;
        try {
            send(CommandProducer.setGroupSat(id, sat));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCtp(int ctp) {
        this.ctp = ctp;
        try {
            send(CommandProducer.setGroupCtp(id, ctp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the colour picked (an ARGB int) and sends its hue scaled to 0..255, as the device
     * and web paths do.
     */
    public void setHue(int color) {
        this.hue = AbsDevice.getHue(color);
        try {
            send(CommandProducer.setGroupHue(id, hue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGroupMotorUp() {
        motor(1);
    }

    public void setGroupMotorDown() {
        motor(0);
    }

    public void setGroupMotorStop() {
        motor(2);
    }

    public void setGroupMotorPercent(int percent) {
        try {
            send(CommandProducer.setGroupMotorPercent(id, percent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Motor control codes as for a single motor: 1 up, 0 down, 2 stop.
     */
    private void motor(int ctrl) {
        try {
            send(CommandProducer.setGroupMotor(id, ctrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(String command) {
        Messenger.sendRemoteMessage(command, gatewayId);
    }
}
