package lantevex.com.szhomeautomation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The "user push service" handed to the push SDK (PushManager.initialize). The app consumes no
 * push data, so it only has to exist as a service the SDK can run in.
 */
public class MyPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
