/*
 * Keeps one TCP client connection from the app to a home-automation gateway on port 13579, and
 * runs all socket work on a cached thread pool. Construction starts the connect task at once: it
 * tries the Ethernet address, falls back to Wi-Fi, reports the result through the connect
 * listener, then stays on that pool thread running the receive loop. Meanwhile a timer submits a
 * liveness probe every 3 seconds. A failed probe or end of stream sets the shared isServerClosed
 * flag, which makes the receive loop stop, close everything and report a disconnect. Sends and
 * close() are queued onto the same pool, so every call returns before its work is done.
 */
package lantevex.com.szhomeautomation.connection;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.util.Logger;

public class SocketHelper {
    private final String CLASSNAME = "";
    private Gateway gateway;
    private ExecutorService mPool;
    private Socket clientSocket;
    private BufferedReader input;
    private PrintWriter output;
    private Timer timer;
    private Thread receiveMessageThread;

    /**
     * Starts true so nothing counts as live until a connect succeeds. It is set false after
     * connecting and after each successful probe, and set true by a failed probe or end of stream.
     * It is volatile because pool threads write it while the receive loop reads it.
     */
    private volatile boolean isServerClosed;
    /**
     * Counts probes since the last application heartbeat; it is reset to 0 when it reaches 20.
     */
    private int heartbeatCount = 0;
    /**
     * Cleared only by the receive loop's shutdown, which ends that loop for good; nothing here
     * connects again, so a new helper is needed to reconnect.
     */
    private volatile boolean isRunning = true;
    private ConnectStateListener connectStateListener;
    private SendStateListener sendStateListener;
    private DisconnectListener disconnectListener;
    private ReceiveStateListener receiveStateListener;

    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Read timeout in milliseconds; the receive loop also treats 200 ms of silence as the end of a
     * message.
     */
    private static final int SO_TIMEOUT = 200;
    private static final int SEND_BUFFER_SIZE = 2048;
    public static final String TAG = "Messenger";
    /**
     * Both intervals are in milliseconds; their ratio, 60000 / 3000 = 20, is how many probes pass
     * between application heartbeats.
     */
    private static final int CLIENT_HEARTBEAT_INTERVAL = 3000;
    private static final int SERVER_HEARTBEAT_INTERVAL = 60000;
    private static final int SERVER_PORT = 13579;

    /**
     * Returns at once; the connection is made on the pool, so the outcome arrives only through
     * connectStateListener.
     */
    public SocketHelper(Gateway gateway, ConnectStateListener connectStateListener, SendStateListener sendStateListener, DisconnectListener disconnectListener, ReceiveStateListener receiveStateListener) {
        this.isServerClosed = true;
        this.connectStateListener = connectStateListener;
        this.sendStateListener = sendStateListener;
        this.disconnectListener = disconnectListener;
        this.receiveStateListener = receiveStateListener;
        this.gateway = gateway;
        mPool = Executors.newCachedThreadPool();
        mPool.execute(new CreateConnectionRunnable());
    }

    public String getZigbeeMac() {
        return gateway.getZigbeeMac();
    }

