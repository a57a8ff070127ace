/*
 * A dimmable lamp that adds a cached brightness to Lamp's on/off behaviour.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class LampController extends Lamp
{
    private int bri;    // 亮度

    public int getBri()
    {
        return bri;
    }

    public void setBri(int bri)
    {
        this.bri = bri;
    }

    @Override
    public void adjustBri(int bri)
    {
        setBri(bri);
        // A brightness of 1 or less means off. The on/off command from open is sent first, then
        // the brightness, so bri 50 sends on=true then bri=50.
        if (bri <= 1)
        {
            open(false);
        }else open(true);
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("bri", bri)), getGatewayId());
    }

    @Override
    public int getDevTypeResId()
    {
        return R.string.lamp_controller;
    }

}
