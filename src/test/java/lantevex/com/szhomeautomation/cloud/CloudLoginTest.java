/*
 * Covers logging in to the cloud from MainActivity's drawer header. The cases are a start with no
 * saved account, a refused and then accepted password in LoginActivity, logging out, and a later
 * start, plus a saved account that is accepted or refused at start. Login state is read from
 * User.getInstance(), the stored password from MyApplication's default preferences, and the
 * gateways from gatewayList. LoginActivity's result is handed back to MainActivity by hand through
 * receiveResult, with the same intent that started it.
 */
package lantevex.com.szhomeautomation.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.LoginActivity;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.User;
import standin.StandInCloud;

public class CloudLoginTest extends CloudTest {
    private static final String GW = "00124B00AABB0001";

    @Test
    public void logInFromTheDrawerThenLogOutForGood() throws Exception {
        cloud().addGateway(GW, "AA:BB:CC:00:00:01");
        MainActivity main = startMain();
        // no saved account: the start-up discovers instead of logging in
        waitToast(String.format(main.getString(R.string.found_gateways), 0), 15000);
        assertEquals(main.getString(R.string.click_to_login), header(main, R.id.user_name).getText().toString());

        header(main, R.id.user_name).performClick();
        // The header click starts LoginActivity; its intent is kept so the result can be delivered
        // as the answer to this request.
        final Intent request = shadowOf(main).getNextStartedActivity();
        final LoginActivity login = start(LoginActivity.class, request);
        ((EditText) login.findViewById(R.id.login_username)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        // A wrong password must bring the failure toast while the screen stays open and the user
        // stays logged out.
        login.findViewById(R.id.login_button).performClick();
        waitToast(login.getString(R.string.login_failed), 10000);
        assertFalse(login.isFinishing());
        assertFalse(User.getInstance().isLogin());

        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        // With the right password, the screen finishing is the sign that the login succeeded.
        login.findViewById(R.id.login_button).performClick();
        waitFor("the login to finish", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // After the result arrives, MainActivity must show the success toast, the user's name and
        // the cloud's single gateway.
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitToast(main.getString(R.string.success), 10000);
        assertEquals(USER, header(main, R.id.user_name).getText().toString());
        assertEquals(1, gatewayList(main).getAdapter().getCount());
        assertEquals(GW, ((Gateway) gatewayList(main).getAdapter().getItem(0)).getZigbeeMac());

        // Logging out is confirmed with the dangerous button and must clear the header name, the
        // gateway list and the stored password.
        header(main, R.id.cancellation).performClick();
        idle();
        clickInDialog(R.id.dangerous);
        assertEquals(main.getString(R.string.click_to_login), header(main, R.id.user_name).getText().toString());
        assertEquals(0, gatewayList(main).getAdapter().getCount());
        assertNull(MyApplication.getDefaultPreference().getString("password", null));

        // the next start does not log in by itself
        MainActivity next = startMain();
        waitToast(String.format(main.getString(R.string.found_gateways), 0), 15000);
        assertFalse(User.getInstance().isLogin());
        assertEquals(next.getString(R.string.click_to_login), header(next, R.id.user_name).getText().toString());
    }

    @Test
    public void savedAccountLogsInAtStart() throws Exception {
        StandInCloud cloud = cloud();
        cloud.addGateway(GW, "AA:BB:CC:00:00:01");
        // startLoggedIn must end with the user's name in the header and an access token held by
        // User.
        MainActivity main = startLoggedIn(1);
        assertEquals(USER, header(main, R.id.user_name).getText().toString());
        assertTrue(User.getInstance().getAccessToken() != null);
    }

    @Test
    public void aRefusedSavedAccountStaysLoggedOut() throws Exception {
        cloud();
        // Stores the right user name with a password the cloud refuses. commit writes
        // synchronously, so both values are stored before startMain reads them.
        MyApplication.getDefaultPreference().edit().putString("username", USER).putString("password", "old").commit();
        MainActivity main = startMain();
        // A refused saved login falls back to the same discovery as having no account and leaves
        // the header asking to log in.
        waitToast(String.format(main.getString(R.string.found_gateways), 0), 15000);
        assertFalse(User.getInstance().isLogin());
        assertEquals(main.getString(R.string.click_to_login), header(main, R.id.user_name).getText().toString());
    }
}
