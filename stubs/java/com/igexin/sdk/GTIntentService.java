/*
 * Stand-in for com.igexin.sdk.GTIntentService of the Getui push SDK: a small replacement written
 * for this app, whose service.MyIntentService is the SDK's event receiver. No push events exist
 * without the SDK, so nothing is delivered to it.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Intent;

/** Base of the app's push event service: an IntentService that ignores the intents it gets. */
public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
