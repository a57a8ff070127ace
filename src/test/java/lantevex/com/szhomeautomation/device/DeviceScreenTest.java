package lantevex.com.szhomeautomation.device;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.activity.DeviceControlActivity;
import lantevex.com.szhomeautomation.activity.HomeActivity;
import lantevex.com.szhomeautomation.model.Device;
import standin.StandInGateway;

/**
 * Device screens as a person reaches them: MainActivity finds the stand-in gateway, HomeActivity
 * lists its devices, a tap on a row opens DeviceControlActivity with one panel per unit.
 */
public abstract class DeviceScreenTest extends AppTest {
    protected static final String MAC = "00124B0009990001";
    protected StandInGateway gateway;
    protected HomeActivity home;
    protected DeviceControlActivity screen;

    protected void openHome() throws Exception {
        gateway = startGateway("127.0.0.1", MAC, "standin/home.json", false);
        home = openHome(gateway);
    }

    /** Home list row of the device, or -1. */
    protected int row(String id) {
        ListView list = (ListView) home.findViewById(R.id.home_device_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (id.equalsIgnoreCase(((Device) list.getAdapter().getItem(i)).getId())) return i;
        }
        return -1;
    }

    /** Opens the home screen, taps the device's row and opens its control screen. */
    protected DeviceControlActivity openDevice(final String id) throws Exception {
        if (home == null) openHome();
        waitFor("device " + id + " in the home list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(id) >= 0;
            }
        });
        ListView list = (ListView) home.findViewById(R.id.home_device_list);
        int r = row(id);
        list.performItemClick(list.getAdapter().getView(r, null, list), r, r);
        screen = startNext(home, DeviceControlActivity.class);
        return screen;
    }

    /** The expanded panel of the unit at this position, after a tap on its header. */
    protected View panel(int unit) {
        View item = ((LinearLayout) screen.findViewById(R.id.content)).getChildAt(unit);
        item.findViewById(R.id.header).performClick();
        idle();
        layout();
        return item.findViewById(R.id.expand_view);
    }

    protected void layout() {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.UNSPECIFIED));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
    }

    /** Runs the action, then waits for the stand-in's get_node_info push to redraw the panels. */
    protected View act(int unit, Runnable action) {
        final View before = ((LinearLayout) screen.findViewById(R.id.content)).getChildAt(unit);
        action.run();
        waitFor("the panels redrawn after the push", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return before.getParent() == null;
            }
        });
        return panel(unit);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Value text of the sensor_value_item row labelled with this string, or null. */
    protected static String shown(View root, String label) {
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                TextView dsp = (TextView) c.findViewById(R.id.dsp);
                if (dsp != null && c.findViewById(R.id.value) != null && label.equals(dsp.getText().toString())
                        && dsp.getParent() == c) {
                    return ((TextView) c.findViewById(R.id.value)).getText().toString();
                }
                String v = shown(c, label);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A finger put down and lifted at (x, y) of the view. */
    protected static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        idle();
    }

    /** A finger put down and lifted on the bar where it means this value. */
    protected static void slide(SeekBar bar, int value) {
        float room = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        tap(bar, bar.getPaddingLeft() + room * value / bar.getMax(), bar.getHeight() / 2f);
    }

    /** Leaves the device screen as the back key does. */
    protected void back() {
        screen.onBackPressed();
        idle();
    }

    /** Every value text shown in the panel's rows. */
    protected static List<String> values(View root) {
        List<String> found = new ArrayList<>();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(values(((ViewGroup) root).getChildAt(i)));
            }
        } else if (root.getId() == R.id.value) {
            found.add(((TextView) root).getText().toString());
        }
        return found;
    }

    protected List<JSONObject> sets() {
        return gateway.getReceived("set");
    }

    protected JSONObject lastSet() {
        List<JSONObject> s = sets();
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    protected Object value(String id, int ep, String key) {
        return gateway.getValue(id, ep, key);
    }
}
