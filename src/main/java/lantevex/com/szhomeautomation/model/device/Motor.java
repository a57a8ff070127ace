/*
 * Models a motor-driven device with a work mode and a position percentage. up, down and stop send
 * ctrl values 1, 0 and 2 without touching the cached fields. setTo records the percentage and then
 * sends it under key pt.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class Motor extends AbsDevice
{
    private int workMode;   // 工作模式
    private int percentage; // 百分比

    public int getWorkMode()
    {
        return workMode;
    }

    public void setWorkMode(int workMode)
    {
        this.workMode = workMode;
    }

    public int getPercentage()
    {
        return percentage;
    }

    public void setPercentage(int percentage)
    {
        this.percentage = percentage;
    }

    @Override
    public int getDevTypeResId()
    {
        return R.string.motor;
    }

    @Override
    public int getDrawableResId()
    {
        return isOnline() ? R.drawable.ic_electric_motor_online : R.drawable.ic_electric_motor_offline;
    }

    /**
     * 向上
     */
    public void up()
    {
        // ctrl 1 is up, 0 is down and 2 is stop. The values are not in method order, so take care
        // when adding commands.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("ctrl", 1)), getGatewayId());
    }

    /**
     * 向下
     */
    public void down()
    {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("ctrl", 0)), getGatewayId());
    }

    /**
     * 停止
     */
    public void stop()
    {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("ctrl", 2)), getGatewayId());
    }

    /**
     * 设置百分比
     */
    public void setTo(int percentage)
    {
        // The percentage is cached as given, with no range check, and then sent.
        setPercentage(percentage);
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("pt", percentage)), getGatewayId());
    }
}
