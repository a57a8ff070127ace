package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

/**
 * Touch panel (profile 0x0104, device 0x0000 or 0x0100): a switch that also reports power
 * (actp) and its coefficient (PDiv), both held by AbsDevice.
 */
public class TouchBoard extends AbsDevice {
    private boolean on;

    @Override
    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    @Override
    public void open(boolean open) {
        // As in Lamp: the local flag changes first, then one "on" message goes to the gateway.
        setOn(open);
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject(ON, open)), getGatewayId());
    }

    @Override
    public int getDevTypeResId() {
        return R.string.touch_board;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_smart_socket_online : R.drawable.ic_smart_socket_offline;
    }
}
