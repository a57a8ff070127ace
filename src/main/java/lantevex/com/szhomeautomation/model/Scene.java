package lantevex.com.szhomeautomation.model;

import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

/**
 * A gateway scene: its gateway id (int, "id"/"sid"), cloud id, name and the group it is
 * stored for (gateway group id and, from the cloud, the group's cloud id). gatewayId is the
 * ZigBee MAC of the gateway it belongs to, when known.
 */
public class Scene implements Serializable {
    private int id;
    private String webId;
    private String name;
    private int groupId = -1;
    private String groupWebId;
    private String gatewayId;

    /**
     * Asks the gateway for its scene list (local mode only); the reply arrives as "scene_list".
     */
    public static void list(String gatewayZigbeeMac) {
        if (!User.getInstance().isLogin()) {
            Messenger.sendRemoteMessage(CommandProducer.sceneList(), gatewayZigbeeMac);
        }
    }

    /**
     * Recalls the scene on the given gateway.
     */
    public void active(String gatewayZigbeeMac) throws JSONException {
        Messenger.sendRemoteMessage(CommandProducer.recallScene(id), gatewayZigbeeMac);
    }

    /**
     * Deletes the scene on the given gateway; the list refreshes when the gateway sends it again.
     */
    public void delete(String gatewayZigbeeMac) throws JSONException {
        Messenger.sendRemoteMessage(CommandProducer.deleteScene(id), gatewayZigbeeMac);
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

    /**
     * Gateway id of the scene's group; for a cloud scene that named its group only by cloud id,
     * the id of that group in the current gateway model, or -1 while it is not known.
     */
    public int getGroupId() {
        if (groupId < 0 && groupWebId != null) {
            Group group = findGroup();
            if (group != null) {
                return group.getId();
            }
        }
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupWebId(String groupWebId) {
        this.groupWebId = groupWebId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    /**
     * Member count of the scene's group in the current gateway model; 0 when it is not known.
     */
    public int getDeviceSize() {
        Group group = findGroup();
        return group != null ? group.getMemberSize() : 0;
    }

    /**
     * The scene's group, matched by its cloud id when known, else by gateway group id, in this
     * scene's gateway (or in any listed gateway when that is not known).
     */
    private Group findGroup() {
        List<Gateway> gateways = new ArrayList<>();
        if (gatewayId != null) {
            gateways.add(GatewayListModel.getInstance().getByZigBeeMac(gatewayId));
        } else {
            gateways.addAll(GatewayListModel.getInstance().getGatewayList());
        }
        for (Gateway gateway : gateways) {
            for (Group group : new ArrayList<>(gateway.getGroupList())) {
                boolean match = groupWebId != null ? groupWebId.equals(group.getWebId()) : group.getId() == groupId;
                if (match) {
                    return group;
                }
            }
        }
        return null;
    }
}
