/*
 * Builds one list row for a device: a header with the device id and endpoint, a collapsible panel
 * of controls, and a transparent spacer. The panel is chosen from the device's location
 * description, profile id and device id, and each panel casts the device to one model class.
 * getChildView must run before any panel method, because it inflates the layout and sets
 * expandView, which every panel method clears and then fills. Panels send commands in one of three
 * ways: JSON built from getWebControlMessage and passed to Messenger.sendRemoteMessage with the
 * device's gateway id; an HTTP PUT through VolleyHelper when a user is logged in; or direct calls
 * on the device model. Tapping the header fades the panel in or out and turns the indicator arrow.
 */
package lantevex.com.szhomeautomation.view.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.ColorLamp;
import lantevex.com.szhomeautomation.model.device.ColorTemperatureLamp;
import lantevex.com.szhomeautomation.model.device.DimmableLamp;
import lantevex.com.szhomeautomation.model.device.EnvironmentDetector;
import lantevex.com.szhomeautomation.model.device.ExtendedColorLamp;
import lantevex.com.szhomeautomation.model.device.HeatingCooling;
import lantevex.com.szhomeautomation.model.device.IasWarning;
import lantevex.com.szhomeautomation.model.device.IlluminationSensor;
import lantevex.com.szhomeautomation.model.device.InfraredRepeat;
import lantevex.com.szhomeautomation.model.device.IntruderAlarm;
import lantevex.com.szhomeautomation.model.device.LampController;
import lantevex.com.szhomeautomation.model.device.Lock;
import lantevex.com.szhomeautomation.model.device.LvmiMagnet;
import lantevex.com.szhomeautomation.model.device.LvmiMotion;
import lantevex.com.szhomeautomation.model.device.LvmiPlug;
import lantevex.com.szhomeautomation.model.device.LvmiSwitch;
import lantevex.com.szhomeautomation.model.device.Motor;
import lantevex.com.szhomeautomation.model.device.PenetrateDevice;
import lantevex.com.szhomeautomation.model.device.Pump;
import lantevex.com.szhomeautomation.model.device.SceneSelector;
import lantevex.com.szhomeautomation.model.device.Sensor;
import lantevex.com.szhomeautomation.model.device.SmartPlug;
import lantevex.com.szhomeautomation.model.device.TemperatureSensor;
import lantevex.com.szhomeautomation.model.device.ThermostatBean;
import lantevex.com.szhomeautomation.util.Logger;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.ColorPicker;

/**
 * Rows are only built in code through the two-argument constructor, because layout inflation
 * cannot supply the AbsDevice a row needs.
 */
@SuppressLint("ViewConstructor")
public class DevControlItem extends LinearLayout
{
    /**
     * The model that every panel reads from and sends commands through. It is set once in the
     * constructor and must not be null, since updateView uses it at once.
     */
    private AbsDevice device;
    private Timer timer = null;
    private int count = 0;

    /**
     * Holds the inflated row layout. getChildView replaces it on each call.
     */
    private View childView;
    /**
     * The collapsible panel inside childView. It stays null until getChildView runs. Each panel
     * method clears it first, so it shows at most one control panel, plus the optional value dump
     * added after it.
     */
    private LinearLayout expandView;

    private static final int CLIENT_HEARTBEAT_INTERVAL = 3000;

    /**
     * Being private, this constructor cannot be called from outside, so every row made elsewhere
     * comes from the two-argument constructor and has a device.
     */
    private DevControlItem(Context context)
    {
        super(context);
    }

    public DevControlItem(Context context, AbsDevice _device)
    {
        super(context);
        this.device = _device;
        setOrientation(VERTICAL);
        // The row is built from the device state at construction time. Nothing else in this class
        // calls updateView, so later model changes are only shown in a newly built row.
        updateView(context);
    }

    /**
     * Order matters here. getChildView assigns expandView, which addExpandItem fills. The divider
     * is added last so it sits below the row. removeAllViews makes a second call replace the
     * content rather than append to it.
     */
    private void updateView(Context context)
    {
        removeAllViews();
        addView(getChildView(context));
        addExpandItem(context);
        addView(getDivider(context));
    }

