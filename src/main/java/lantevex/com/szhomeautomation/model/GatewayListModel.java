package lantevex.com.szhomeautomation.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app-wide list of gateways (from discovery or the cloud), as one list instance that the
 * gateway list adapter keeps; setGatewayList refills it in place.
 * <p>
 * getByZigBeeMac never returns null for a MAC: a gateway that is not in the list, e.g. one still
 * sending after the list was cleared, gets a gateway object of its own that is kept outside the
 * shown list, so replies stored on it are not lost and the list does not change behind the
 * adapter's back. A gateway object that setGatewayList drops from the list is kept there too.
 */
public class GatewayListModel {
    private static final GatewayListModel INSTANCE = new GatewayListModel();

    private final List<Gateway> gatewayList = new ArrayList<>();
    private final Map<String, Gateway> unlisted = new HashMap<>();

    private GatewayListModel() {
    }

    public static GatewayListModel getInstance() {
        return INSTANCE;
    }

    public List<Gateway> getGatewayList() {
        return gatewayList;
    }

    /**
     * Copies the given gateways into the shared list; null empties it. A gateway whose ZigBee MAC
     * is already known keeps its object, which takes the new addresses (and a name, when the fresh one
     * carries its own: discovery brings none, so a name given stays): the screens and replies
     * hold that object and its lists, and discovery answers each broadcast with a fresh one. A listed
     * gateway that the given list lacks (a search lists the gateways as they answer) is kept unlisted,
     * so a later call takes its object again.
     */
    public synchronized void setGatewayList(List<Gateway> gateways) {
        List<Gateway> copy = new ArrayList<>();
        if (gateways != null) {
            for (Gateway gateway : gateways) {
                copy.add(known(gateway));
            }
        }
        for (Gateway gateway : gatewayList) {
            if (!copy.contains(gateway)) {
                unlisted.put(normalize(gateway.getZigbeeMac()), gateway);
            }
        }
        gatewayList.clear();
        gatewayList.addAll(copy);
    }

    private Gateway known(Gateway fresh) {
        String key = normalize(fresh.getZigbeeMac());
        Gateway old = unlisted.get(key);
        for (Gateway gateway : gatewayList) {
            if (key.equals(normalize(gateway.getZigbeeMac()))) {
                old = gateway;
            }
        }
        if (old == null || old == fresh) {
            return fresh;
        }
        old.setId(fresh.getId());
        if (!fresh.getName().equals(fresh.getZigbeeMac())) {
            old.setName(fresh.getName());
        }
        old.setEthernetIp(fresh.getEthernetIp());
        old.setWifiIp(fresh.getWifiIp());
        old.setEthernetMac(fresh.getEthernetMac());
        old.setWifiMac(fresh.getWifiMac());
        return old;
    }

    public synchronized void clear() {
        gatewayList.clear();
        unlisted.clear();
    }

    /**
     * The gateway with this ZigBee MAC, compared case-insensitively and without a "0x" prefix;
     * null only for a null MAC.
     */
    public synchronized Gateway getByZigBeeMac(String zigbeeMac) {
        if (zigbeeMac == null) {
            return null;
        }
        String key = normalize(zigbeeMac);
        for (Gateway gateway : gatewayList) {
            if (key.equals(normalize(gateway.getZigbeeMac()))) {
                return gateway;
            }
        }
        Gateway gateway = unlisted.get(key);
        if (gateway == null) {
            gateway = new Gateway(zigbeeMac);
            unlisted.put(key, gateway);
        }
        return gateway;
    }

    private static String normalize(String mac) {
        if (mac == null) {
            return "";
        }
        String m = mac.trim();
        if (m.startsWith("0x") || m.startsWith("0X")) {
            m = m.substring(2);
        }
        return m.toUpperCase(Locale.US);
    }
}
