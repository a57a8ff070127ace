/*
 * Models a plain on/off lamp that caches its state and sends on/off commands. ExtendedColorLamp
 * and LampController extend it and route brightness through its open.
 */
package lantevex.com.szhomeautomation.model.device;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class Lamp extends AbsDevice
{
    private boolean on; // 是否打开

    @Override
    public boolean isOn()
    {
        return on;
    }

    public void setOn(boolean on)
    {
        this.on = on;
    }

    @Override
    public void open(boolean open)
    {
        // The cache is set before sending, so isOn reflects the request even before the device
        // answers. The payload key is "on" with a boolean value.
        setOn(open);
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("on", open)), getGatewayId());
    }

    @StringRes
    @Override
    public int getDevTypeResId()
    {

        return R.string.lamp;
    }

    @DrawableRes
    @Override
    public int getDrawableResId()
    {
        return isOnline() ? R.drawable.ic_lamp_online : R.drawable.ic_lamp_offline;
    }

}
