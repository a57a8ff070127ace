/*
 * Moves each gateway Connection from the connecting map to the connected map once its SocketHelper
 * reports success, and answers MainActivity from that callback. connect starts at most one attempt
 * per MAC. close can come at any point of that path, so cancel and onConnectState share the
 * Connection's lock to decide which side closes the socket. Commands go out only over Connections
 * in connected, and each received message is handed on from the Connection's receive listener.
 */
package lantevex.com.szhomeautomation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.connection.EventMessage;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.SocketHelper;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.util.Logger;

/**
 * Keeps the TCP connections (SocketHelper, port 13579) to the gateways used without a cloud
 * account. Works on events addressed to ConnService:
 * 10 close all connections (MainActivity leaves), 11 connect to the Gateway in the event data and
 * answer MainActivity 10 (connected, Gateway) or 11 (failed, Gateway + error text),
 * 13 send bundle "command" to the gateway with zigbee MAC bundle "gateway_id",
 * 14 web message (not handled: nothing sends one), 15 close the Gateway's connection (deleted),
 * 170 close all connections (the user logged in; the cloud is used from then on).
 * Everything a gateway sends goes to Messenger.dispatchRemoteMessage with its zigbee MAC.
 */
public class ConnService extends Service {
    private static final String TAG = "ConnService";
    public static final int CLOSE_ALL = 10;
    public static final int CONNECT = 11;
    public static final int SEND = 13;
    public static final int SEND_WEB = 14;
    public static final int CLOSE = 15;
    public static final int USER_LOGGED_IN = 170;

    /** Live connections by upper-case zigbee MAC. */
    private static final Map<String, Connection> connected = new ConcurrentHashMap<>();
    /** Connections still being set up, by upper-case zigbee MAC. */
    private static final Map<String, Connection> connecting = new ConcurrentHashMap<>();

