/*
 * Opens a dialog with a LampControlView for adjusting a whole group of lamps, with its on/off
 * switch hidden. The saturation, brightness, colour-temperature and hue controls stay visible only
 * when the set returned by Intersection for the group's devices contains the matching constant.
 * Visible sliders start from the group's stored values. When a slider is released or a colour is
 * picked, the value goes to the server through groupControlWeb if the user is logged in; otherwise
 * it is written to the Group object. show and isShowing wrap the platform dialog.
 */
package lantevex.com.szhomeautomation.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Set;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.util.Intersection;
import lantevex.com.szhomeautomation.view.control.LampControlView;

public class GroupControlDialog extends WDialog {
    /**
     * Platform dialog created once in the constructor; show, isShowing and the close button all
     * act on it.
     */
    private Dialog dialog;
    private View contentView;

    private LampControlView lampControlView;

    /**
     * All wiring happens here, so show can be called right after construction. group must be
     * non-null because its device list and values are read immediately.
     */
    public GroupControlDialog(final Context context, final Group group) {
        dialog = new Dialog(context, R.style.DialogStyle);
        contentView = View.inflate(context, R.layout.dialog_view_group_control, null);

        lampControlView = new LampControlView(context);
        LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.content);
        contentLayout.addView(lampControlView.getContentView());
        lampControlView.setOnOffVisibility(View.GONE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);

        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // hide the controls that not every lamp in the group supports
        Set<Integer> types = Intersection.getLampGroupIntersection(group.getDeviceList());
        // Each of the first three controls is either hidden or seeded with the group's stored
        // value, so a visible slider opens at the group's current level.
        if (!types.contains(Intersection.SAT)) {
            lampControlView.setSatVisibility(View.GONE);
        } else {
            lampControlView.setSat(group.getSat());
        }
        if (!types.contains(Intersection.BRI)) {
            lampControlView.setBriVisibility(View.GONE);
        } else {
            lampControlView.setBri(group.getBri());
        }
        if (!types.contains(Intersection.CTP)) {
            lampControlView.setCtpVisibility(View.GONE);
        } else {
            lampControlView.setCtp(group.getCtp());
        }
        // Hue is only hidden or left as it is; the picker is never seeded from the group.
        if (!types.contains(Intersection.HUE)) {
            lampControlView.setHueVisibility(View.GONE);
        }

        // onColorSelected only previews the colour in the view while the user drags. The change is
        // committed once, in afterColorSelected.
        lampControlView.setOnHueChangeListener(new ColorPicker.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                lampControlView.showHue(color);
            }

            @Override
            public void afterColorSelected(int color) {
                // The two paths keep different forms of the value: logged-in users send the hue
                // converted by AbsDevice.getHue, while offline the raw colour int is stored on the
                // group.
                if (User.getInstance().isLogin()) {
                    groupControlWeb(context, group.getWebId(), "hue", AbsDevice.getHue(color));
                } else {
                    group.setHue(color);
                }
            }
        });

        lampControlView.setProgressChangedListener(new LampControlView.ProgressChangedListener() {
            int progress = -1;

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                progress = value;
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar, LampControlView.TYPE type) {
                // The value is reread from the seek bar at release, so only the final position
                // counts. For example, dragging brightness from 10 to 80 gives one request or one
                // setBri call, with 80.
                progress = seekBar.getProgress();
                if (progress > -1) {
                    if (User.getInstance().isLogin()) {
                        // Only BRI, SAT and CTP map to a state key; any other TYPE falls through
                        // with no effect, and hue is handled by the colour listener above.
                        switch (type) {
                            case BRI:
                                groupControlWeb(context, group.getWebId(), "bri", progress);
                                break;
                            case SAT:
                                groupControlWeb(context, group.getWebId(), "sat", progress);
                                break;
                            case CTP:
                                groupControlWeb(context, group.getWebId(), "ctp", progress);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (type) {
                            case BRI:
                                group.setBri(progress);
                                break;
                            case SAT:
                                group.setSat(progress);
                                break;
                            case CTP:
                                group.setCtp(progress);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Builds the body {"access_token": token, "st": {stateKey: stateValue}} and passes it to
     * VolleyHelper.putRequest for the groups endpoint of groupId. For example, "bri" with 80 gives
     * st {"bri": 80}. A JSONException is printed and no request is sent.
     */
    private void groupControlWeb(Context context, String groupId, String stateKey, Object stateValue) {
        try {
            JSONObject json = new JSONObject();
            json.put("access_token", User.getInstance().getAccessToken());
            JSONObject st = new JSONObject();
            st.put(stateKey, stateValue);
            json.put("st", st);

            StringBuilder url = new StringBuilder();
            url.append("http://203.0.113.10:1338/api/").append("groups").append("/").append(groupId);
            VolleyHelper.putRequest(context, url.toString(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