    /**
     * Queues the send on the pool, so callers get the outcome through sendStateListener rather
     * than a return value. A missing, unconnected, closed or output-shut socket produces a
     * disconnect callback followed by onSendState(false); otherwise the message is written as one
     * line.
     */
    public void sendMessageToGateway(final String message) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "socket is null -->" + (clientSocket == null));
                if (clientSocket != null) {
                    Log.e(TAG, "socket is connected -->" + clientSocket.isConnected());
                    Log.e(TAG, "socket is closed -->" + clientSocket.isClosed());
                    Log.e(TAG, "socket is output shutdown -->" + clientSocket.isOutputShutdown());
                }
                if (clientSocket == null || !clientSocket.isConnected() || clientSocket.isClosed() || clientSocket.isOutputShutdown()) {
                    disconnectListener.onDisconnected(gateway);
                    sendStateListener.onSendState(false);
                } else {
                    output.println(message);
                    Logger.e(TAG, "output.println(message)");
                    output.flush();
                    Logger.e(TAG, "send message : " + message);
                    // True here means the line was passed to the writer and flushed, not that the
                    // gateway received it.
                    sendStateListener.onSendState(true);
                }
            }
        });
    }

    /**
     * Runs on the pool, so it may finish after the caller moves on. Each step has its own try, so
     * a null field (timer and streams when the connection never succeeded) or a failing close does
     * not skip the later steps. The timer is cancelled first so no further probes are scheduled.
     */
    public void close() {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    timer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    receiveMessageThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    clientSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called once per connection attempt, from the pool thread. On failure connected is false,
     * errStr holds the reason and socketHelper is null; on success errStr is null and socketHelper
     * is this helper.
     */
    public interface ConnectStateListener {
        void onConnectState(boolean connected, Gateway gateway, String errStr, SocketHelper socketHelper);
    }

    public interface SendStateListener {
        void onSendState(boolean state);
    }

    /**
     * Can fire from both a failed send and the receive loop's shutdown, so a listener may see it
     * more than once for one gateway.
     */
    public interface DisconnectListener {
        void onDisconnected(Gateway gateway);
    }
    /**
     * Called on the thread running the receive loop, with each non-blank chunk of text the loop
     * assembles.
     */
    public interface ReceiveStateListener {
        void  onReceived(String message, Gateway gateway);
    }

    /**
     * One liveness check per timer tick. sendUrgentData(0) sends a single TCP urgent byte; if it
     * throws, isServerClosed makes the receive loop shut down on its next pass. A successful probe
     * clears the flag again.
     */
    private class SendHeartbeatRunnable implements Runnable {

        @Override
        public void run() {
            try {
                clientSocket.sendUrgentData(0);
                heartbeatCount++;
                // send an application-level heartbeat every 20 urgent-data probes
                if (heartbeatCount == SERVER_HEARTBEAT_INTERVAL / CLIENT_HEARTBEAT_INTERVAL) {
                    output.println(CommandProducer.heartbeat());
                    output.flush();
                    heartbeatCount = 0;
                }
                Logger.v(TAG, "send heart beat");
                isServerClosed = false;
            } catch (Exception e) {
                isServerClosed = true;
            }
        }
    }

    /**
     * Loops until shutdown, checking the flag and socket state in order on each pass; every failed
     * check except input shutdown calls shutdown(). When all checks pass it collects lines until a
     * read fails, then hands the joined text on.
     */
    private class ReceiveMessageRunnable implements Runnable {
        @Override
        public void run() {
            StringBuilder stringBuilder = new StringBuilder();
            Log.e(TAG, "start receive message");
            while (isRunning) {
                if (!isServerClosed) {
                    if (clientSocket != null) {
                        if (clientSocket.isConnected()) {
                            if (!clientSocket.isClosed()) {
                                if (!clientSocket.isInputShutdown()) {
                                    try {
                                        // Each read attempt starts a fresh message, so text from
                                        // an earlier chunk is never delivered twice.
                                        stringBuilder.delete(0, stringBuilder.length());
                                        while (true) {
                                            // Blocks for at most 200 ms per call; a timeout after
                                            // a quiet spell is the usual way out of this inner
                                            // loop.
                                            String str = input.readLine();
                                            if (str == null) {
                                                // End of stream: the gateway closed its side. What
                                                // was read is handed on below, then the loop shuts
                                                // down.
                                                isServerClosed = true;
                                                throw new IOException("end of stream");
                                            }
                                            // Lines are joined with no separator: "ab" and "cd"
                                            // arriving within 200 ms of each other are delivered
                                            // as "abcd".
                                            stringBuilder.append(str);
                                        }
                                    } catch (Exception exception) {
                                        // read timeout or end of stream ends the current message
                                        String receiveString = stringBuilder.toString().replaceAll("\t", "").replaceAll("\n", "");
                                        // Text that is empty or only whitespace, as on a timeout
                                        // with nothing read, is dropped rather than reported.
                                        if (!receiveString.trim().isEmpty()) {
                                            Log.e(TAG, "Received data : " + receiveString);
                                            receiveStateListener.onReceived(receiveString, gateway);
                                        }
                                    }
                                } else {
                                    // Only logs; the loop keeps polling until another check shuts
                                    // it down.
                                    Log.e(TAG, "Input shutdown");
                                }
                            } else {
                                Log.e(TAG, "Socket closed");
                                shutdown();
                            }
                        } else {
                            Log.e(TAG, "Socket disconnected");
                            shutdown();
                        }
                    } else {
                        Log.e(TAG, "Socket is null");
                        shutdown();
                    }
                } else {
                    shutdown();
                }
            }
        }

        /**
         * Clearing isRunning ends the outer loop after this pass, so shutdown runs once per loop.
         * close() is only queued, so the disconnect callback can arrive before resources are
         * released.
         */
        private void shutdown() {
            isRunning = false;
            close();
            disconnectListener.onDisconnected(gateway);
        }
    }

    /**
     * Chooses addresses, connects, configures the socket, then becomes the receive loop on this
     * same pool thread.
     */
    private class CreateConnectionRunnable implements Runnable {
        @Override
        public void run() {
            boolean hasTwoConnection = false;
            String ethIP = gateway.getEthernetIp();
            String wifiIP = gateway.getWifiIp();
            String firstIP = null;
            String secondIP = null;
            // Ethernet wins whenever it is non-blank. Wi-Fi is used alone only when Ethernet is
            // blank, and as the fallback when both are set. With neither, firstIP stays null and
            // the failure branch below runs.
            if (wifiIP != null && !wifiIP.trim().isEmpty()) {
                firstIP = wifiIP;
            }
            if (ethIP != null && !ethIP.trim().isEmpty()) {
                firstIP = ethIP;
            }
            if (ethIP != null && !ethIP.trim().isEmpty() && wifiIP != null && !wifiIP.trim().isEmpty()) {
                firstIP = ethIP;
                secondIP = wifiIP;
                hasTwoConnection = true;
            }
            if (firstIP != null) {
                try {
                    Logger.e(TAG, "create first connection, ip = " + firstIP);
                    clientSocket = new Socket();
                    InetAddress firstIPAddress = InetAddress.getByName(firstIP);
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(firstIPAddress, SERVER_PORT);
                    clientSocket.connect(inetSocketAddress, CONNECT_TIMEOUT);
                } catch (IOException e) {
                    e.printStackTrace();
                    // With only one address there is no retry; the unconnected socket is then
                    // reported as a failure by the check below.
                    if (hasTwoConnection) {
                        try {
                            clientSocket.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        clientSocket = new Socket();
                        try {
                            Logger.e(TAG, "create second connection, ip = " + secondIP);
                            InetAddress secondIPAddress = InetAddress.getByName(secondIP);
                            InetSocketAddress inetSocketAddress = new InetSocketAddress(secondIPAddress, SERVER_PORT);
                            clientSocket.connect(inetSocketAddress, CONNECT_TIMEOUT);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            // Reports the same failure message whether no address was set or every attempt failed.
            if (clientSocket == null || !clientSocket.isConnected()) {
                connectStateListener.onConnectState(false, gateway, "Failed to create socket.", null);
            } else {
                try {
                    Logger.e(TAG, "ip = " + clientSocket.getInetAddress().toString());
                    Logger.e(TAG, "port = " + clientSocket.getPort());
                    // Keep-alive adds operating-system detection of a dead peer alongside the
                    // timer's probes.
                    clientSocket.setKeepAlive(true);
                    clientSocket.setSoTimeout(SO_TIMEOUT);
                    clientSocket.setSendBufferSize(SEND_BUFFER_SIZE);
                    input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                    // Autoflush is on, so println flushes on its own.
                    output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream())), true);
                    // The listener hears of success before isServerClosed is cleared and before
                    // probes start. The send path checks the socket, not the flag, so sends made
                    // from this callback still go out.
                    connectStateListener.onConnectState(true, gateway, null, SocketHelper.this);
                    isServerClosed = false;
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mPool.execute(new SendHeartbeatRunnable());
                        }
                    };
                    Logger.e(TAG, "schedule sending heartbeat");
                    // The first probe runs after 3 seconds, then one every 3 seconds. Each tick
                    // only submits the probe to the pool, so the timer thread never blocks on the
                    // socket.
                    timer.schedule(timerTask, CLIENT_HEARTBEAT_INTERVAL, CLIENT_HEARTBEAT_INTERVAL);
                    receiveMessageThread = new Thread(new ReceiveMessageRunnable());
                    // run() is called directly rather than start(), so the receive loop executes
                    // on this pool thread and this runnable returns only when the loop ends.
                    receiveMessageThread.run();
                } catch (IOException e) {
                    Logger.e(TAG, e.toString());
                    e.printStackTrace();
                    // Setup failures after a successful connect are reported with the exception
                    // text as errStr.
                    connectStateListener.onConnectState(false, gateway, e.toString(), null);
                }
            }
        }
    }
}
