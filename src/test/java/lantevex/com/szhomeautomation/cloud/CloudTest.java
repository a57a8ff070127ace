/*
 * Base class for tests that run the app logged in to an account on a StandInCloud. cloud()
 * registers the fixed user and password. startLoggedIn saves the same pair in the default
 * preferences, starts MainActivity and waits until three things hold: the user is logged in, the
 * gateway list has the expected count, and the success toast has shown. openCloudGateway taps the
 * first row and waits for HomeActivity's intent before starting it. logOut resets the process-wide
 * User and GatewayListModel singletons after every test.
 */
package lantevex.com.szhomeautomation.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.User;
import standin.StandInCloud;

/** Logged-in paths: the account of the stand-in cloud, saved as the app's start-up reads it. */
public abstract class CloudTest extends AppTest {
    /**
     * startLoggedIn saves this same pair that cloud() registers, so the app's own login uses an
     * account the cloud knows.
     */
    static final String USER = "ann@example.com";
    static final String PASSWORD = "pw-1234";

    /** The user is process-wide; each test starts as a fresh process would. */
    @After
    public void logOut() {
        User.getInstance().clearUserData();
        // The gateway list model is a singleton too; without clearing it, one test's gateways
        // could carry over into the next test's count check.
        GatewayListModel.getInstance().clear();
    }

    protected StandInCloud cloud() throws Exception {
        // Returns the cloud so a caller can adjust it further.
        return startCloud().setAccount(USER, PASSWORD);
    }

    /** Starts the app with saved credentials: it logs in by itself and lists the cloud gateways. */
    protected MainActivity startLoggedIn(final int gateways) throws Exception {
        cloud();
        // commit() writes synchronously, so both values are stored before startMain lets the app
        // read them.
        MyApplication.getDefaultPreference().edit().putString("username", USER).putString("password", PASSWORD).commit();
        final MainActivity main = startMain();
        waitFor("the cloud gateway list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count alone is not enough: startLoggedIn(0) would match the still-empty list
                // at once, so the login flag and the success toast are also required.
                return User.getInstance().isLogin() && gatewayList(main).getAdapter().getCount() == gateways
                        && ShadowToast.showedToast(main.getString(R.string.success));
            }
        });
        return main;
    }

    /** Taps the first gateway of the cloud list: its devices come from the cloud, then HomeActivity. */
    protected HomeActivity openCloudGateway(final MainActivity main) {
        // Clicks position 0 with no row view, so the click listener receives a null view.
        gatewayList(main).performItemClick(null, 0, 0);
        waitFor("HomeActivity", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so startNext below can still
                // start it.
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
            }
        });
        return startNext(main, HomeActivity.class);
    }

    static ListView gatewayList(MainActivity main) {
        return (ListView) main.findViewById(R.id.gateway_list);
    }

    static TextView header(MainActivity main, int id) {
        return (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    /** Clicks a view of the dialog shown last. */
    static void clickInDialog(int id) {
        // Needs a dialog to have been shown that contains this id; otherwise the lookup or the
        // click throws a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(id);
        view.performClick();
        idle();
    }

    static void waitToast(final String text, long ms) {
        try {
            waitFor("toast " + text, ms, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.showedToast(text);
                }
            });
        } catch (AssertionError e) {
            // If the wait fails with an AssertionError, the rethrown error adds the toast count,
            // the latest toast text and the latest dialog, so the failure shows what appeared
            // instead.
            StringBuilder shown = new StringBuilder();
            shown.append(ShadowToast.shownToastCount()).append(" ").append(ShadowToast.getTextOfLatestToast())
                    .append(" dialog ").append(ShadowDialog.getLatestDialog());
            throw new AssertionError(e.getMessage() + "; shown: " + shown);
        }
    }
}
