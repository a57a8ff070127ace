package lantevex.com.szhomeautomation.gatewaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.IntroduceActivity;
import lantevex.com.szhomeautomation.activity.MainActivity;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;

/** The gateway row's swipe menu (rename, kept over new searches with two gateways; delete), Back, and the drawer's introduction. */
public class GatewayRowMenuTest extends AppTest {
    private static final String MAC = "00124B00EE000001";
    private static final String MAC_2 = "00124B00EE000002";

    @Test
    public void renameRedrawsTheRowAndDeleteRemovesIt() throws Exception {
        GatewayListModel.getInstance().clear();
        startGateway("127.0.0.1", MAC, "standin/empty.json", false);
        startGateway("127.0.0.2", MAC_2, "standin/empty.json", false);
        MainActivity main = startMain();
        final ListView list = (ListView) main.findViewById(R.id.gateway_list);
        // Menu actions need rows, so the test waits until the start-up discovery reports both
        // gateways.
        waitFor("found 2", 20000, StartUpTest.toast(main.getString(R.string.found_gateways, 2)));

        swipeOpen(list, 0);
        findByText(list.getChildAt(0), main.getString(R.string.rename)).performClick();
        idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText editor = (EditText) rename.findViewById(R.id.editor);
        // A name this long is refused: the toast is the length-limit message with 33 appended, and
        // the dialog stays open.
        editor.setText("网关网关网关网关网关网");
        rename.findViewById(R.id.positive).performClick();
        idle();
        assertEquals(main.getString(R.string.name_length_limited) + 33, ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        editor.setText("客厅网关");
        rename.findViewById(R.id.positive).performClick();
        idle();
        assertFalse(rename.isShowing());
        assertNotNull(findByText(list, "客厅网关"));
        // The second gateway gets its own name, so each search below has to keep two separate
        // names.
        swipeOpen(list, 1);
        findByText(list.getChildAt(1), main.getString(R.string.rename)).performClick();
        idle();
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editor)).setText("卧室网关");
        rename.findViewById(R.id.positive).performClick();
        idle();

        // Whichever gateway answers a search first, neither loses its name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.swipe_refresh), "mListener").onRefresh();
        expectNames(main, list);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.discovery_gateway, 0);
        idle();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.start)).performClick();
        expectNames(main, list);

        // Always deletes row 0; left counts the rows still present, so after each delete the
        // adapter should hold left - 1.
        for (int left = 2; left > 0; left--) {
            swipeOpen(list, 0);
            // Reads the MAC before the delete, because it is needed for the dialog text and for
            // the absence check afterwards.
            String mac = ((Gateway) list.getAdapter().getItem(0)).getZigbeeMac();
            findByText(list.getChildAt(0), main.getString(R.string.delete)).performClick();
            idle();
            Dialog delete = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.confirm_to_delete, mac),
                    ((TextView) delete.findViewById(R.id.content)).getText().toString());
            // The dangerous button is the one that confirms the delete.
            delete.findViewById(R.id.dangerous).performClick();
            idle();
            assertEquals(left - 1, list.getAdapter().getCount());
            assertNull(findByText(list, mac));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
    }

    private void expectNames(MainActivity main, ListView list) {
        ShadowToast.reset();
        waitFor("found 2 again", 20000, StartUpTest.toast(main.getString(R.string.found_gateways, 2)));
        assertNotNull(findByText(list, "客厅网关"));
        assertNotNull(findByText(list, "卧室网关"));
    }

    @Test
    public void backOnceHintsTwiceExitsAndDrawerOpensIntroduction() {
        MainActivity main = start(MainActivity.class, StartUpTest.launchIntent());
        // Discovery finds nothing here; waiting for its end keeps a late toast from replacing the
        // Back hint.
        waitFor("the start-up discovery to end", 20000, StartUpTest.toast(main.getString(R.string.found_gateways, 0)));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.introduction, 0);
        IntroduceActivity intro = startNext(main, IntroduceActivity.class);
        assertTrue(((TextView) intro.findViewById(R.id.intro_text)).getText().length() > 0);

        main.onBackPressed();
        idle();
        // The first Back only shows this hint and leaves the activity running.
        assertEquals("双击返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so the test can still restore the old
        // manager; only checkExit throws, so the exit surfaces as an exception carrying its
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // Reached only if the second Back returned without calling System.exit.
            throw new AssertionError("the second Back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the old manager even when an assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    /** Swipes the given row from right to left so its menu buttons come into view. */
    private static View swipeOpen(final ListView list, final int position) {
        // Waits until the row exists and has a width, since the swipe coordinates are taken from
        // its size.
        waitFor("a laid-out row", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > position && list.getChildAt(position).getWidth() > 0;
            }
        });
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger goes down 10 px inside the right edge, at the vertical middle of the row.
        float right = row.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        // Ten moves of 60 px each carry the finger 600 px to the left, one every 10 ms.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, right - step * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, right - 600, y, 0));
        idle();
        // A positive scrollX means the row has slid left and its menu buttons are visible.
        assertTrue(row.getScrollX() > 0);
        return row;
    }
}
