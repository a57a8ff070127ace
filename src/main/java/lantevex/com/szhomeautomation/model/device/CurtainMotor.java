/*
 * Motor model that sends up, down, stop and position commands to its gateway through the ctrl and
 * pt attributes, and picks its icon by online state.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class CurtainMotor extends Motor {
    private int percentage;

    @Override
    public int getPercentage() {
        return percentage;
    }

    @Override

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.motor;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_electric_motor_online : R.drawable.ic_electric_motor_offline;
    }

    /**
     * ctrl takes 1 for up, 0 for down and 2 for stop.
     */
    @Override
    public void up() {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject(CONTROL, 1)), getGatewayId());
    }

    @Override
    public void down() {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject(CONTROL, 0)), getGatewayId());
    }

    @Override
    public void stop() {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject(CONTROL, 2)), getGatewayId());
    }

    @Override
    public void setTo(int percentage) {
        setPercentage(percentage);
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject(PERCENTAGE, percentage)), getGatewayId());
    }
}
