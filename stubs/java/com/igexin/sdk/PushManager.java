/*
 * Stand-in for com.igexin.sdk.PushManager of the Getui push SDK: a small working replacement
 * written from this app's calls. There is no push server behind it: it only starts the app's
 * push service and remembers the service classes it was given.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends Service> pushService;
    private Class<? extends Service> intentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Remembers the app's push service and starts it. */
    public void initialize(Context context, Class<? extends Service> userPushService) {
        pushService = userPushService;
        context.startService(new Intent(context, userPushService));
    }

    /** Remembers the service that would receive push events (client id, messages). */
    public void registerPushIntentService(Context context, Class<? extends Service> userIntentService) {
        intentService = userIntentService;
    }
}
