package lantevex.com.szhomeautomation.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.activity.LockControlActivity;
import lantevex.com.szhomeautomation.activity.LockDynamicActivity;
import lantevex.com.szhomeautomation.activity.LockMessageActivity;
import lantevex.com.szhomeautomation.activity.LockSettingActivity;
import lantevex.com.szhomeautomation.model.Device;
import standin.StandInGateway;

/** The door lock of the stand-in home, opened from the gateway's device list. */
public class LockScreenTest extends AppTest {
    private static final String LOCK = "00124B0001B00001";

    private StandInGateway gateway;

    private LockControlActivity openLock() throws Exception {
        gateway = startGateway("127.0.0.1", "00124B0000000A01", "standin/home.json", false);
        HomeActivity home = openHome(gateway);
        final ListView list = (ListView) home.findViewById(R.id.home_device_list);
        waitFor("the device list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only waits until some row exists. If the lock row is not among them, nothing is
                // clicked and startNext receives no LockControlActivity.
                return list.getAdapter().getCount() > 0;
            }
        });
        // The loop does not stop at the first match, so every row with the lock's id is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (LOCK.equals(((Device) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(null, i, i);
            }
        }
        return startNext(home, LockControlActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the lock button and waits until the stand-in's lock and the screen show the new state. */
    private void tapLock(final LockControlActivity screen, final int dsta, final String state) {
        screen.findViewById(R.id.rl_lock).performClick();
        waitFor("lock state " + state, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // optInt returns 0 when dsta is absent, so a wait for dsta 0 is also met by a unit
                // without that key. The screen text must match as well.
                return gateway.getUnit(LOCK, 1).optInt("dsta") == dsta
                        && state.equals(text(screen.getWindow().getDecorView(), R.id.tv_lock_state));
            }
        });
    }

    @Test
    public void lockButtonUnlocksAndLocksAndTheStateFollows() throws Exception {
        LockControlActivity screen = openLock();
        View root = screen.getWindow().getDecorView();
        // The starting values come from home.json: battery 85%, state 正常锁门 and the 点击开锁 button
        // text.
        assertEquals("85%", text(root, R.id.tv_battery));
        assertEquals("正常锁门", text(root, R.id.tv_lock_state));
        assertEquals("点击开锁", text(root, R.id.tv_control_lock));

        // In these tests, dsta 2 goes with the text 门未上锁 and dsta 0 with 正常锁门.
        tapLock(screen, 2, "门未上锁");
        // ShadowToast.showedToast matches a toast whose text is exactly 点击.
        assertTrue(ShadowToast.showedToast("点击"));
        assertEquals("点击上锁", text(root, R.id.tv_control_lock));
        // The second tap goes out after a lock event has arrived.
        tapLock(screen, 0, "正常锁门");
        assertEquals("点击开锁", text(root, R.id.tv_control_lock));
    }

    @Test
    public void lockEventsAreListedAndOneCanBeDeleted() throws Exception {
        final LockControlActivity screen = openLock();
        final View tip = screen.findViewById(R.id.tv_message_tip);
        assertEquals(View.GONE, tip.getVisibility());
        tapLock(screen, 2, "门未上锁");
        tapLock(screen, 0, "正常锁门");
        // The two taps create events that the user has not seen yet, which shows tv_message_tip.
        waitFor("the unread mark", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });

        screen.findViewById(R.id.ll_message).performClick();
        // Opening the messages clears the unread mark at once, before the next screen is even
        // taken.
        assertEquals(View.GONE, tip.getVisibility());
        LockMessageActivity messages = startNext(screen, LockMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.lv_message);
        // One event per tap. Their row order is not fixed, so the texts are checked with contains.
        assertEquals(2, list.getAdapter().getCount());
        List<String> contents = contents(list);
        assertTrue(contents.contains("事件代码:解锁"));
        assertTrue(contents.contains("事件代码:上锁"));
        View first = list.getChildAt(0);
        assertEquals("操作事件", text(first, R.id.tv_title));
        assertEquals("事件源:远程用户", text(first, R.id.tv_userType));

        // The text is read before the delete, so afterwards the test can confirm that this text,
        // and only this one, is gone.
        String deleted = text(first, R.id.tv_content);
        swipeDelete(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        List<String> left = contents(list);
        assertEquals(1, left.size());
        // The remaining row must be one of the two original events, and it must not be the deleted
        // one.
        assertTrue(!left.contains(deleted) && contents.contains(left.get(0)));

        swipeDelete(list, 0);
        // Deleting the last event shows the no-message view.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_null_message).getVisibility());
    }

    /** Taps the row's delete menu button, then the dialog's delete button. */
    private static void swipeDelete(ListView list, int row) {
        // The row's second child is its swipe menu, and the menu's first child is the delete
        // button. The text assertion that follows guards that layout.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
        TextView button = (TextView) menu.getChildAt(0);
        assertEquals(list.getContext().getString(R.string.delete), button.getText().toString());
        button.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dangerous).performClick();
        idle();
        // A fixed 1080 by 1920 measure and layout rebuilds the list's children from the changed
        // adapter. Without it, getChildAt and getChildCount would still show the rows from before
        // the delete.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Reads only the children that are laid out, not every adapter item.
     */
    private static List<String> contents(ListView list) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            contents.add(text(list.getChildAt(i), R.id.tv_content));
        }
        return contents;
    }

    @Test
    public void dynamicCommandIsSentAsWriteattOnlyWhenValid() throws Exception {
        LockControlActivity screen = openLock();
        screen.findViewById(R.id.ll_setting).performClick();
        LockSettingActivity settings = startNext(screen, LockSettingActivity.class);
        settings.findViewById(R.id.rl_dynamic_cmd).performClick();
        final LockDynamicActivity dynamic = startNext(settings, LockDynamicActivity.class);

        // Each call fills cluster, attribute and data, presses send, and expects the given toast.
        // Empty fields are rejected first, then values above 65535, even 99999999999, which is
        // beyond int range, then empty data.
        send(dynamic, "", "0", "01", "请输入clusterId");
        send(dynamic, "65536", "0", "01", "clusterId不能超过65535");
        send(dynamic, "99999999999", "0", "01", "clusterId不能超过65535");
        send(dynamic, "257", "", "01", "请输入attributeId");
        send(dynamic, "257", "99999999999", "01", "attributeId不能超过65535");
        send(dynamic, "257", "3", "", "请输入有效数据");
        // The only valid input, sent with 65535 at the cluster limit and no toast expected.
        send(dynamic, "65535", "3", "0A0B0C", null);
        waitFor("the writeatt", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.getLastWriteatt() != null;
            }
        });
        // Exactly one writeatt arrived, so none of the six rejected sends reached the gateway.
        assertEquals(1, gateway.getReceived("writeatt").size());
        JSONObject w = gateway.getLastWriteatt();
        assertEquals(LOCK, w.getString("id"));
        assertEquals(1, w.getInt("ep"));
        assertEquals(65535, w.getInt("cluster"));
        assertEquals(3, w.getInt("attribute"));
        assertEquals(66, w.getInt("dttp"));
        // The typed 0A0B0C arrives with 03 in front. Both the attribute and the data's byte count
        // are 3 here, so this case alone does not show which one the prefix follows.
        assertEquals("030A0B0C", w.getString("valhex"));
    }

    private static void send(LockDynamicActivity dynamic, String cluster, String attribute, String data, String toast) {
        // Clearing earlier toasts makes showedToast judge only this send.
        ShadowToast.reset();
        ((EditText) dynamic.findViewById(R.id.et_cluster)).setText(cluster);
        ((EditText) dynamic.findViewById(R.id.et_attribute)).setText(attribute);
        ((EditText) dynamic.findViewById(R.id.et_valid_data)).setText(data);
        dynamic.findViewById(R.id.btn_send).performClick();
        idle();
        // A null toast marks the valid case, where no message is asserted.
        if (toast != null) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
    }
}