    /**
     * Picks at most one control panel. A location description containing "lumi" takes priority
     * over every profile check. Otherwise profile 260 maps many device ids, profile 0xC105 maps
     * only device id 2, and profile 0xC05E maps four lamp ids. Any other combination leaves the
     * panel empty apart from the optional value dump. Example: profile 260 with device id 514 gets
     * the motor panel; profile 260 with device id 5 falls to the default case and gets nothing.
     */
    private void addExpandItem(Context context)
    {
        // Checking for null first means a device without a description skips this branch and goes
        // on to the profile checks, instead of throwing.
        if(null != device.getLocationDescription() && device.getLocationDescription().contains("lumi"))
        {
            addLvmiControlView(context);
        } else if (device.getProfileId() == 260)
        {
            // Each called method casts device to one model class. For every id listed here, the
            // device object must therefore be an instance of that class, or the cast throws
            // ClassCastException.
            switch (device.getDeviceId())
            {
                case 257:
                case 258:
                case 0xFF:
                case 260:
                    addLampControlView(context);
                    break;

                case 10:
                    addLockControlView(context);
                    break;

                case 0:
                case 9:
                case 256:
                case 259:
                    addSwitchControlView(context);
                    break;

                case 514:
                case 515:
                    addMotorControlView(context);
                    break;

                case 81:
                    addSmartPlugView(context);
                    break;

                case 768:
                    addHeatValueView(context);
                    break;

                case 769:
                    addThermostatControlView(context);
                    break;

                case 1026:
                    addIasZoneView(context);
                    break;

                case 4:
                case 12:
                case 262:
                case 770:
                    addSensorValueView(context);
                    break;

                case 1027:
                    addIasWornView(context);
                    break;

                case 82:
                    addInfraredView(context);
                    break;

                case 771:
                    addPumpControlView(context);
                    break;

                // Ids not listed add no panel under this profile.
                default:
            }
        }else if(device.getProfileId() == 0xC105)
        {
            // Under this profile only device id 2 gets a panel; any other id gets nothing.
            if(device.getDeviceId() == 2)
            {
                addPenetrate(context);
            }
        } else if(device.getProfileId() == 0xC05E)
        {
            switch (device.getDeviceId()) {
                case 256:
                case 512:
                case 528:
                case 544:
                    addLampControlView(context);
                    break;

                default:

            }
        }

        // When the application-wide flag is set, every key and value from the device's values map
        // is shown as gray text, each pair followed by four spaces, in the map's key order.
        // Example: a map holding on=1 and bri=50 shows "on:1    bri:50    ".
        if(MyApplication.isShowJson)
        {
            TextView valuesText = new TextView(context);
            StringBuilder sb = new StringBuilder();

            // A null values map still adds a text view, with empty text, rather than skipping it.
            if(null != device.getValues())
            {
                for(String key : device.getValues().keySet())
                {
                    sb.append(key).append(":").append(device.getValues().get(key)).append("    ");
                }
            }

            valuesText.setText(sb);
            valuesText.setTextColor(Color.GRAY);
            valuesText.setPadding(20, 10, 10, 20);

            // The text goes into expandView rather than the row, so it collapses with the panel.
            // It is added after the panel branch because each panel method clears expandView
            // first.
            expandView.addView(valuesText);
        }
    }

