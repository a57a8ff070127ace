/*
 * Models a colour lamp that caches brightness, colour temperature, hue and saturation. Each
 * adjustment builds a payload with getJsonObject, wraps it with CommandProducer.setDevice and
 * passes it to Messenger.sendRemoteMessage together with the gateway id. Only a brightness change
 * also drives the on/off state inherited from Lamp.
 */
package lantevex.com.szhomeautomation.model.device;

import android.graphics.Color;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class ExtendedColorLamp extends Lamp
{
    private int bri;    // brightness 亮度
    private int ctp;    // color temperature 色温
    private int hue;    // 色度
    private int sat;    //   饱和度

    public int getBri()
    {
        return bri;
    }

    public void setBri(int bri)
    {
        this.bri = bri;
    }

    public int getCtp()
    {
        return ctp;
    }

    public void setCtp(int ctp)
    {
        this.ctp = ctp;
    }

    public int getHue()
    {
        return hue;
    }

    public void setHue(int hue)
    {
        this.hue = hue;
    }

    public int getSat()
    {
        return sat;
    }

    public void setSat(int sat)
    {
        this.sat = sat;
    }

    @Override
    public void adjustBri(int bri)
    {
        setBri(bri);
        // A brightness of 1 or less counts as off. open runs first, so the on/off command goes out
        // before the brightness one: bri 0 sends on=false then bri=0, and bri 200 sends on=true
        // then bri=200.
        if (bri <= 1)
        {
            open(false);
        }else open(true);
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("bri", bri)), getGatewayId());
    }

    @Override
    public void adjustCtp(int ctp)
    {
        // This only sends. The cached ctp changes only through setCtp, and hue and sat below work
        // the same way.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("ctp", ctp)), getGatewayId());
    }

    @Override
    public void adjustHue(int hue)
    {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("hue", hue)), getGatewayId());
    }

    @Override
    public void adjustSat(int sat)
    {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("sat", sat)), getGatewayId());
    }

    public int getColor()
    {
        // Hue is scaled from 0..255 to degrees with integer math, so the fraction is dropped
        // before it becomes a float: hue 128 gives 128*360/255 = 180.
        float[] HSV = new float[]{
                hue*360/255,255,255
        };

        return Color.HSVToColor(HSV);
    }

    @Override
    public int getDevTypeResId()
    {
        return R.string.extended_color_lamp;
    }

}
