/*
 * Models a pass-through device that holds a data string and can send any string as-is under key
 * rwd.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

/**
 * desc：透传设备
 */
public class PenetrateDevice extends AbsDevice {
    private String rwd;//透传数据

    public String getRwd() {
        return rwd;
    }

    public void setRwd(String rwd) {
        this.rwd = rwd;
    }

    public void sendRwdRomoteMessage(String rwd) {
        // Sends only the argument and leaves the rwd field unchanged, so getRwd keeps returning
        // whatever setRwd last stored.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("rwd", rwd)), getGatewayId());
    }

    @Override
    public int getDevTypeResId() {
        return R.string.str_penetrate;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_penetrate_online : R.drawable.ic_penetrate_offline;
    }
}