    /**
     * Builds the thermostat panel. A single click listener serves every fan, mode and work-mode
     * button and sends one field per click. The plus and minus buttons move the displayed value by
     * one and send an amount step together with the mode stored in the model.
     */
    private void addThermostatControlView(Context context)
    {
        expandView.removeAllViews();
        final ThermostatBean thermostatBean = (ThermostatBean) this.device;
        OnClickListener modeClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // Each click starts from the device's web control message with the device id
                    // added, then puts one field into it. A view id not listed in the switch sends
                    // nothing.
                    JSONObject jsonObject = thermostatBean.getWebControlMessage().put(AbsDevice.ID, thermostatBean.getId());
                    switch (v.getId())
                    {
                        case R.id.auto:
                            jsonObject.put("fan", ThermostatBean.FanMode.AUTO.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.middle:
                            jsonObject.put("fan", ThermostatBean.FanMode.MIDDLE.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.on_off:
                            jsonObject.put("fan", ThermostatBean.FanMode.CLOSE.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.mute:
                            jsonObject.put("fan", ThermostatBean.FanMode.MUTE.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.low:
                            jsonObject.put("fan", ThermostatBean.FanMode.LOW.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.high:
                            jsonObject.put("fan", ThermostatBean.FanMode.HIGH.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.auto_temp:
                            // Mode buttons also store the mode in the model, so that later plus
                            // and minus presses send it. Each mode button sends amount 0 along
                            // with the mode.
                            thermostatBean.setMode(ThermostatBean.Mode.AUTO);
                            jsonObject.put("mode", ThermostatBean.Mode.AUTO.getValue());
                            jsonObject.put("amount", 0);
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.hot_temp:
                            thermostatBean.setMode(ThermostatBean.Mode.HOT);
                            jsonObject.put("mode", ThermostatBean.Mode.HOT.getValue());
                            jsonObject.put("amount", 0);
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.cold_temp:
                            thermostatBean.setMode(ThermostatBean.Mode.COLD);
                            jsonObject.put("mode", ThermostatBean.Mode.COLD.getValue());
                            jsonObject.put("amount", 0);
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.work_auto:
                            jsonObject.put("workmode", ThermostatBean.WorkMode.AUTO.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.work_cold:
                            jsonObject.put("workmode", ThermostatBean.WorkMode.COLD.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.work_hot:
                            jsonObject.put("workmode", ThermostatBean.WorkMode.HOT.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.work_wind:
                            jsonObject.put("workmode", ThermostatBean.WorkMode.WIND.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.work_dhdy:
                            jsonObject.put("workmode", ThermostatBean.WorkMode.DHDY.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;
                        case R.id.work_close:
                            jsonObject.put("workmode", ThermostatBean.WorkMode.CLOSE.getValue());
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),thermostatBean.getGatewayId());
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The listener above is passed in at construction, so the view can attach it to its fan,
        // mode and work-mode buttons.
        final ThermostatControlView thermostatView = new ThermostatControlView(context, modeClick);
        // Seeds the adjustable value with the local temperature. The plus and minus handlers parse
        // this displayed text with BigDecimal, so it has to hold a plain decimal number.
        thermostatView.setValue(thermostatBean.getLocalTemperature());
        thermostatView.setAddListerner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a displayed "24.5" becomes "25.5". toPlainString keeps the text free of
                // exponent notation. The display changes at once, before the device answers.
                BigDecimal t = new BigDecimal(thermostatView.getValue());
                thermostatView.setValue(t.add(BigDecimal.ONE).toPlainString());
                try {
                    JSONObject json = thermostatBean.getWebControlMessage().put(AbsDevice.ID, thermostatBean.getId());
                    // The amount sent is 10 while the display moves by 1. Both numbers are fixed
                    // here and have to change together.
                    json.put("amount", 10);
                    // The mode is read from the model, which only the mode buttons in this panel
                    // set.
                    json.put("mode", thermostatBean.getMode());
                    Messenger.sendRemoteMessage(CommandProducer.setDevice(json), thermostatBean.getGatewayId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        thermostatView.setMinusListerner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal t = new BigDecimal(thermostatView.getValue());
                // The mirror of the plus handler: a displayed "24.5" becomes "23.5", and the
                // amount sent is -10.
                thermostatView.setValue(t.subtract(BigDecimal.ONE).toPlainString());
                try {
                    JSONObject json = thermostatBean.getWebControlMessage().put(AbsDevice.ID, thermostatBean.getId());
                    json.put("amount", -10);
                    json.put("mode", thermostatBean.getMode());
                    Messenger.sendRemoteMessage(CommandProducer.setDevice(json), thermostatBean.getGatewayId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // A separate read-only row that keeps the temperature from when the row was built, while
        // the adjustable value above it changes with each press.
        thermostatView.addItem(R.string.current_temp, thermostatBean.getLocalTemperature(), R.string.unit_temperature);

        expandView.addView(thermostatView.getContentView());
    }

    /**
     * Builds the pump panel. The fan buttons reuse the thermostat's fan modes and hand each one to
     * the pump's getLocalControlReq. Only the two power-mode buttons put a field into jsonObject
     * and send it through the gateway.
     */
    private void addPumpControlView(Context context)
    {
        expandView.removeAllViews();
        final Pump pump = (Pump) this.device;
        OnClickListener modeClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    JSONObject jsonObject = pump.getWebControlMessage().put(AbsDevice.ID, pump.getId());
                    switch (v.getId())
                    {
                        case R.id.auto:
                            pump.getLocalControlReq(ThermostatBean.FanMode.AUTO);
                            break;
                        case R.id.middle:
                            pump.getLocalControlReq(ThermostatBean.FanMode.MIDDLE);
                            break;
                        case R.id.on_off:
                            pump.getLocalControlReq(ThermostatBean.FanMode.CLOSE);
                            break;
                        case R.id.mute:
                            pump.getLocalControlReq(ThermostatBean.FanMode.MUTE);
                            break;
                        case R.id.low:
                            pump.getLocalControlReq(ThermostatBean.FanMode.LOW);
                            break;
                        case R.id.high:
                            pump.getLocalControlReq(ThermostatBean.FanMode.HIGH);
                            break;
                        case R.id.normal:
                            jsonObject.put("powermode", Pump.PowerMode.NORMAL.getValue());
                            // The model's power mode is updated before the message is sent, so the
                            // model shows the requested mode whether or not the device applies it.
                            pump.setPowerMode(Pump.PowerMode.NORMAL);
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),pump.getGatewayId());
                            break;
                        case R.id.save:
                            jsonObject.put("powermode", Pump.PowerMode.SAVE.getValue());
                            pump.setPowerMode(Pump.PowerMode.SAVE);
                            Messenger.sendRemoteMessage(CommandProducer.setDevice(jsonObject),pump.getGatewayId());
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        PumpControlView pumpView = new PumpControlView(context, modeClick);
        // The pump panel shows a single read-only row, the current temperature.
        pumpView.addItem(R.string.current_temp, pump.getLocalTemperature(), R.string.unit_temperature);
        expandView.addView(pumpView.getContentView());
    }

    /**
     * Builds the infrared panel. It shows two read-only rows, the command count and the work mode.
     * Two buttons send fixed code strings. The learn and control inputs take a slot number typed
     * by the user.
     */
    private void addInfraredView(Context context)
    {
        expandView.removeAllViews();
        final InfraredRepeat infraredRepeat = (InfraredRepeat) device;

        InfraredControlView icv = new InfraredControlView(context);
        icv.addItem(R.string.infrared_cmd_num, String.valueOf(infraredRepeat.getCmdNum()), R.string.unit_empty);
        icv.addItem(R.string.infrared_work_mode, String.valueOf(infraredRepeat.getWorkMode()), R.string.unit_empty);
        icv.setOnProjectorListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // This button and the next one each send their fixed code string unchanged, with
                // no input from the user.
                infraredRepeat.sendCode("30000102fd0030000060");
            }
        });
        icv.setOnTvListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                infraredRepeat.sendCode("3000120bf40200000043");
            }
        });
        icv.setOnLearnListener(new InfraredControlView.OnLearnListener() {
            @Override
            public void onLearn(String code)
            {
                try
                {
                    // Only whole numbers from 1 to 29 are accepted. Integer.valueOf throws on
                    // empty or non-numeric text, and the catch shows the same toast as an
                    // out-of-range number. Example: "30" and "abc" both show the toast, while "5"
                    // calls learn(5).
                    int value = Integer.valueOf(code);
                    if(value <= 0 || value >= 30)
                    {
                        ToastUtil.showShortToast(getContext(), R.string.invalid_infrared_code);
                    }
                    else
                    {
                        infraredRepeat.learn(value);
                    }
                }
                catch (Exception e)
                {
                    ToastUtil.showShortToast(getContext(), R.string.invalid_infrared_code);
                }
            }
        });
        icv.setOnControlListener(new InfraredControlView.OnControlListener() {
            @Override
            public void onControl(String code)
            {
                try
                {
                    // Same check as learning: only 1 to 29 reaches control. Anything else,
                    // including text that does not parse, shows the invalid-code toast.
                    int value = Integer.valueOf(code);
                    if(value <= 0 || value >= 30)
                    {
                        ToastUtil.showShortToast(getContext(), R.string.invalid_infrared_code);
                    }
                    else
                    {
                        infraredRepeat.control(value);
                    }
                }
                catch (Exception e)
                {
                    ToastUtil.showShortToast(getContext(), R.string.invalid_infrared_code);
                }
            }
        });
        expandView.addView(icv.getContentView());
    }

    /**
     * Builds the warning-device panel. It shows status and link quality, a cancel button that
     * sends an all-zero setting, and a confirm button that sends the selected options along with
     * two numeric fields.
     */
    private void addIasWornView(Context context)
    {
        expandView.removeAllViews();
        final IasWarning iasWarning = (IasWarning) this.device;

        final IasWornView iasWornView = new IasWornView(context);
        // Status 4 is shown as a fixed text label; any other status is shown as its number.
        if(iasWarning.getStatus() == 4)
        {
            iasWornView.addItem(R.string.current_status, "防拆打开", R.string.unit_empty);
        }
        else
        {
            iasWornView.addItem(R.string.current_status, String.valueOf(iasWarning.getStatus()), R.string.unit_empty);
        }
        iasWornView.addItem(R.string.lqi, String.valueOf(iasWarning.getLqi()), R.string.unit_empty);
        iasWornView.setOnCancleListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel builds the local setting with all six arguments zero and sends it through
                // the device's gateway.
                Messenger.sendRemoteMessage(CommandProducer.setDevice(iasWarning.getLocalSet(0,0,0,0,0,0)), iasWarning.getGatewayId());
            }
        });

        iasWornView.setOnSureListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty field counts as 0. Duration is capped at 65535 and strobe duty at 100.
                // Double.valueOf runs the cap check, so a large number is clamped before any
                // conversion to int. Example: "70000" becomes 65535, "300" stays 300, and a duty
                // of "150" becomes 100.
                int wd,sd;
                String duration = iasWornView.getWarnDuration();
                String duty = iasWornView.getStrobeDuty();
                if(duration.length() == 0)
                {
                    wd = 0;
                }
                else if(Double.valueOf(duration) > 65535)
                {
                    wd = 65535;
                }
                else
                {
                    wd = Integer.valueOf(duration);
                }

                if(duty.length() == 0)
                {
                    sd = 0;
                }
                else if(Double.valueOf(duty) > 100)
                {
                    sd = 100;
                }
                else
                {
                    sd = Integer.valueOf(duty);
                }
                // getLocalSet takes its arguments in this order: warning position, strobe
                // position, siren level position, duration, duty, strobe level position. The
                // positions come from the view's selectors.
                Messenger.sendRemoteMessage(CommandProducer.setDevice(iasWarning.getLocalSet(iasWornView.getWarnPosition(),iasWornView.getStrobePosition(),iasWornView.getSirenLevelPosition(),wd,sd,iasWornView.getStrobeLevelPosition())),iasWarning.getGatewayId());
            }
        });
        expandView.addView(iasWornView.getContentView());
    }

    /**
     * Builds a read-only panel for an intruder zone. Zone id, status and zone type are always
     * shown. Battery and link quality are added only for the contact switch, motion sensor and
     * fire sensor zone types.
     */
    private void addIasZoneView(Context context)
    {
        expandView.removeAllViews();
        final IntruderAlarm intruderAlarm = (IntruderAlarm) device;

        SensorValueView svv = new SensorValueView(context);
        svv.addItem(R.string.ias_zone_id, String.valueOf(intruderAlarm.getZoneId()), R.string.unit_empty);
        svv.addItem(R.string.ias_status, String.valueOf(intruderAlarm.getStatus()), R.string.unit_empty);
        svv.addItem(R.string.ias_zone_type, String.valueOf(intruderAlarm.getZonetype()), R.string.unit_empty);
        if (intruderAlarm.getZonetype() == IntruderAlarm.SS_IAS_ZONE_TYPE_CONTACT_SWITCH || intruderAlarm.getZonetype() == IntruderAlarm.SS_IAS_ZONE_TYPE_MOTION_SENSOR || intruderAlarm.getZonetype() == IntruderAlarm.SS_IAS_ZONE_TYPE_FIRE_SENSOR) {
            svv.addItem(R.string.battery_pt, String.valueOf(intruderAlarm.getBatteryPt()), R.string.unit_empty);
            svv.addItem(R.string.lqi, String.valueOf(intruderAlarm.getLqi()), R.string.unit_empty);
        }
        expandView.addView(svv.getContentView());
    }

    /**
     * Builds the motor panel. Open, close and stop buttons call up, down and stop on the model. A
     * seek bar sends a target percentage when the user lets go of it.
     */
    private void addMotorControlView(Context context)
    {
        expandView.removeAllViews();
        final MotorControlView mcv = new MotorControlView(context);
        final Motor motor = (Motor) device;

        mcv.addOpenListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                motor.up();
            }
        });
        mcv.addCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                motor.down();
            }
        });
        mcv.addStopListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                motor.stop();
            }
        });
        mcv.addPercentageListener(new DiscreteSeekBar.OnProgressChangeListener() {
            // Starts at -1, which means no user movement has been seen yet. Only changes made by
            // the user are recorded, so setting the bar in code never sends a command.
            int progress = -1;
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if(fromUser){
                    progress = value;
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // On release, a recorded value of 0 or more goes to setTo and is written back to
                // the bar, so the bar rests on the value that was sent.
                if(progress >= 0){
                    motor.setTo(progress);
                    seekBar.setProgress(progress);
                }
            }
        });
        // The initial position is set after the listener is attached. The listener ignores changes
        // where fromUser is false, so this call does not move the motor.
        mcv.setProgressValue(motor.getPercentage());
        expandView.addView(mcv.getContentView());
    }

    /**
     * Builds the smart plug panel. It has power and child-lock switches, three coefficient inputs
     * that are each checked before being sent, and six read-only measurement rows.
     */
    private void addSmartPlugView(final Context context)
    {
        expandView.removeAllViews();
        final SmartPlugView spv = new SmartPlugView(context);
        final SmartPlug smartPlug = (SmartPlug) device;
        // The child-lock control is shown only when the flag equals 1; any other value hides it.
        if(smartPlug.getIsChildLock() == 1)
        {
            spv.showChildLock();
        }
        else
        {
            spv.hideChildLock();
        }

        // The three coefficient buttons share one rule. Empty text shows a toast. A number that is
        // 0 or less shows a different toast. Any other value is sent under its own key: VDiv for
        // voltage, CDiv for current and PDiv for power. Example: "3" sends VDiv=3, and "0" only
        // shows the toast.
        spv.setVoltageOnClickListenerImpl(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String value = spv.getVoltageValue();
                if(TextUtils.isEmpty(value))
                {
                    ToastUtil.showShortToast(context, "请输入电压系数");
                }
                else
                {
                    int div = Integer.valueOf(value);
                    if(div <= 0)
                    {
                        ToastUtil.showShortToast(context, "电压系数必须是大于0的数");
                    }
                    else
                    {
                        smartPlug.sendMessage("VDiv", div);
                    }
                }
            }
        });

        spv.setElecOnClickListenerImpl(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String value = spv.getElecValue();
                if(TextUtils.isEmpty(value))
                {
                    ToastUtil.showShortToast(context, "请输入电流系数");
                }
                else
                {
                    int div = Integer.valueOf(value);
                    if(div <= 0)
                    {
                        ToastUtil.showShortToast(context, "电流系数必须是大于0的数");
                    }
                    else
                    {
                        smartPlug.sendMessage("CDiv", div);
                    }
                }
            }
        });

        spv.setPowerOnListenerImpl(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String value = spv.getPowerValue();
                if(TextUtils.isEmpty(value))
                {
                    ToastUtil.showShortToast(context, "请输入功率系数");
                }
                else
                {
                    int div = Integer.valueOf(value);
                    if(div <= 0)
                    {
                        ToastUtil.showShortToast(context, "功率系数必须是大于0的数");
                    }
                    else
                    {
                        smartPlug.sendMessage("PDiv", div);
                    }
                }
            }
        });

        // Both switches get their initial states before their listeners are attached, so showing
        // the current state does not call open or openChildLock.
        spv.setSwitchChecked(smartPlug.isOn());
        spv.setChildLockChecked(smartPlug.isChildLock());
        spv.setOnSwitchListener(new SmoothCompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCompoundButton smoothCompoundButton, boolean b)
            {
                smartPlug.open(b);
            }
        });
        spv.setOnChildLockListener(new SmoothCompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCompoundButton smoothCompoundButton, boolean b)
            {
                smartPlug.openChildLock(b);
            }
        });
        // Each measurement is converted with String.valueOf and shown next to its unit; the power
        // factor has no unit.
        spv.addItem(R.string.voltage, String.valueOf(smartPlug.getVoltage()) , R.string.unit_voltage);
        spv.addItem(R.string.current, String.valueOf(smartPlug.getCurrent()) , R.string.unit_current);
        spv.addItem(R.string.energy, String.valueOf(smartPlug.getEnergy()), R.string.unit_energy);
        spv.addItem(R.string.activePower, String.valueOf(smartPlug.getActivePower()), R.string.unit_power);
        spv.addItem(R.string.reactivePower, String.valueOf(smartPlug.getReactivePower()), R.string.unit_power);
        spv.addItem(R.string.factorPower, String.valueOf(smartPlug.getFactorPower()), R.string.unit_empty);
        expandView.addView(spv.getContentView());
    }

    /**
     * Builds a heating panel. A switch comes first, and below it read-only rows for the measured
     * temperature and the heat setting.
     */
    private void addHeatValueView(Context context)
    {
        expandView.removeAllViews();
        final SwitchControlView switchControlView = new SwitchControlView(context);
        SensorValueView svv = new SensorValueView(context);
        final HeatingCooling heatingCooling = (HeatingCooling) device;

        svv.addItem(R.string.str_measure_temp, heatingCooling.getMeatemp(), R.string.unit_temperature);
        svv.addItem(R.string.str_heatset, heatingCooling.getHeatset(), R.string.unit_temperature);
        // The state is set before the listener is attached, so showing the current state sends no
        // command.
        switchControlView.setState(device.isOn());
        switchControlView.setStateChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When a user is logged in, the command goes over HTTP: a PUT to the devices
                // endpoint addressed by the device's web id. Its body is the web control message
                // plus the access token and an st object holding the new on state. Without a
                // login, the model's open is called directly.
                if(User.getInstance().isLogin()) {
                    try {
                        JSONObject st = new JSONObject();

                        JSONObject json = device.getWebControlMessage();
                        json.put("access_token", User.getInstance().getAccessToken());
                        st.put("on", isChecked);
                        json.put("st", st);
                        VolleyHelper.putRequest(context, "http://203.0.113.10:1338/api/devices/"
                                + device.getWebId(), json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    device.open(isChecked);
                }
            }
        });
        expandView.addView(switchControlView.getContentView());
        expandView.addView(svv.getContentView());
    }

    /**
     * Builds read-only sensor rows. The instanceof tests run in order and the first match wins. A
     * device that matches none of them gets an empty value view.
     */
    private void addSensorValueView(Context context)
    {
        expandView.removeAllViews();
        SensorValueView svv = new SensorValueView(context);

        if(device instanceof IlluminationSensor)
        {
            final IlluminationSensor illuminationSensor = (IlluminationSensor) device;
            svv.addItem(R.string.current_illumination, illuminationSensor.getNowLux(), R.string.unit_illumination);
            svv.addItem(R.string.target_illumination, illuminationSensor.getTargetLux(), R.string.unit_illumination);
        }
        else if(device instanceof SceneSelector)
        {
            svv.addItem(R.string.scene_selector_value, String.valueOf(((SceneSelector)device).getValue()), R.string.unit_empty);
        }
        else if(device instanceof EnvironmentDetector)
        {
            EnvironmentDetector environmentDetector = (EnvironmentDetector)device;
            // Negative battery and link quality values count as missing, and their rows are left
            // out.
            if(environmentDetector.getBatteryPt() >= 0)
            {
                svv.addItem(R.string.battery_pt, String.valueOf(environmentDetector.getBatteryPt()), R.string.unit_empty);
            }
            if(environmentDetector.getLqi() >= 0)
            {
                svv.addItem(R.string.lqi, String.valueOf(environmentDetector.getLqi()), R.string.unit_empty);
            }
            // Each sensor unit adds one row using its own description, value and unit, in list
            // order.
            List<Sensor> sensors = environmentDetector.getSensorUnits();
            for(int i=0; i<sensors.size(); i++)
            {
                Sensor sensor = sensors.get(i);
                svv.addItem(sensor.getDsp(), sensor.getSensorValue(), sensor.getUnit());
            }
        }
        else if(device instanceof TemperatureSensor)
        {
            TemperatureSensor temperatureSensor = (TemperatureSensor)device;
            List<Sensor> sensors = temperatureSensor.getSensorUnits();
            for(int i=0; i<sensors.size(); i++)
            {
                Sensor sensor = sensors.get(i);
                svv.addItem(sensor.getDsp(), sensor.getSensorValue(), sensor.getUnit());
            }
        }

        expandView.addView(svv.getContentView());
    }

    /**
     * Builds the lock panel. It shows battery, status and link quality rows, and buttons to lock,
     * unlock and toggle.
     */
    private void addLockControlView(Context context) {
        expandView.removeAllViews();
        final Lock lock = (Lock) device;

        final LockControlView lcv = new LockControlView(context);
        lcv.setState(device.isOn());
        // Battery is shown as half the raw value, using integer division, followed by a percent
        // sign. Example: a raw 175 shows "87%".
        lcv.addItem(R.string.battery_pt, String.valueOf(lock.getBatpt() / 2) + "%", R.string.unit_empty);
        // Status codes 0 to 3 each show a fixed text label. Any other code adds no status row.
        if(lock.getSta() == 0)
        {
            lcv.addItem(R.string.current_status, "正常锁门", R.string.unit_empty);
        }
        else if (lock.getSta() == 1)
        {
            lcv.addItem(R.string.current_status, "门外反锁", R.string.unit_empty);
        }
        else if (lock.getSta() == 2)
        {
            lcv.addItem(R.string.current_status, "门未上锁", R.string.unit_empty);
        }
        else if(lock.getSta() == 3)
        {
            lcv.addItem(R.string.current_status, "门内反锁", R.string.unit_empty);
        }
        lcv.addItem(R.string.lqi, String.valueOf(lock.getLqi()), R.string.unit_empty);

        lcv.setOnLockListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lock button always goes through the local model, whether or not a user is
                // logged in; only the unlock button checks for a login.
                device.open(true);
            }
        });
        lcv.setOnUnlockListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, the unlock button sends a PUT to the devices endpoint with
                // st.lock set to true. Without a login it calls open(false) on the model.
                if(User.getInstance().isLogin()) {
                    try {
                        JSONObject st = new JSONObject();

                        JSONObject json = device.getWebControlMessage();
                        json.put("access_token", User.getInstance().getAccessToken());
                        st.put("lock", true);
                        json.put("st", st);
                        VolleyHelper.putRequest(context, "http://203.0.113.10:1338/api/devices/"
                                + device.getWebId(), json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    device.open(false);
                }
            }
        });
        lcv.setOnToggleListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle always uses the local model.
                device.toggle();
            }
        });
        expandView.addView(lcv.getContentView());
    }

    /**
     * Builds the switch panel. It has optional power rows, a power-coefficient input and an on/off
     * switch.
     */
    private void addSwitchControlView(final Context context)
    {
        expandView.removeAllViews();
        final SwitchControlView scv = new SwitchControlView(context);
        // Each power row is added only when the device reports a non-empty string for it.
        if(!TextUtils.isEmpty(device.getActp()))
        {
            scv.addItem(R.string.activePower, device.getActp(), R.string.unit_power);
        }
        if(!TextUtils.isEmpty(device.getPdiv()))
        {
            scv.addItem(R.string.str_power_coefficient, device.getPdiv(), R.string.unit_power);

        }

        // The power coefficient follows the same rule as the smart plug inputs: empty or
        // non-positive input shows a toast, and any other value is sent as PDiv through the
        // device.
        scv.setOnClickListernerImpl(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String value = scv.getEditValue();
                if(TextUtils.isEmpty(value))
                {
                    ToastUtil.showShortToast(context, "请输入功率系数");
                }
                else
                {
                    int div = Integer.valueOf(value);
                    if(div <= 0)
                    {
                        ToastUtil.showShortToast(context, "功率系数必须是大于0的数");
                    }
                    else
                    {
                        device.sendMessage("PDiv", div);
                    }
                }
            }
        });

        // The listener is removed before setState, so the initial state cannot trigger a command.
        // The real listener is attached only afterwards.
        scv.setStateChangeListener(null);
        scv.setState(device.isOn());
        scv.setStateChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When logged in, the switch sends an HTTP PUT carrying st.on and the access
                // token. Without a login it calls open on the model.
                if(User.getInstance().isLogin()) {
                    try {
                        JSONObject st = new JSONObject();

                        JSONObject json = device.getWebControlMessage();
                        json.put("access_token", User.getInstance().getAccessToken());
                        st.put("on", isChecked);
                        json.put("st", st);
                        VolleyHelper.putRequest(context, "http://203.0.113.10:1338/api/devices/"
                            + device.getWebId(), json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    device.open(isChecked);
                }
            }
        });
        expandView.addView(scv.getContentView());
    }

    /**
     * Builds the pass-through panel. It shows the current rwd value and a box for sending new
     * text.
     */
    private void addPenetrate(Context context)
    {
        expandView.removeAllViews();
        final PenetrateControlView penetrateControlView = new PenetrateControlView(context);
        final PenetrateDevice penetrateDevice = (PenetrateDevice) device;

        penetrateControlView.setOnSureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = penetrateControlView.getRwdValue();
                // Empty input shows a toast. Any other text is sent unchanged, and a success toast
                // follows straight after the call, without waiting for a reply.
                if(TextUtils.isEmpty(value))
                {
                    ToastUtil.showShortToast(context, "请输入rwd");
                }
                else
                {
                    penetrateDevice.sendRwdRomoteMessage(value);
                    ToastUtil.showShortToast(context, "发送成功");
                }
            }
        });
        penetrateControlView.addItem(R.string.current_rwd, penetrateDevice.getRwd(), R.string.unit_empty);

        expandView.addView(penetrateControlView.getContentView());
    }

    /**
     * Builds the lamp panel. The instanceof tests run in order and the first match wins. That
     * match decides which sliders are hidden and seeds brightness, saturation, colour temperature
     * and the on state from the model. A device that matches none of them gets every control
     * visible and nothing seeded.
     */
    private void addLampControlView(final Context context) {
        expandView.removeAllViews();
        final LampControlView lcv = new LampControlView(context);
        // A colour lamp hides colour temperature. A colour-temperature lamp hides hue and
        // saturation. An extended colour lamp keeps all controls. Dimmable lamps and lamp
        // controllers keep only brightness.
        if (device instanceof ColorLamp) {
            lcv.setCtpVisibility(View.GONE);
            ColorLamp colorLamp = (ColorLamp) device;
            lcv.setBri(colorLamp.getBri());
            lcv.setSat(colorLamp.getSat());
            lcv.setOn(colorLamp.isOn());
        }
        else if (device instanceof ColorTemperatureLamp)
        {
            lcv.setHueVisibility(View.GONE);
            lcv.setSatVisibility(View.GONE);
            ColorTemperatureLamp colorTemperatureLamp = (ColorTemperatureLamp) device;
            lcv.setBri(colorTemperatureLamp.getBri());
            lcv.setCtp(colorTemperatureLamp.getCtp());
            lcv.setOn(colorTemperatureLamp.isOn());
        }
        else if(device instanceof ExtendedColorLamp)
        {
            ExtendedColorLamp extendedColorLamp = (ExtendedColorLamp) device;
            lcv.setBri(extendedColorLamp.getBri());
            lcv.setSat(extendedColorLamp.getSat());
            lcv.setCtp(extendedColorLamp.getCtp());
            lcv.setOn(extendedColorLamp.isOn());
        }else if(device instanceof DimmableLamp)
        {
            lcv.setHueVisibility(View.GONE);
            lcv.setSatVisibility(View.GONE);
            lcv.setCtpVisibility(View.GONE);
            DimmableLamp dimmableLamp = (DimmableLamp) device;
            lcv.setBri(dimmableLamp.getBri());
            lcv.setOn(dimmableLamp.isOn());
        }else if(device instanceof LampController)
        {
            lcv.setHueVisibility(View.GONE);
            lcv.setSatVisibility(View.GONE);
            lcv.setCtpVisibility(View.GONE);
            LampController lampController = (LampController) device;
            lcv.setBri(lampController.getBri());
            lcv.setOn(lampController.isOn());
        }

        // While the picker moves, the colour is only previewed with showHue. The command is sent
        // from afterColorSelected, once the selection is finished.
        lcv.setOnHueChangeListener(new ColorPicker.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                lcv.showHue(color);
            }

            @Override
            public void afterColorSelected(int color) {
                Logger.e("20170301ColorTest", "color : " + color);
                // The colour is turned into a hue value by AbsDevice.getHue. With a login it is
                // sent as st.hue in a PUT; without one it goes to adjustHue on the model.
                if(User.getInstance().isLogin()) {
                    try {
                        Logger.e("20170301ColorTest", "remote hue : " + AbsDevice.getHue(color));
                        JSONObject st = new JSONObject();

                        JSONObject json = device.getWebControlMessage();
                        json.put("access_token", User.getInstance().getAccessToken());
                        st.put("hue", AbsDevice.getHue(color));
                        json.put("st", st);
                        VolleyHelper.putRequest(context, "http://203.0.113.10:1338/api/devices/"
                                + device.getWebId(), json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.e("20170301ColorTest", "local hue : " + AbsDevice.getHue(color));
                    device.adjustHue(AbsDevice.getHue(color));
                }
            }
        });
        lcv.setProgressChangedListener(new LampControlView.ProgressChangedListener() {
            // Shared by all three sliders. Every change is recorded together with its fromUser
            // flag, including changes made in code. Starting a touch resets progress to -1, so a
            // touch that never moves a slider sends nothing.
            int progress = -1;
            boolean isFromUser;

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                progress = value;
                isFromUser = fromUser;
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                progress = -1;
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar, LampControlView.TYPE type) {
                // Brightness is sent only when the last change came from the user. Saturation and
                // colour temperature are sent whatever the flag says. Example: dragging saturation
                // to 40 and releasing sends sat=40.
                if (progress > -1) {
                    if(User.getInstance().isLogin()) {
                        try {
                            JSONObject st = new JSONObject();

                            JSONObject json = device.getWebControlMessage();
                            // With a login, st holds only the field of the slider that was
                            // released, and it goes out in one PUT together with the access token.
                            switch (type) {
                                case BRI:
                                    if(isFromUser) {
                                        st.put("bri", progress);
                                    }
                                    break;
                                case SAT:
                                    st.put("sat", progress);
                                    break;
                                case CTP:
                                    st.put("ctp", progress);
                                    break;

                            }
                            json.put("access_token", User.getInstance().getAccessToken());
                            json.put("st", st);
                            VolleyHelper.putRequest(context, "http://203.0.113.10:1338/api/devices/"
                                    + device.getWebId(), json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a login, the same choice of slider calls adjustBri, adjustSat or
                        // adjustCtp on the model.
                        switch (type) {
                            case BRI:
                                if(isFromUser) {
                                    device.adjustBri(progress);
                                }
                                break;
                            case SAT:
                                device.adjustSat(progress);
                                break;
                            case CTP:
                                device.adjustCtp(progress);
                                break;
                        }
                    }

                }
            }
        });
        lcv.setOnOffListener(new SmoothCompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCompoundButton smoothCompoundButton, boolean b) {

                // With a login, the on/off switch sends st.on in a PUT; without one it calls open
                // on the model.
                if(User.getInstance().isLogin()) {
                    try {
                        JSONObject st = new JSONObject();

                        JSONObject json = device.getWebControlMessage();
                        json.put("access_token", User.getInstance().getAccessToken());
                        st.put("on", b);
                        json.put("st", st);
                        VolleyHelper.putRequest(context, "http://203.0.113.10:1338/api/devices/"
                                + device.getWebId(), json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    device.open(b);
                }
            }
        });
        expandView.addView(lcv.getContentView());
    }

    /**
     * Builds a panel for devices whose description contains "lumi". Magnet and switch devices show
     * an ON or OFF label. A plug gets a switch wired to open, plus a press-count row. A motion
     * device shows its occupancy value. Any other class gets an empty panel.
     */
    private void addLvmiControlView(Context context)
    {
        expandView.removeAllViews();
        final LvmiControlView lcv = new LvmiControlView(context);
        if(device instanceof LvmiMagnet)
        {
            LvmiMagnet lvmiMagnet = (LvmiMagnet) device;
            lcv.addTextView(R.string.current_status, lvmiMagnet.isOn() ? "ON" : "OFF");
        }else if(device instanceof LvmiPlug){
            LvmiPlug lvmiPlug = (LvmiPlug) device;
            // No initial checked state is passed to this switch. Each change calls open on the
            // model directly, with no login check.
            lcv.addSwitchView(new SmoothCompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCompoundButton smoothCompoundButton, boolean b) {
                    device.open(b);
                }
            });
            lcv.addTextView("Press Count", String.valueOf(lvmiPlug.getPressCount()));
        }else if(device instanceof LvmiSwitch){
            LvmiSwitch lvmiSwitch = (LvmiSwitch) device;
            lcv.addTextView(R.string.current_status, lvmiSwitch.isOn() ? "ON" : "OFF");
        }else if(device instanceof LvmiMotion)
        {
            LvmiMotion lvmiMotion = (LvmiMotion) device;
            lcv.addTextView("Occupancy", String.valueOf(lvmiMotion.getOccupancy()));
        }

        expandView.addView(lcv.getContentView());
    }

    /**
     * Inflates the row layout and stores childView and expandView for the panel methods. It fills
     * in the id and the endpoint label, then wires the header so that a tap opens or closes the
     * panel with animations.
     */
    private View getChildView(Context context)
    {
        childView = View.inflate(context, R.layout.list_item_device_control, null);
        expandView = (LinearLayout)childView.findViewById(R.id.expand_view);
        final ImageView expandIndicator = (ImageView) childView.findViewById(R.id.expand_indicator);
        TextView idView = (TextView) childView.findViewById(R.id.dev_id);
        idView.setText(device.getId());
        TextView ep = (TextView) childView.findViewById(R.id.dev_ep);
        // The endpoint label is the localized prefix followed by the numeric endpoint id.
        ep.setText(context.getResources().getString(R.string.endpoint).concat(String.valueOf(device.getEndpointId())));
        childView.findViewById(R.id.header).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opening: the panel is made visible before the fade-in so the animation can be
                // seen, and the arrow turns from 180 to 360 degrees in 300 ms. Closing: the panel
                // fades out and becomes GONE only when the fade ends, and the arrow turns back
                // over 500 ms.
                if(expandView.getVisibility() != View.VISIBLE)
                {
                    expandView.setVisibility(View.VISIBLE);
                    AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
                    aa.setDuration(500);
                    // fillAfter keeps each animation's end state, so the panel stays opaque and
                    // the arrow stays turned once the animation has finished.
                    aa.setFillAfter(true);
                    expandView.startAnimation(aa);

                    // The pivot is in pixels, taken from the arrow's size at the moment of the
                    // tap, so the arrow turns about its own centre.
                    RotateAnimation ra = new RotateAnimation(180, 360,expandIndicator.getWidth() / 2, expandIndicator.getHeight() / 2);
                    ra.setDuration(300);
                    ra.setFillAfter(true);
                    expandIndicator.startAnimation(ra);
                }
                else
                {
                    AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);
                    aa.setDuration(500);
                    aa.setFillAfter(true);
                    aa.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Hiding waits for the end of the fade. Setting GONE at the start
                            // would remove the panel before the fade could be seen.
                            expandView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
                    expandView.startAnimation(aa);

                    RotateAnimation ra = new RotateAnimation(360,180,expandIndicator.getWidth() / 2, expandIndicator.getHeight() / 2);
                    ra.setDuration(500);
                    ra.setFillAfter(true);
                    expandIndicator.startAnimation(ra);
                }
            }
        });
        return childView;
    }

    /**
     * Builds a transparent spacer at least 20 pixels high that separates this row from the next
     * one.
     */
    private View getDivider(Context context)
    {
        View view = new View(context);
        view.setMinimumHeight(20);
        view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        return view;
    }

}
