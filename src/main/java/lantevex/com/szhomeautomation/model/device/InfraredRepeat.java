/*
 * Models an infrared repeater with a command count and a work mode. It sends three kinds of
 * request through the gateway: control, learn and raw code. None of these requests changes the
 * cached fields.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class InfraredRepeat extends AbsDevice
{
    private int cmdNum; // 命令条数
    private int workMode;   // 工作模式

    public int getCmdNum()
    {
        return cmdNum;
    }

    public void setCmdNum(int cmdNum)
    {
        this.cmdNum = cmdNum;
    }

    public int getWorkMode()
    {
        return workMode;
    }

    public void setWorkMode(int workMode)
    {
        this.workMode = workMode;
    }

    @Override
    public int getDevTypeResId()
    {
        return R.string.infrared_repeat;
    }

    @Override
    public int getDrawableResId()
    {
        return isOnline() ? R.drawable.ic_infrared_repeat_online : R.drawable.ic_infrared_repeat_offline;
    }

    public void control(int value)
    {
        // Sends the value under key inct; learn and sendCode below use inle and incd in the same
        // way.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("inct", value)), getGatewayId());
    }

    public void learn(int value)
    {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("inle", value)), getGatewayId());
    }

    public void sendCode(String code)
    {
        // The code string is passed through as given, with no checks here.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("incd", code)), getGatewayId());
    }
}
