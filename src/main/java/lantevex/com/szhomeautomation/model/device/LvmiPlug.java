/*
 * Models a smart plug with a cached on state and a key-press count. open updates the cache and
 * sends it under key on, the same way Lamp does.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class LvmiPlug extends AbsDevice
{
    private boolean on; // 是否打开
    /**
     * Only stored through setPressCount; nothing here sends or changes it.
     */
    private int pressCount; // 按键次数

    @Override
    public boolean isOn()
    {
        return on;
    }

    public void setOn(boolean on)
    {
        this.on = on;
    }

    public int getPressCount()
    {
        return pressCount;
    }

    public void setPressCount(int pressCount)
    {
        this.pressCount = pressCount;
    }

    @Override
    public void open(boolean open)
    {
        setOn(open);
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("on", open)), getGatewayId());
    }

    @Override
    public int getDevTypeResId()
    {

        return R.string.lvmi_plug;
    }

    @Override
    public int getDrawableResId()
    {
        return isOnline() ? R.drawable.ic_smart_socket_online : R.drawable.ic_smart_socket_offline;
    }
}
