package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * Stand-in for the ZigBee gateway. The gateway is a device, so this is a plain stand-in: a small
 * working gateway written from the app's own calls, holding its home (devices, groups, scenes,
 * rules) in memory, loaded from a data file (classpath resource, e.g. stubs/data "standin/home.json")
 * and changed only by what it is sent. It advertises no address but its own loopback bind address.
 *
 * Ports (per instance on its bind address unless said otherwise):
 * - UDP 8888, shared by all running instances (one socket on the wildcard address): discovery
 *   request {"code":1,"key":"lantevex_device"}; every running gateway answers from a socket bound to
 *   its own address to sender-ip:9999 with {"code":0,"zigieee":MAC,"ethip":"","wlanip":bindIp}.
 *   The app binds 8888 itself while it waits for a smart-link answer, so 8888 is held only while a
 *   UDP socket on port 9999 exists on this machine (the app waiting for discovery answers, read from
 *   /proc/net/udp{,6}; held always where /proc is missing) and never within 3 s of a smart-link packet.
 * - UDP 60000, shared: smart link. The password is decoded from the payload lengths as UdpBroadcast
 *   encodes it (76 = start of round, 76+b per byte of "\r\r\r"+password+"\n\n\n", 76+len+256 = end);
 *   each decoded round is answered with {"code":1} to sender-ip:8888.
 * - TCP 13579: JSON-RPC. Request {"id":m,"jsonrpc":"2.0","method":"call","params":["","zha",m,{para}]},
 *   reply {"id":m,"jsonrpc":"2.0","result":[status,{data}]} + "\n" (status 0 = OK, 1 = unknown
 *   target, invalid or refused by setRefused). Data: list/device_joined_check/get_node_info {"devices":[flat local
 *   records]}, group_list {"groups":[{"id","name","visible","device":[{"id","ep"}]}]}, scene_list
 *   {"scenes":[{"id","name","gid","icon"}]}, rule_list {"rules":[local rule layout]}, get_whitelist
 *   {"whitelist":[ids]}; rule_create/rule_change reply {"id",..,"result":[status]}. Pushes to every
 *   connected client: get_node_info after a unit changes, cmd_notify
 *   {"id":"cmd_notify","result":[0,{"devices":[{lock event}]}]} after a lock operation,
 *   device_joined_check every second while joining is permitted, and fresh list/group_list/
 *   scene_list/rule_list after changes made over the socket. A line in the MQTT envelope below is
 *   accepted on the socket too (answers go to that client). Client sockets are never closed by the
 *   gateway (endStreamAfter ends their output); urgent bytes and heartbeat lines are harmless.
 * - MQTT 1883 (only after enableMqtt()): a moquette broker. Every publish to a topic not ending in
 *   "/reply" (the app uses "zigbee") is read as {"application","port","destination",
 *   "payload":{"method":N,"para":{..}}}; answers are published to "<that topic>/reply", each one a
 *   JSON-RPC reply text as above: 107/108/109 -> a fresh group_list; 111 -> rule_create [status]
 *   then a fresh rule_list; 112/113/301 -> a fresh rule_list.
 * - HTTP 80 (only after enableHttp()): POST /ubus with the JSON-RPC text; the answer is its reply.
 */
public class StandInGateway {
    public static final int TCP_PORT = 13579;
    public static final int MQTT_PORT = 1883;
    public static final int HTTP_PORT = 80;
    static final int DISCOVERY_PORT = 8888;
    static final int DISCOVERY_REPLY_PORT = 9999;
    static final int SMART_LINK_PORT = 60000;
    private static final String REPLY_SUFFIX = "/reply";
    /** Unit keys a scene records and recalls. */
    private static final List<String> SCENE_KEYS = Arrays.asList("on", "bri", "hue", "sat", "ctp", "pt",
            "workmode", "fanMode", "tgtemp", "powermode", "childlock");

    private final String bindIp;
    private final String zigbeeMac;
    private final String dataResource;
    private boolean mqttEnabled;
    private boolean httpEnabled;

    // The home; guarded by this.
    private final List<JSONObject> units = new ArrayList<>();
    private final List<JSONObject> joinable = new ArrayList<>();
    private final List<JSONObject> groups = new ArrayList<>();
    private final List<JSONObject> scenes = new ArrayList<>();
    private final Map<Integer, JSONArray> sceneStates = new HashMap<>();
    private final List<JSONObject> rules = new ArrayList<>();
    private final Map<String, Set<Object>> learnedCodes = new HashMap<>();
    private final List<JSONObject> received = new ArrayList<>();
    private JSONObject lastWriteatt;
    private long joinUntil;
    private String refused;
    private volatile String smartLinkPassword;
    private volatile String endStreamAfter;
    private volatile boolean splitReplies;

    private volatile boolean running;
    private DatagramSocket udpOut;
    private ServerSocket tcpServer;
    private Thread acceptThread;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService timer;
    private Server broker;
    private HttpServer httpServer;

    public StandInGateway(String bindIp, String zigbeeMac, String dataResource) {
        this.bindIp = bindIp;
        this.zigbeeMac = zigbeeMac;
        this.dataResource = dataResource;
    }

    /** Also run an MQTT broker on bindIp:1883 (call before start). */
    public StandInGateway enableMqtt() {
        mqttEnabled = true;
        return this;
    }

