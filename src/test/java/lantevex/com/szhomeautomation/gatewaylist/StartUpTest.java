package lantevex.com.szhomeautomation.gatewaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.activity.SettingsActivity;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import standin.StandInCloud;
import standin.StandInGateway;

/** Start-up: the update check decides between the new-version dialog and the automatic discovery. */
public class StartUpTest extends AppTest {
    private static final String MAC = "00124B00AA000001";

    @Test
    public void ownVersionDiscoversTheGateway() throws Exception {
        GatewayListModel.getInstance().clear();
        startGateway("127.0.0.1", MAC, "standin/empty.json", false);
        MainActivity main = startMain();
        final ListView list = (ListView) main.findViewById(R.id.gateway_list);
        waitFor("found 1", 20000, toast(main.getString(R.string.found_gateways, 1)));
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(findByText(list, MAC));
        // The gateway was listed and no new-version dialog is showing.
        assertNull(newVersionDialog());
    }

    @Test
    public void higherVersionShowsTheNewVersionDialog() throws Exception {
        // The cloud reports version 2 with a download URL, which the app must treat as newer.
        startCloud().setVersion(2, "http://127.0.0.1:8080/new.apk");
        MainActivity main = start(MainActivity.class, launchIntent());
        waitFor("the new-version dialog", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newVersionDialog() != null;
            }
        });
        Dialog dialog = newVersionDialog();
        // Confirming starts a view intent for the download URL and finishes MainActivity.
        findByText(dialog.getWindow().getDecorView(), main.getString(R.string.confirm)).performClick();
        idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8080/new.apk", browser.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsPointTheNextUpdateCheckElsewhere() throws Exception {
        MainActivity main = start(MainActivity.class, launchIntent());
        // No update server: the start goes on to discovery all the same.
        waitFor("the start-up discovery to end", 20000, toast(main.getString(R.string.found_gateways, 0)));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        EditText server = (EditText) settings.findViewById(R.id.settings_server_address);
        // The default update server address is 127.0.0.1.
        assertEquals("127.0.0.1", server.getText().toString());
        server.setText("127.0.0.2");
        settings.findViewById(R.id.settings_save).performClick();
        idle();
        assertTrue(settings.isFinishing());

        startCloud().setVersion(1, "http://127.0.0.1:8080/same.apk");
        final StandInCloud other = new StandInCloud("127.0.0.2").setVersion(3, "http://127.0.0.2:8080/new.apk").start();
        // The second cloud is not one the base class starts, so the test registers its own stop
        // for teardown.
        onTearDown(new Runnable() {
            @Override
            public void run() {
                other.stop();
            }
        });
        start(MainActivity.class, launchIntent());
        waitFor("the new-version dialog from 127.0.0.2", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newVersionDialog() != null;
            }
        });
    }

    /**
     * Builds the intent the launcher would use, from the package manager and this package's name.
     */
    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * The callable is true once any toast with exactly this text has been shown since the last
     * ShadowToast.reset.
     */
    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    /**
     * Looks at every dialog shown so far and returns the first one still showing whose view tree
     * contains the new-version title; otherwise returns null.
     */
    private static Dialog newVersionDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && findByText(dialog.getWindow().getDecorView(), "发现新版本") != null) return dialog;
        }
        return null;
    }
}