    /**
     * True only between a reported success and a disconnect or close; an attempt still connecting
     * does not count.
     */
    public static boolean isGatewayConnected(Gateway gateway) {
        return gateway != null && gateway.getZigbeeMac() != null
                && connected.containsKey(key(gateway.getZigbeeMac()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Messenger.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // registers for events again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Messenger.unregister(this);
        // The maps are static, so everything is closed when the service goes away.
        closeAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        // Events for other receivers are ignored; the receiver is named by its class name.
        if (!event.getEventType().equals(ConnService.class.getName())) {
            return;
        }
        switch (event.getMessageType()) {
            case CLOSE_ALL:
            case USER_LOGGED_IN:
                closeAll();
                break;
            case CONNECT:
                if (event.getEventData() instanceof Gateway) {
                    connect((Gateway) event.getEventData());
                }
                break;
            case SEND:
                Bundle bundle = event.getBundle();
                if (bundle != null) {
                    send(bundle.getString("gateway_id"), bundle.getString("command"));
                }
                break;
            case SEND_WEB:
                Logger.d(TAG, "web message ignored");
                break;
            case CLOSE:
                if (event.getEventData() instanceof Gateway) {
                    close(((Gateway) event.getEventData()).getZigbeeMac());
                }
                break;
        }
    }

    private static void connect(Gateway gateway) {
        String mac = key(gateway.getZigbeeMac());
        // Already connected: success is answered at once and no new socket is opened.
        if (connected.containsKey(mac)) {
            Messenger.sendMessage(MainActivity.class.getName(), MainActivity.CREATE_CONN_SUCCESS, gateway);
            return;
        }
        // Created even when putIfAbsent then discards it; only the Connection that is stored gets
        // started.
        Connection connection = new Connection(mac);
        // an attempt already under way answers MainActivity itself
        if (connecting.putIfAbsent(mac, connection) == null) {
            connection.start(gateway);
        }
    }

    private static void send(String zigbeeMac, String command) {
        // A null MAC, a null command or a gateway that is still connecting all drop the command,
        // since only connected is consulted.
        Connection connection = zigbeeMac == null ? null : connected.get(key(zigbeeMac));
        if (connection == null || command == null) {
            Logger.e(TAG, "not connected to gateway " + zigbeeMac + ", command dropped: " + command);
            return;
        }
        connection.helper.sendMessageToGateway(command);
    }

    private static void close(String zigbeeMac) {
        if (zigbeeMac == null) {
            return;
        }
        String mac = key(zigbeeMac);
        // A pending attempt is cancelled too, so a success that arrives later is closed instead of
        // registered.
        Connection pending = connecting.remove(mac);
        if (pending != null) {
            pending.cancel();
        }
        Connection live = connected.remove(mac);
        if (live != null) {
            live.cancel();
        }
    }

    private static void closeAll() {
        // Takes a snapshot of both key sets before close removes entries. A MAC in both maps is
        // closed by the first call, and the second call finds nothing.
        List<String> macs = new ArrayList<>(connecting.keySet());
        macs.addAll(connected.keySet());
        for (String mac : macs) {
            close(mac);
        }
    }

    private static String key(String zigbeeMac) {
        // Upper-casing with Locale.US makes "ab:cd" and "AB:CD" one key; a null MAC maps to the
        // empty key.
        return zigbeeMac == null ? "" : zigbeeMac.toUpperCase(Locale.US);
    }

    /** One gateway connection: the SocketHelper and its listeners. */
    private static class Connection implements SocketHelper.ConnectStateListener,
            SocketHelper.SendStateListener, SocketHelper.DisconnectListener,
            SocketHelper.ReceiveStateListener {
        private final String mac;
        private volatile SocketHelper helper;
        private volatile boolean cancelled;

        Connection(String mac) {
            this.mac = mac;
        }

        void start(Gateway gateway) {
            new SocketHelper(gateway, this, this, this, this);
        }

        /**
         * Shares this lock with onConnectState. If cancel comes first, onConnectState sees
         * cancelled and closes the new socket; if it comes later, helper is already set and is
         * closed here.
         */
        synchronized void cancel() {
            cancelled = true;
            if (helper != null) {
                helper.close();
            }
        }

        @Override
        public void onConnectState(boolean isConnected, Gateway gateway, String errStr, SocketHelper socketHelper) {
            synchronized (this) {
                if (isConnected) {
                    helper = socketHelper;
                    if (cancelled) {
                        socketHelper.close();
                        return;
                    }
                    // The two-argument remove only removes this very Connection, so a newer
                    // attempt stored for the same MAC is left in place.
                    connecting.remove(mac, this);
                    connected.put(mac, this);
                } else {
                    // also reached after a success when SocketHelper then fails to open its streams
                    connecting.remove(mac, this);
                    connected.remove(mac, this);
                    if (helper != null) {
                        helper.close();
                    }
                    // A cancelled attempt ends without telling MainActivity either outcome.
                    if (cancelled) {
                        return;
                    }
                }
            }
            if (isConnected) {
                Messenger.sendMessage(MainActivity.class.getName(), MainActivity.CREATE_CONN_SUCCESS, gateway);
            } else {
                Messenger.sendErrorMessage(MainActivity.class.getName(), MainActivity.CREATE_CONN_FAILED, gateway, errStr);
            }
        }

        @Override
        public void onSendState(boolean state) {
            if (!state) {
                Logger.e(TAG, "failed to send to gateway " + mac);
            }
        }

        @Override
        public void onDisconnected(Gateway gateway) {
            Logger.e(TAG, "gateway " + mac + " disconnected");
            // Only forgets the connection: the helper is not closed here and MainActivity is not
            // told, so the next CONNECT for this MAC starts a new attempt.
            connected.remove(mac, this);
        }

        @Override
        public void onReceived(String message, Gateway gateway) {
            try {
                // Passes the gateway's MAC as SocketHelper reports it, not the upper-cased key.
                Messenger.dispatchRemoteMessage(message, gateway.getZigbeeMac());
            } catch (RuntimeException e) {
                // thrown here it would end SocketHelper's receive loop for good
                Logger.e(TAG, "failed to handle message from " + mac + ": " + e);
            }
        }
    }
}