    /** Also serve POST /ubus on bindIp:80 (call before start). */
    public StandInGateway enableHttp() {
        httpEnabled = true;
        return this;
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        try {
            load();
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataResource, e);
        }
        running = true;
        udpOut = new DatagramSocket(new InetSocketAddress(bindIp, 0));
        timer = Executors.newSingleThreadScheduledExecutor(daemon("standin-join-" + bindIp));
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                pushJoinable();
            }
        }, 1, 1, TimeUnit.SECONDS);
        setTcpOpen(true);
        if (mqttEnabled) {
            startBroker();
        }
        if (httpEnabled) {
            httpServer = HttpServer.create(new InetSocketAddress(bindIp, HTTP_PORT), 0);
            httpServer.createContext("/ubus", new UbusHandler());
            httpServer.setExecutor(Executors.newCachedThreadPool(daemon("standin-http-" + bindIp)));
            httpServer.start();
        }
        Udp.add(this);
    }

    public void stop() {
        Server mqtt;
        HttpServer web;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            Udp.remove(this);
            try {
                setTcpOpen(false);
            } catch (IOException e) {
                // closing only
            }
            timer.shutdownNow();
            udpOut.close();
            mqtt = broker;
            web = httpServer;
            broker = null;
            httpServer = null;
        }
        if (mqtt != null) {
            mqtt.stopServer();
        }
        if (web != null) {
            web.stop(0);
        }
    }

    /**
     * Opens or closes the TCP port 13579 while the gateway keeps answering discovery (closing also
     * drops the connected clients).
     */
    public synchronized void setTcpOpen(boolean open) throws IOException {
        if (open && tcpServer == null) {
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(bindIp, TCP_PORT), 50);
            tcpServer = server;
            acceptThread = daemon("standin-tcp-" + bindIp).newThread(new Runnable() {
                @Override
                public void run() {
                    accept(server);
                }
            });
            acceptThread.start();
        } else if (!open && tcpServer != null) {
            closeQuietly(tcpServer);
            tcpServer = null;
            try {
                acceptThread.join(2000);    // the port is free only once the blocked accept has ended
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (Client c : clients) {
                c.close();
            }
        }
    }

    /** Ends its side of a TCP connection (the app reads end of stream) once it has answered this method. */
    public void endStreamAfter(String method) {
        endStreamAfter = method;
    }

    /**
     * Writes each TCP reply as two lines half a second apart (longer than the app's 200 ms read
     * timeout), split after its first comma, as a gateway that prints its JSON over several lines.
     */
    public void splitReplies() {
        splitReplies = true;
    }

    // ---------------------------------------------------------------- getters for tests

    public String getBindIp() {
        return bindIp;
    }

    public String getZigbeeMac() {
        return zigbeeMac;
    }

    /** The last password decoded from smart-link packets, or null. */
    public String getSmartLinkPassword() {
        return smartLinkPassword;
    }

    public int getClientCount() {
        return clients.size();
    }

    /** A copy of the unit record (id with or without 0x), or null. */
    public synchronized JSONObject getUnit(String id, int ep) {
        JSONObject u = unit(id, ep);
        return u == null ? null : copy(u);
    }

    /** One attribute of a unit, or null. */
    public synchronized Object getValue(String id, int ep, String key) {
        JSONObject u = unit(id, ep);
        return u == null ? null : u.opt(key);
    }

    public synchronized JSONArray getDevices() {
        return array(units);
    }

    public synchronized JSONArray getGroups() {
        return array(groups);
    }

    public synchronized JSONArray getScenes() {
        return array(scenes);
    }

    public synchronized JSONArray getRules() {
        return array(rules);
    }

    public synchronized JSONObject getLastWriteatt() {
        return lastWriteatt == null ? null : copy(lastWriteatt);
    }

    /** From now on answers the JSON-RPC method (e.g. "permit_join") with status 1 only; null: none. */
    public synchronized void setRefused(String method) {
        refused = method;
    }

    public synchronized boolean isJoinPermitted() {
        return System.currentTimeMillis() < joinUntil;
    }

    /**
     * The para objects received for a JSON-RPC method (e.g. "group_set") or an MQTT method number
     * (e.g. "111"), oldest first.
     */
    public synchronized List<JSONObject> getReceived(String method) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : received) {
            if (method.equals(r.optString("method"))) {
                list.add(copy(r.optJSONObject("para")));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- data file

    private void load() throws IOException, JSONException {
        JSONObject data = new JSONObject(readData(dataResource));
        units.clear();
        joinable.clear();
        groups.clear();
        scenes.clear();
        sceneStates.clear();
        rules.clear();
        learnedCodes.clear();
        received.clear();
        lastWriteatt = null;
        joinUntil = 0;
        addAll(units, data.optJSONArray("devices"));
        addAll(joinable, data.optJSONArray("joinable"));
        addAll(groups, data.optJSONArray("groups"));
        addAll(rules, data.optJSONArray("rules"));
        JSONArray sc = data.optJSONArray("scenes");
        for (int i = 0; sc != null && i < sc.length(); i++) {
            JSONObject s = sc.getJSONObject(i);
            JSONArray state = (JSONArray) s.remove("state");
            scenes.add(s);
            sceneStates.put(s.getInt("id"), state != null ? state : snapshot(s.getInt("gid")));
        }
    }

    private static String readData(String resource) throws IOException {
        InputStream in = StandInGateway.class.getClassLoader().getResourceAsStream(resource);
        if (in == null && new File(resource).isFile()) {
            in = new FileInputStream(resource);
        }
        if (in == null) {
            throw new IOException("data file not found: " + resource);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- commands

    /** Replies go back to the sender; pushes go to every TCP client. */
    private static final class Out {
        final List<String> replies = new ArrayList<>();
        final List<String> pushes = new ArrayList<>();
    }

    /** Handles one request text (JSON-RPC or the MQTT envelope); a text that is no JSON is ignored. */
    synchronized Out process(String text) {
        Out out = new Out();
        int start = text.indexOf('{');
        if (start < 0) {
            return out;
        }
        try {
            Object value = new JSONTokener(text.substring(start)).nextValue();
            if (!(value instanceof JSONObject)) {
                return out;
            }
            JSONObject req = (JSONObject) value;
            JSONObject payload = req.optJSONObject("payload");
            if (payload != null) {
                JSONObject para = payload.optJSONObject("para");
                mqtt(payload.getInt("method"), para != null ? para : new JSONObject(), out);
            } else {
                JSONArray params = req.optJSONArray("params");
                String method = params != null && params.length() > 2 ? params.getString(2) : req.getString("id");
                JSONObject para = params != null ? params.optJSONObject(3) : null;
                rpc(req.optString("id", method), method, para != null ? para : new JSONObject(), out);
            }
        } catch (JSONException e) {
            System.err.println("standin " + bindIp + ": bad request " + text + ": " + e);
        }
        return out;
    }

    private void rpc(String id, String method, JSONObject p, Out out) throws JSONException {
        record(method, p);
        if (method.equals(refused)) {
            out.replies.add(reply(id, 1, new JSONObject()));
            return;
        }
        switch (method) {
            case "list":
                out.replies.add(reply(id, 0, devices(units)));
                break;
            case "set": {
                JSONObject u = unit(p.optString("id", null), p.optInt("ep", -1));
                if (u == null) {
                    out.replies.add(reply(id, 1, new JSONObject()));
                    break;
                }
                JSONObject event = null;
                for (String key : keys(p)) {
                    if (!Arrays.asList("id", "ep", "pid", "did").contains(key)) {
                        JSONObject e = apply(u, key, p.get(key));
                        event = e != null ? e : event;
                    }
                }
                out.replies.add(reply(id, 0, new JSONObject()));
                out.pushes.add(nodeInfo(u.getString("id")));
                if (event != null) {
                    out.pushes.add(reply("cmd_notify", 0, devices(Collections.singletonList(event))));
                }
                break;
            }
            case "leave_req": {
                String leaving = p.optString("id", "");
                boolean found = false;
                for (Iterator<JSONObject> it = units.iterator(); it.hasNext(); ) {
                    if (sameId(it.next().getString("id"), leaving)) {
                        it.remove();
                        found = true;
                    }
                }
                for (JSONObject g : groups) {
                    g.put("device", withoutId(g.getJSONArray("device"), leaving));
                }
                out.replies.add(reply(id, found ? 0 : 1, new JSONObject()));
                out.pushes.add(reply("list", 0, devices(units)));
                break;
            }
            case "get_whitelist": {
                Set<String> ids = new LinkedHashSet<>();
                for (JSONObject u : units) {
                    ids.add(u.getString("id"));
                }
                JSONObject data = new JSONObject();
                data.put("whitelist", new JSONArray(ids));
                out.replies.add(reply(id, 0, data));
                break;
            }
            case "permit_join":
                joinUntil = System.currentTimeMillis() + 1000L * p.optInt("time", 0);
                out.replies.add(reply(id, 0, new JSONObject()));
                break;
            case "disable_whitelist":
            case "time_set":
            case "heartbeat":
                out.replies.add(reply(id, 0, new JSONObject()));
                break;
            case "device_joined_check": {
                JSONArray checks = p.optJSONArray("check_list");
                if (checks == null) {
                    out.replies.add(reply(id, 0, devices(isJoinPermitted() ? joinable : new ArrayList<JSONObject>())));
                    break;
                }
                List<JSONObject> admitted = new ArrayList<>();
                for (int i = 0; i < checks.length(); i++) {
                    String checked = checks.getJSONObject(i).optString("id");
                    for (Iterator<JSONObject> it = joinable.iterator(); it.hasNext(); ) {
                        JSONObject j = it.next();
                        if (sameId(j.getString("id"), checked)) {
                            it.remove();
                            j.put("ol", true);
                            units.add(j);
                            admitted.add(j);
                        }
                    }
                }
                out.replies.add(reply(id, 0, devices(admitted)));
                out.pushes.add(reply("list", 0, devices(units)));
                break;
            }
            case "readatt": {
                JSONObject u = unit(p.optString("id", null), p.optInt("ep", -1));
                out.replies.add(reply(id, u == null ? 1 : 0,
                        devices(u == null ? new ArrayList<JSONObject>() : Collections.singletonList(u))));
                break;
            }
            case "writeatt":
                lastWriteatt = copy(p);
                out.replies.add(reply(id, unit(p.optString("id", null), p.optInt("ep", -1)) == null ? 1 : 0, new JSONObject()));
                break;
            case "group_list":
                out.replies.add(groupList(id));
                break;
            case "group_create":
            case "group_change": {
                JSONObject g = "group_create".equals(method) ? createGroup(p) : changeGroup(p.optInt("id", -1), p);
                out.replies.add(reply(id, g == null ? 1 : 0, new JSONObject().put("group", g)));
                out.pushes.add(groupList("group_list"));
                break;
            }
            case "group_set": {
                JSONObject g = find(groups, "id", p.optInt("id", -1));
                if (g != null) {
                    JSONObject attrs = copy(p);
                    attrs.remove("id");
                    setGroup(g, attrs, out);
                }
                out.replies.add(reply(id, g == null ? 1 : 0, new JSONObject()));
                break;
            }
            case "group_del": {
                boolean found = groups.remove(find(groups, "id", p.optInt("id", -1)));
                out.replies.add(reply(id, found ? 0 : 1, new JSONObject()));
                out.pushes.add(groupList("group_list"));
                break;
            }
            case "scene_list":
                out.replies.add(sceneList(id));
                break;
            case "scene_create": {
                JSONObject s = null;
                if (find(groups, "id", p.optInt("gid", -1)) != null) {
                    s = new JSONObject();
                    s.put("id", nextId(scenes, "id"));
                    s.put("name", p.optString("name", ""));
                    s.put("gid", p.getInt("gid"));
                    s.put("icon", p.optInt("icon", 1));
                    scenes.add(s);
                    sceneStates.put(s.getInt("id"), snapshot(s.getInt("gid")));
                }
                out.replies.add(reply(id, s == null ? 1 : 0, new JSONObject().put("scene", s)));
                out.pushes.add(sceneList("scene_list"));
                break;
            }
            case "scene_set": {
                JSONObject s = find(scenes, "id", p.optInt("id", -1));
                if (s != null) {
                    s.put("name", p.optString("name", s.getString("name")));
                    s.put("icon", p.optInt("icon", s.optInt("icon", 1)));
                    int gid = p.optInt("gid", s.getInt("gid"));
                    if (gid != s.getInt("gid") && find(groups, "id", gid) != null) {
                        s.put("gid", gid);
                        sceneStates.put(s.getInt("id"), snapshot(gid));
                    }
                }
                out.replies.add(reply(id, s == null ? 1 : 0, new JSONObject().put("scene", s)));
                out.pushes.add(sceneList("scene_list"));
                break;
            }
            case "scene_store": {
                JSONObject s = find(scenes, "id", p.optInt("id", -1));
                if (s != null) {
                    sceneStates.put(s.getInt("id"), snapshot(s.getInt("gid")));
                }
                out.replies.add(reply(id, s == null ? 1 : 0, new JSONObject()));
                break;
            }
            case "scene_recall": {
                JSONArray state = sceneStates.get(p.optInt("id", -1));
                Set<String> changed = new LinkedHashSet<>();
                for (int i = 0; state != null && i < state.length(); i++) {
                    JSONObject st = state.getJSONObject(i);
                    JSONObject u = unit(st.getString("id"), st.getInt("ep"));
                    if (u != null) {
                        for (String key : keys(st)) {
                            if (SCENE_KEYS.contains(key)) {
                                apply(u, key, st.get(key));
                            }
                        }
                        changed.add(u.getString("id"));
                    }
                }
                for (String node : changed) {
                    out.pushes.add(nodeInfo(node));
                }
                out.replies.add(reply(id, state == null ? 1 : 0, new JSONObject()));
                break;
            }
            case "scene_del": {
                JSONObject s = find(scenes, "id", p.optInt("id", -1));
                scenes.remove(s);
                if (s != null) {
                    sceneStates.remove(s.getInt("id"));
                }
                out.replies.add(reply(id, s == null ? 1 : 0, new JSONObject()));
                out.pushes.add(sceneList("scene_list"));
                break;
            }
            case "rule_list":
                out.replies.add(ruleList(id));
                break;
            case "rule_create":
                out.replies.add(reply(id, createRule(p) == null ? 1 : 0, null));
                out.pushes.add(ruleList("rule_list"));
                break;
            case "rule_change": {
                JSONObject old = find(rules, "rid", p.optInt("rid", -1));
                JSONObject r = old == null ? null : normalizeRule(p, old.getInt("rid"));
                if (r != null) {
                    rules.set(rules.indexOf(old), r);
                }
                out.replies.add(reply(id, r == null ? 1 : 0, null));
                out.pushes.add(ruleList("rule_list"));
                break;
            }
            case "rule_enable":
            case "rule_del": {
                boolean found = "rule_del".equals(method) ? deleteRule(p.optInt("id", -1))
                        : enableRule(p.optInt("id", -1), p.optInt("state", 1));
                out.replies.add(reply(id, found ? 0 : 1, new JSONObject()));
                out.pushes.add(ruleList("rule_list"));
                break;
            }
            default:
                out.replies.add(reply(id, 1, new JSONObject()));
        }
    }

    private void mqtt(int method, JSONObject p, Out out) throws JSONException {
        record(String.valueOf(method), p);
        switch (method) {
            case 107:
                if (p.has("gid")) {
                    changeGroup(p.getInt("gid"), p);
                } else {
                    createGroup(p);
                }
                out.replies.add(groupList("group_list"));
                break;
            case 108: {
                JSONObject g = find(groups, "id", p.optInt("gid", -1));
                if (g != null) {
                    setGroup(g, new JSONObject().put("on", p.getBoolean("on")), out);
                }
                out.replies.add(groupList("group_list"));
                break;
            }
            case 109:
                groups.remove(find(groups, "id", p.optInt("gid", -1)));
                out.replies.add(groupList("group_list"));
                break;
            case 111:
                out.replies.add(reply("rule_create", createRule(p) == null ? 1 : 0, null));
                out.replies.add(ruleList("rule_list"));
                break;
            case 112:
                enableRule(p.optInt("rid", -1), p.optInt("state", 1));
                out.replies.add(ruleList("rule_list"));
                break;
            case 113:
                deleteRule(p.optInt("rid", -1));
                out.replies.add(ruleList("rule_list"));
                break;
            case 301:
                out.replies.add(ruleList("rule_list"));
                break;
            default:
                break;
        }
    }

    /**
     * Applies one attribute to a unit as the device would; returns the lock event to notify, or
     * null.
     */
    private JSONObject apply(JSONObject u, String key, Object value) throws JSONException {
        switch (key) {
            case "lock": {
                int op = asInt(value);
                boolean locked = op == 0 || (op == 2 && u.optInt("dsta", 0) == 2);
                u.put("on", locked);
                u.put("dsta", locked ? 0 : 2);
                u.put("clst", 257);
                u.put("cmdid", 32);              // operation event
                u.put("opecd", locked ? 1 : 2);  // 1 lock, 2 unlock
                u.put("opesc", 1);               // remote (RF) user
                u.put("zgblt", System.currentTimeMillis() / 1000 - 946684800L); // ZigBee time: since 2000
                JSONObject e = new JSONObject();
                for (String k : Arrays.asList("id", "ep", "clst", "cmdid", "opecd", "opesc", "dsta", "zgblt")) {
                    e.put(k, u.get(k));
                }
                for (String k : Arrays.asList("uid", "pin", "usta", "utp")) {
                    e.put(k, u.optInt(k, 0));
                }
                return e;
            }
            case "ctrl": {
                int c = asInt(value);      // 1 up/open, 0 down/close, 2 stop
                u.put("ctrl", c);
                if (c == 0 || c == 1) {
                    u.put("pt", c == 1 ? 100 : 0);
                }
                break;
            }
            case "fan":
                u.put("fan", value);
                u.put("fanMode", code(value, "AUTO", "MUTE", "LOW", "MIDDLE", "HIGH", "CLOSE"));
                break;
            case "fanMode":
                u.put(key, code(value, "AUTO", "MUTE", "LOW", "MIDDLE", "HIGH", "CLOSE"));
                break;
            case "workmode":
                u.put(key, code(value, "AUTO", "COLD", "HOT", "WIND", "DHDY", "CLOSE"));
                break;
            case "powermode":
                u.put(key, code(value, "NORMAL", "SAVE"));
                break;
            case "amount": {             // set-point step in 0.1 degrees
                double t = Double.parseDouble(u.optString("tgtemp", "0").isEmpty() ? "0" : u.optString("tgtemp", "0"));
                t += asInt(value) / 10.0;
                u.put("tgtemp", t == Math.rint(t) ? String.valueOf((long) t) : String.format(Locale.US, "%.1f", t));
                u.put("amount", value);
                break;
            }
            case "inle": {               // learn an infrared code: the number of stored codes grows
                String k = u.getString("id") + "/" + u.getInt("ep");
                if (!learnedCodes.containsKey(k)) {
                    learnedCodes.put(k, new HashSet<Object>());
                }
                learnedCodes.get(k).add(value);
                u.put("inle", value);
                u.put("cmdnum", learnedCodes.get(k).size());
                break;
            }
            default:
                u.put(key, value);
        }
        return null;
    }

    /** A mode the app sends by its enum name rather than its number becomes the record's numeric code. */
    private static Object code(Object value, String... names) {
        if (value instanceof String) {
            int i = Arrays.asList(names).indexOf(((String) value).toUpperCase(Locale.US));
            if (i >= 0) {
                return i;
            }
        }
        return value;
    }

    // ---------------------------------------------------------------- groups, scenes, rules

    private JSONObject createGroup(JSONObject p) throws JSONException {
        JSONObject g = new JSONObject();
        g.put("id", nextId(groups, "id"));
        g.put("name", p.optString("name", ""));
        g.put("visible", p.optBoolean("visible", true));
        g.put("device", members(p.optJSONArray("device")));
        groups.add(g);
        return g;
    }

    private JSONObject changeGroup(int gid, JSONObject p) throws JSONException {
        JSONObject g = find(groups, "id", gid);
        if (g != null) {
            if (p.has("name")) {
                g.put("name", p.getString("name"));
            }
            if (p.has("visible")) {
                g.put("visible", p.getBoolean("visible"));
            }
            if (p.has("device")) {
                g.put("device", members(p.getJSONArray("device")));
            }
        }
        return g;
    }

    private void setGroup(JSONObject g, JSONObject attrs, Out out) throws JSONException {
        Set<String> changed = new LinkedHashSet<>();
        JSONArray members = g.getJSONArray("device");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            JSONObject u = unit(m.getString("id"), m.getInt("ep"));
            if (u != null) {
                for (String key : keys(attrs)) {
                    apply(u, key, attrs.get(key));
                }
                changed.add(u.getString("id"));
            }
        }
        for (String node : changed) {
            out.pushes.add(nodeInfo(node));
        }
    }

    private static JSONArray members(JSONArray devices) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            list.put(new JSONObject().put("id", bare(d.getString("id"))).put("ep", d.getInt("ep")));
        }
        return list;
    }

    private static JSONArray withoutId(JSONArray devices, String id) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            if (!sameId(devices.getJSONObject(i).getString("id"), id)) {
                list.put(devices.getJSONObject(i));
            }
        }
        return list;
    }

    /** The current scene-relevant state of a group's member units. */
    private JSONArray snapshot(int gid) throws JSONException {
        JSONArray state = new JSONArray();
        JSONObject g = find(groups, "id", gid);
        JSONArray members = g == null ? new JSONArray() : g.getJSONArray("device");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            JSONObject u = unit(m.getString("id"), m.getInt("ep"));
            if (u != null) {
                JSONObject st = new JSONObject().put("id", u.getString("id")).put("ep", u.getInt("ep"));
                for (String key : SCENE_KEYS) {
                    if (u.has(key)) {
                        st.put(key, u.get(key));
                    }
                }
                state.put(st);
            }
        }
        return state;
    }

    private JSONObject createRule(JSONObject body) throws JSONException {
        JSONObject r = normalizeRule(body, nextId(rules, "rid"));
        if (r != null) {
            rules.add(r);
        }
        return r;
    }

    /**
     * A rule as stored: code/serial dropped, the given rid, ct filled when absent, conditions of type
     * 1 (timer, the last one kept) or 2 (attribute), idx 1..n. Null when the rule has no condition,
     * no action or a condition of another type.
     */
    private static JSONObject normalizeRule(JSONObject body, int rid) throws JSONException {
        JSONObject r = copy(body);
        r.remove("code");
        r.remove("serial");
        JSONArray cond = r.optJSONArray("cond");
        JSONArray act = r.optJSONArray("act");
        if (cond == null || cond.length() == 0 || act == null || act.length() == 0) {
            return null;
        }
        int lastTimer = -1;
        for (int i = 0; i < cond.length(); i++) {
            int type = cond.getJSONObject(i).optInt("type", 0);
            if (type != 1 && type != 2) {
                return null;
            }
            lastTimer = type == 1 ? i : lastTimer;
        }
        JSONArray conds = new JSONArray();
        for (int i = 0; i < cond.length(); i++) {
            JSONObject c = cond.getJSONObject(i);
            if (c.getInt("type") == 2 || i == lastTimer) {
                conds.put(c.put("idx", conds.length() + 1));
            }
        }
        for (int i = 0; i < act.length(); i++) {
            act.getJSONObject(i).put("idx", i + 1);
        }
        r.put("cond", conds);
        r.put("rid", rid);
        r.put("name", r.optString("name", ""));
        r.put("state", r.optInt("state", 1));
        r.put("exp", r.optString("exp", ""));
        r.put("trig", r.optInt("trig", 0));
        if (r.optString("ct", "").isEmpty()) {
            r.put("ct", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        }
        return r;
    }

    private boolean enableRule(int rid, int state) throws JSONException {
        JSONObject r = find(rules, "rid", rid);
        if (r != null) {
            r.put("state", state);
        }
        return r != null;
    }

    private boolean deleteRule(int rid) {
        return rules.remove(find(rules, "rid", rid));
    }

    // ---------------------------------------------------------------- replies

    private static String reply(String id, int status, JSONObject data) throws JSONException {
        JSONArray result = new JSONArray().put(status);
        if (data != null) {
            result.put(data);
        }
        return new JSONObject().put("id", id).put("jsonrpc", "2.0").put("result", result).toString();
    }

    private static JSONObject devices(List<JSONObject> records) throws JSONException {
        return new JSONObject().put("devices", array(records));
    }

    private String nodeInfo(String id) throws JSONException {
        List<JSONObject> node = new ArrayList<>();
        for (JSONObject u : units) {
            if (sameId(u.getString("id"), id)) {
                node.add(u);
            }
        }
        return reply("get_node_info", 0, devices(node));
    }

    private String groupList(String id) throws JSONException {
        return reply(id, 0, new JSONObject().put("groups", array(groups)));
    }

    private String sceneList(String id) throws JSONException {
        return reply(id, 0, new JSONObject().put("scenes", array(scenes)));
    }

    private String ruleList(String id) throws JSONException {
        return reply(id, 0, new JSONObject().put("rules", array(rules)));
    }

    private void pushJoinable() {
        String text = null;
        synchronized (this) {
            if (isJoinPermitted() && !joinable.isEmpty()) {
                try {
                    text = reply("device_joined_check", 0, devices(joinable));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (text != null) {
            pushAll(Arrays.asList(text));
        }
    }

    private void pushAll(List<String> texts) {
        for (String t : texts) {
            for (Client c : clients) {
                c.send(t);
            }
        }
    }

    // ---------------------------------------------------------------- small helpers

    private void record(String method, JSONObject para) throws JSONException {
        received.add(new JSONObject().put("method", method).put("para", copy(para)));
    }

    private JSONObject unit(String id, int ep) {
        if (id == null) {
            return null;
        }
        for (JSONObject u : units) {
            if (sameId(u.optString("id"), id) && (ep < 0 || u.optInt("ep") == ep)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String key, int value) {
        for (JSONObject o : list) {
            if (o.optInt(key, Integer.MIN_VALUE) == value) {
                return o;
            }
        }
        return null;
    }

    private static int nextId(List<JSONObject> list, String key) {
        int max = 0;
        for (JSONObject o : list) {
            max = Math.max(max, o.optInt(key, 0));
        }
        return max + 1;
    }

    private static String bare(String id) {
        return id.startsWith("0x") || id.startsWith("0X") ? id.substring(2) : id;
    }

    private static boolean sameId(String a, String b) {
        return bare(a).equalsIgnoreCase(bare(b));
    }

    private static int asInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }

    private static List<String> keys(JSONObject o) {
        List<String> list = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray array(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            a.put(copy(o));
        }
        return a;
    }

    private static void addAll(List<JSONObject> list, JSONArray a) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    // ---------------------------------------------------------------- TCP 13579

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Client c = new Client(server.accept());
                clients.add(c);
                daemon("standin-client-" + bindIp).newThread(new Runnable() {
                    @Override
                    public void run() {
                        c.serve();
                    }
                }).start();
            } catch (IOException e) {
                return;     // closed
            }
        }
    }

    private final class Client {
        private final Socket socket;
        private final OutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true);
            socket.setOOBInline(false);     // the app's 3-second urgent byte stays out of the stream
            this.out = socket.getOutputStream();
        }

        void serve() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    Out o = process(line);
                    for (String r : o.replies) {
                        send(r);
                    }
                    pushAll(o.pushes);
                    if (endStreamAfter != null && line.contains("\"" + endStreamAfter + "\"")) {
                        socket.shutdownOutput();
                    }
                }
            } catch (IOException e) {
                // the app went away
            } finally {
                close();
            }
        }

        synchronized void send(String text) {
            try {
                int cut = splitReplies ? text.indexOf(',') + 1 : 0;
                if (cut > 0) {
                    out.write((text.substring(0, cut) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Udp.sleep(500);
                }
                out.write((text.substring(cut) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            closeQuietly(socket);
        }
    }

    // ---------------------------------------------------------------- MQTT and HTTP

    private void startBroker() throws IOException {
        Properties props = new Properties();
        props.setProperty("host", bindIp);
        props.setProperty("port", String.valueOf(MQTT_PORT));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("netty.epoll", "false");
        final Server server = new Server();
        server.startServer(new MemoryConfig(props), Arrays.asList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "standin-" + bindIp;
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    String topic = msg.getTopicName();
                    if (!topic.endsWith(REPLY_SUFFIX)) {
                        Out o = process(msg.getPayload().toString(StandardCharsets.UTF_8));
                        for (String r : o.replies) {
                            publish(server, topic + REPLY_SUFFIX, r);
                        }
                        pushAll(o.pushes);
                    }
                } finally {
                    super.onPublish(msg);    // releases the payload
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                System.err.println("standin " + bindIp + ": broker error " + error);
            }
        }));
        broker = server;
    }

    private void publish(Server server, String topic, String text) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_MOST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8))
                .build(), "standin-" + bindIp);
    }

    private final class UbusHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                Out o = process(new String(body.toByteArray(), StandardCharsets.UTF_8));
                pushAll(o.pushes);
                byte[] answer = (o.replies.isEmpty() ? "" : o.replies.get(0)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } finally {
                exchange.close();
            }
        }
    }

    // ---------------------------------------------------------------- UDP: discovery and smart link

    /** The UDP ports are machine-wide, so one pair of sockets serves every running gateway. */
    private static final class Udp {
        private static final List<StandInGateway> RUNNING = new CopyOnWriteArrayList<>();
        private static final long QUIET_MS = 3000;
        private static volatile long quietUntil;
        private static int generation;
        private static DatagramSocket smartLinkSocket;

        static synchronized void add(StandInGateway gw) {
            RUNNING.add(gw);
            if (RUNNING.size() > 1) {
                return;
            }
            final int gen = ++generation;
            try {
                final DatagramSocket s = new DatagramSocket(null);
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(SMART_LINK_PORT));
                smartLinkSocket = s;
                daemon("standin-smartlink").newThread(new Runnable() {
                    @Override
                    public void run() {
                        smartLink(s);
                    }
                }).start();
            } catch (IOException e) {
                System.err.println("standin: no smart link, UDP " + SMART_LINK_PORT + " is taken: " + e);
            }
            daemon("standin-discovery").newThread(new Runnable() {
                @Override
                public void run() {
                    discovery(gen);
                }
            }).start();
        }

        static synchronized void remove(StandInGateway gw) {
            RUNNING.remove(gw);
            if (RUNNING.isEmpty()) {
                generation++;
                closeQuietly(smartLinkSocket);
                smartLinkSocket = null;
            }
        }

        private static synchronized boolean current(int gen) {
            return gen == generation;
        }

        /** Holds 8888 only while the app waits for discovery answers on 9999, never during smart link. */
        private static void discovery(int gen) {
            DatagramSocket socket = null;
            byte[] buf = new byte[1024];
            while (current(gen)) {
                boolean wanted = System.currentTimeMillis() >= quietUntil && appWaitsOn(DISCOVERY_REPLY_PORT);
                if (wanted && socket == null) {
                    try {
                        DatagramSocket s = new DatagramSocket(null);
                        s.setReuseAddress(true);
                        s.bind(new InetSocketAddress(DISCOVERY_PORT));
                        s.setSoTimeout(100);
                        socket = s;
                    } catch (IOException e) {
                        // the app holds 8888 (smart link): try again later
                    }
                } else if (!wanted && socket != null) {
                    socket.close();
                    socket = null;
                }
                if (socket == null) {
                    sleep(100);
                    continue;
                }
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    answerDiscovery(packet);
                } catch (SocketTimeoutException e) {
                    // check the gate again
                } catch (IOException e) {
                    socket.close();
                    socket = null;
                }
            }
            closeQuietly(socket);
        }

        private static void answerDiscovery(DatagramPacket packet) {
            try {
                JSONObject req = new JSONObject(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
                if (req.optInt("code", -1) != 1 || !"lantevex_device".equals(req.optString("key"))) {
                    return;
                }
                for (StandInGateway gw : RUNNING) {
                    JSONObject answer = new JSONObject().put("code", 0).put("zigieee", gw.zigbeeMac)
                            .put("ethip", "").put("wlanip", gw.bindIp);
                    gw.sendUdp(answer.toString(), new InetSocketAddress(packet.getAddress(), DISCOVERY_REPLY_PORT));
                }
            } catch (JSONException e) {
                // not a discovery request
            }
        }

        private static void smartLink(DatagramSocket socket) {
            Map<SocketAddress, List<Integer>> rounds = new HashMap<>();
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                quietUntil = System.currentTimeMillis() + QUIET_MS;
                int value = packet.getLength() - 76;
                SocketAddress from = packet.getSocketAddress();
                List<Integer> round = rounds.get(from);
                if (value == 0) {
                    rounds.put(from, new ArrayList<Integer>());    // start of a round
                } else if (value >= 256 && round != null) {
                    rounds.remove(from);
                    String password = decode(round, value - 256);
                    if (password != null && !RUNNING.isEmpty()) {
                        for (StandInGateway gw : RUNNING) {
                            gw.smartLinkPassword = password;
                        }
                        RUNNING.get(0).sendUdp("{\"code\":1}", new InetSocketAddress(packet.getAddress(), DISCOVERY_PORT));
                    }
                } else if (round != null) {
                    round.add(value & 0xFF);
                }
            }
        }

        /** "\r\r\r" + password + "\n\n\n" with the length the end packets carry, else null. */
        private static String decode(List<Integer> round, int length) {
            int n = round.size();
            if (n != length + 6) {
                return null;
            }
            for (int i = 0; i < 3; i++) {
                if (round.get(i) != '\r' || round.get(n - 1 - i) != '\n') {
                    return null;
                }
            }
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = (byte) (int) round.get(3 + i);
            }
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }

        /** Whether a UDP socket on this machine is bound to the port; true where /proc is missing. */
        private static boolean appWaitsOn(int port) {
            String suffix = String.format(":%04X", port);
            boolean readable = false;
            for (String table : new String[]{"/proc/net/udp", "/proc/net/udp6"}) {
                try {
                    for (String line : Files.readAllLines(Paths.get(table))) {
                        String[] cols = line.trim().split("\\s+");
                        if (cols.length > 1 && cols[1].endsWith(suffix)) {
                            return true;
                        }
                    }
                    readable = true;
                } catch (IOException e) {
                    // table missing
                }
            }
            return !readable;
        }

        private static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void sendUdp(String text, InetSocketAddress to) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            udpOut.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            System.err.println("standin " + bindIp + ": udp send to " + to + " failed: " + e);
        }
    }

    // ---------------------------------------------------------------- standalone

    /**
     * Starts one gateway: [bindIp (127.0.0.1)] [zigbeeMac (00124B000E1A2B3C)]
     * [data resource or file (standin/home.json)] [--mqtt] [--http]; runs until killed.
     */
    public static void main(String[] args) throws Exception {
        List<String> plain = new ArrayList<>();
        boolean mqtt = false;
        boolean http = false;
        for (String a : args) {
            if ("--mqtt".equals(a)) {
                mqtt = true;
            } else if ("--http".equals(a)) {
                http = true;
            } else {
                plain.add(a);
            }
        }
        final StandInGateway gw = new StandInGateway(plain.size() > 0 ? plain.get(0) : "127.0.0.1",
                plain.size() > 1 ? plain.get(1) : "00124B000E1A2B3C",
                plain.size() > 2 ? plain.get(2) : "standin/home.json");
        if (mqtt) {
            gw.enableMqtt();
        }
        if (http) {
            gw.enableHttp();
        }
        gw.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                gw.stop();
            }
        }));
        System.out.println("stand-in gateway " + gw.getZigbeeMac() + " on " + gw.getBindIp()
                + " (tcp " + TCP_PORT + (mqtt ? ", mqtt " + MQTT_PORT : "") + (http ? ", http " + HTTP_PORT : "") + ")");
        Thread.currentThread().join();
    }
}
