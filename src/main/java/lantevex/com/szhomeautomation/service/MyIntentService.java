package lantevex.com.szhomeautomation.service;

import com.igexin.sdk.GTIntentService;

/**
 * Receiver of the push SDK's events (PushManager.registerPushIntentService). The app uses no push
 * data, so the base class's handling (nothing) is kept.
 */
public class MyIntentService extends GTIntentService {
}
