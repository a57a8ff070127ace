package lantevex.com.szhomeautomation.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;

import lantevex.com.szhomeautomation.MyApplication;

/**
 * Base of every screen. The event registration made by registerEvent() lasts from onCreate to
 * onDestroy, so a screen receives replies to requests it starts in its own onCreate (e.g. the
 * update check of MainActivity) and while its dialogs wait for a service.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        registerEvent();
    }

    @Override
    protected void onDestroy() {
        unregisterEvent();
        super.onDestroy();
    }

    /** Subscribes the screen to the events it handles (called from onCreate). */
    abstract void registerEvent();

    /** Undoes registerEvent (called from onDestroy). */
    abstract void unregisterEvent();

    protected ExecutorService getCachedPool() {
        return MyApplication.getCachedPool();
    }
}
