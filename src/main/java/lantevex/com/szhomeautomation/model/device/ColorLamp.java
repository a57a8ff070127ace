/*
 * Lamp model with brightness, hue and saturation that turns each adjust call into a set-device
 * command for its gateway; only adjustBri records the value locally, while getColor renders the
 * stored hue as an Android color.
 */
package lantevex.com.szhomeautomation.model.device;

import android.graphics.Color;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class ColorLamp extends Lamp {
    private int bri;//0~255
    private int hue;//0~255
    private int sat;//0~255


    public int getBri() {
        return bri;
    }

    public void setBri(int bri) {
        this.bri = bri;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getSat() {
        return sat;
    }

    public void setSat(int sat) {
        this.sat = sat;
    }

    @Override
    public void adjustBri(int brightness) {
        setBri(brightness);
        // A brightness of 0 or 1 counts as off and 2 or above as on, and open is called before the
        // command is sent.
        if (brightness<=1){
            open(false);
        }else {
            open(true);
        }
        String str = CommandProducer.setDevice(getJsonObject(BRI,brightness));
        Messenger.sendRemoteMessage(str,getGatewayId());
    }

    @Override
    public void adjustHue(int hue) {
        String str = CommandProducer.setDevice(getJsonObject(HUE,hue));
        Messenger.sendRemoteMessage(str,getGatewayId());
    }

    @Override
    public void adjustSat(int sat) {
        String str = CommandProducer.setDevice(getJsonObject(SAT,sat));
        Messenger.sendRemoteMessage(str,getGatewayId());
    }

    public int getColor(){
        // Maps 0..255 to degrees in integer arithmetic: hue 85 gives 85*360/255 = 120, and hue 100
        // gives 141 after truncation.
        float [] HSV = {hue*360/255,255,255};
        return Color.HSVToColor(HSV);
    }

    @Override
    public int getDevTypeResId() {
        return R.string.color_lamp;
    }
}
