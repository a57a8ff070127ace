/*
 * Keeps at most one Paho client, for the most recently requested host and topic, and runs every
 * start, send, retry, reconnect and shutdown as a task on one static single-thread executor, so
 * the connection fields are only changed by that thread. Commands wait in a shared queue until
 * publishPending drains it over a live client. ensureConnected decides whether the current client
 * can be reused or must be replaced. Replies arrive on Paho's own thread and go straight to
 * handleReply, which uses only the captured host and the gateway model.
 */
package lantevex.com.szhomeautomation.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.util.Logger;

/**
 * MQTT link to the broker on a gateway (tcp://host:1883). Started with the extra "host" (the
 * gateway's Wi-Fi IP) and optionally "topic" (default "zigbee"). Commands given to sendMessage are
 * queued and published to the topic once connected; every payload on "topic/reply" is handed to
 * Messenger.dispatchRemoteMessage with the zigbee MAC of the gateway whose Wi-Fi IP is the host.
 * All client work runs on one background thread; a lost or failed connection is retried a few
 * times, and again on the next sendMessage.
 */
public class MQTTService extends Service {
    private static final String TAG = "MQTTService";
    public static final int PORT = 1883;
    public static final String DEFAULT_TOPIC = "zigbee";
    private static final int QOS = 1;
    private static final int MAX_RETRIES = 10;
    private static final long RETRY_DELAY_SECONDS = 3;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Static and never shut down, so it outlives any one service instance. Being single-threaded
     * is what lets the unsynchronised fields below be shared by its tasks.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, TAG);
                    thread.setDaemon(true);
                    return thread;
                }
            });
    /**
     * Added to from any thread by sendMessage and drained only on the worker. onDestroy leaves it
     * as it is, so commands outlive the service instance.
     */
    private static final Queue<String> pending = new ConcurrentLinkedQueue<>();

    // the fields below are used on the worker thread only
    private static String wantedHost;
    private static String wantedTopic = DEFAULT_TOPIC;
    /**
     * Set only after connect() succeeds and cleared first in closeClient, so connectionLost can
     * tell the current client from a stale one by identity.
     */
    private static volatile MqttClient client;
    private static String clientHost;
    private static String clientTopic;
    private static int failures;
    private static boolean retryScheduled;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String host = intent.getStringExtra("host");
            String extraTopic = intent.getStringExtra("topic");
            // A missing or blank topic becomes "zigbee"; any other is trimmed, so " home " becomes
            // "home".
            final String topic = extraTopic == null || extraTopic.trim().isEmpty() ? DEFAULT_TOPIC : extraTopic.trim();
            if (host == null || host.trim().isEmpty()) {
                Logger.e(TAG, "started without a host");
            } else {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        useBroker(host.trim(), topic);
                    }
                });
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // With no wanted host, every later ensureConnected returns false, so queued sends
                // and a waiting retry no longer reconnect.
                wantedHost = null;
                closeClient();
            }
        });
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Queues a command for the gateway's broker; it is published as soon as there is a connection. */
    public static void sendMessage(String message) {
        if (message == null) {
            return;
        }
        pending.add(message);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (ensureConnected()) {
                    publishPending();
                }
            }
        });
    }

    private static void useBroker(String host, String topic) {
        // The same host with a new topic keeps the queue; ensureConnected then reconnects because
        // clientTopic no longer matches.
        if (wantedHost != null && !wantedHost.equals(host) && !pending.isEmpty()) {
            // commands still waiting were meant for the previous gateway
            Logger.e(TAG, "dropping " + pending.size() + " unsent command(s) for " + wantedHost);
            pending.clear();
        }
        wantedHost = host;
        wantedTopic = topic;
        failures = 0;
        if (ensureConnected()) {
            publishPending();
        }
    }

    /** Connects (or reconnects) to the wanted broker; on failure schedules a retry. */
    private static boolean ensureConnected() {
        if (wantedHost == null) {
            return false;
        }
        MqttClient current = client;
        // Reuse needs a connected client for the same host and the same topic; anything else
        // closes the old client and connects afresh.
        if (current != null && current.isConnected()
                && wantedHost.equals(clientHost) && wantedTopic.equals(clientTopic)) {
            return true;
        }
        closeClient();
        final String host = wantedHost;
        final String topic = wantedTopic;
        try {
            final MqttClient newClient = new MqttClient("tcp://" + host + ":" + PORT,
                    MqttClient.generateClientId(), new MemoryPersistence());
            newClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Logger.e(TAG, "connection to " + host + " lost: " + cause);
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A loss reported by a client already replaced or closed is ignored.
                            // Only the current client reconnects, with failures reset to a full
                            // budget.
                            if (client == newClient) {
                                failures = 0;
                                if (ensureConnected()) {
                                    publishPending();
                                }
                            }
                        }
                    });
                }

                @Override
                public void messageArrived(String replyTopic, MqttMessage message) {
                    // Runs on Paho's callback thread, not the worker. The captured host ties each
                    // reply to the gateway this client was opened for.
                    handleReply(host, new String(message.getPayload(), UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // A clean session keeps no subscription from an earlier connection, which is why the
            // reply topic is subscribed after every connect.
            options.setCleanSession(true);
            options.setConnectionTimeout(5);
            options.setKeepAliveInterval(30);
            newClient.connect(options);
            // client is set before subscribe so that, if subscribe throws, closeClient in the
            // catch also disconnects and closes this already connected client.
            client = newClient;
            clientHost = host;
            clientTopic = topic;
            newClient.subscribe(topic + "/reply", QOS);
            failures = 0;
            Logger.d(TAG, "connected to " + host + ", topic " + topic);
            return true;
        } catch (MqttException e) {
            Logger.e(TAG, "cannot connect to " + host + ": " + e);
            closeClient();
            scheduleRetry();
            return false;
        }
    }

    private static void scheduleRetry() {
        failures++;
        // With MAX_RETRIES 10, failures 1 to 9 each schedule a retry three seconds later and the
        // tenth stops, so there are ten attempts in all. After that, each sendMessage makes one
        // attempt with no retry. A failure while a retry is already waiting still counts but
        // schedules nothing.
        if (retryScheduled || failures >= MAX_RETRIES) {
            return;
        }
        retryScheduled = true;
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                retryScheduled = false;
                if (ensureConnected()) {
                    publishPending();
                }
            }
        }, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    private static void publishPending() {
        String message;
        // The command is polled only after its publish succeeds, so one that fails stays at the
        // head and goes first after reconnecting. client is non-null here because callers only get
        // here after ensureConnected returned true.
        while ((message = pending.peek()) != null) {
            try {
                client.publish(clientTopic, message.getBytes(UTF_8), QOS, false);
                pending.poll();
                Logger.d(TAG, "published to " + clientTopic + ": " + message);
            } catch (MqttException e) {
                Logger.e(TAG, "publish failed: " + e);
                closeClient();
                scheduleRetry();
                return;
            }
        }
    }

    private static void closeClient() {
        MqttClient old = client;
        // Cleared before disconnecting, so the state reads as unconnected even if disconnect or
        // close throws.
        client = null;
        clientHost = null;
        clientTopic = null;
        if (old == null) {
            return;
        }
        try {
            if (old.isConnected()) {
                old.disconnectForcibly(1000);
            }
        } catch (MqttException e) {
            Logger.e(TAG, "disconnect: " + e);
        }
        try {
            old.close();
        } catch (MqttException e) {
            Logger.e(TAG, "close: " + e);
        }
    }

    private static void handleReply(String host, String payload) {
        // Tabs and line breaks are removed everywhere, not only at the ends, so a reply split over
        // lines becomes one line. A blank reply is dropped.
        String text = payload.replaceAll("[\\t\\r\\n]", "").trim();
        if (text.isEmpty()) {
            return;
        }
        // nothing thrown here may reach Paho: it would close the connection
        try {
            String zigbeeMac = null;
            GatewayListModel model = GatewayListModel.getInstance();
            synchronized (model) {
                for (Gateway gateway : model.getGatewayList()) {
                    if (host.equals(gateway.getWifiIp())) {
                        zigbeeMac = gateway.getZigbeeMac();
                        break;
                    }
                }
            }
            if (zigbeeMac == null) {
                Logger.e(TAG, "no gateway with Wi-Fi IP " + host + ", reply dropped: " + text);
                return;
            }
            Messenger.dispatchRemoteMessage(text, zigbeeMac);
        } catch (RuntimeException e) {
            Logger.e(TAG, "failed to handle reply from " + host + ": " + e);
        }
    }
}
