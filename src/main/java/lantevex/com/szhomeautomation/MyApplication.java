package lantevex.com.szhomeautomation;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.litepal.LitePal;

import lantevex.com.szhomeautomation.model.User;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application object: holds the shared Volley queue, thread pool and preferences, and the
 * server / broadcast address settings that the network code reads.
 */
public class MyApplication extends Application {
    /** Debug flag: DevControlItem shows a device's raw values when set. */
    public static boolean isShowJson = false;
    /** Build-variant flag: the plug views show their calibration inputs when set. */
    public static boolean isXiMeng = false;

    public static final String KEY_SERVER_ADDRESS = "server_address";
    public static final String KEY_BROADCAST_ADDRESS = "broadcast_address";
    public static final String DEFAULT_SERVER_ADDRESS = "203.0.113.10";
    public static final String DEFAULT_BROADCAST_ADDRESS = "255.255.255.255";
    /** Every cloud and version URL in the code starts with this; the host is taken from the setting. */
    private static final String FIXED_SERVER_PREFIX = "http://" + DEFAULT_SERVER_ADDRESS + ":";

    private static MyApplication instance;
    private static RequestQueue httpQueue;
    private static ExecutorService cachedPool;
    private static DeviceNameUtil deviceNameUtil;
    /** Forgets the saved credentials on logout, so the next start does not log in by itself. */
    private static final Observer FORGET_CREDENTIALS_ON_LOGOUT = new Observer() {
        @Override
        public void update(Observable observable, Object isLogin) {
            if (Boolean.FALSE.equals(isLogin) && instance != null) {
                getDefaultPreference().edit().remove("username").remove("password").apply();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (MyApplication.class) {
            instance = this;
            // objects bound to an earlier Application instance (e.g. a previous test) are dropped
            if (httpQueue != null) {
                httpQueue.stop();
                httpQueue = null;
            }
            deviceNameUtil = null;
        }
        LitePal.initialize(this);
        User.getInstance().addObserver(FORGET_CREDENTIALS_ON_LOGOUT);
    }

    public static Context getContext() {
        return instance;
    }

    public static synchronized RequestQueue getHttpQueue() {
        if (httpQueue == null) {
            httpQueue = Volley.newRequestQueue(instance, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    if (originalUrl != null && originalUrl.startsWith(FIXED_SERVER_PREFIX)) {
                        return "http://" + getServerAddress() + ":"
                                + originalUrl.substring(FIXED_SERVER_PREFIX.length());
                    }
                    return originalUrl;
                }
            }));
        }
        return httpQueue;
    }

    public static SharedPreferences getDefaultPreference() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static synchronized ExecutorService getCachedPool() {
        if (cachedPool == null) {
            cachedPool = Executors.newCachedThreadPool();
        }
        return cachedPool;
    }

    public static synchronized DeviceNameUtil getDeviceNameUtil() {
        if (deviceNameUtil == null) {
            deviceNameUtil = new DeviceNameUtil(instance.getSharedPreferences("device_names", MODE_PRIVATE));
        }
        return deviceNameUtil;
    }

    /** Cloud / update server host (setting "server_address"). */
    public static String getServerAddress() {
        return readAddress(KEY_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
    }

    /** Address the gateway discovery is broadcast to (setting "broadcast_address"). */
    public static String getBroadcastAddress() {
        return readAddress(KEY_BROADCAST_ADDRESS, DEFAULT_BROADCAST_ADDRESS);
    }

    private static String readAddress(String key, String defaultValue) {
        if (instance == null) {
            return defaultValue;
        }
        String value = getDefaultPreference().getString(key, null);
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }

    /** User-given device names, keyed by device id without the "0x" prefix. */
    public static class DeviceNameUtil {
        private final SharedPreferences preferences;

        DeviceNameUtil(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /** The saved name of the device, or null when the user never named it. */
        public String findName(String deviceId) {
            return deviceId == null ? null : preferences.getString(key(deviceId), null);
        }

        /** Saves (or, with a null/empty name, forgets) the user's name for the device. */
        public void saveName(String deviceId, String name) {
            if (deviceId == null) {
                return;
            }
            if (name == null || name.isEmpty()) {
                preferences.edit().remove(key(deviceId)).apply();
            } else {
                preferences.edit().putString(key(deviceId), name).apply();
            }
        }

        private static String key(String deviceId) {
            String id = deviceId.startsWith("0x") ? deviceId.substring(2) : deviceId;
            return id.toUpperCase(java.util.Locale.US);
        }
    }
}
