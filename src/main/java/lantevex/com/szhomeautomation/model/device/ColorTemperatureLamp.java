/*
 * Lamp model with brightness and color temperature whose adjust calls become set-device commands;
 * adjustBri also stores the value and calls open, while adjustCtp only sends.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class ColorTemperatureLamp extends Lamp {
    private int bri;
    private int ctp;

    public int getBri() {
        return bri;
    }

    public void setBri(int bri) {
        this.bri = bri;
    }

    public int getCtp() {
        return ctp;
    }

    public void setCtp(int ctp) {
        this.ctp = ctp;
    }

    @Override
    public void adjustBri(int brightness) {
        setBri(brightness);
        // Same threshold as the other lamps: a brightness of 1 or below calls open(false).
        if (brightness<=1){
            open(false);
        }else {
            open(true);
        }
        String str = CommandProducer.setDevice(getJsonObject(BRI,brightness));
        Messenger.sendRemoteMessage(str,getGatewayId());
    }

    @Override
    public void adjustCtp(int ctp) {
        String str = CommandProducer.setDevice(getJsonObject(CTP,ctp));
        Messenger.sendRemoteMessage(str,getGatewayId());
    }

    @Override
    public int getDevTypeResId() {
        return R.string.color_temp_lamp;
    }
}
