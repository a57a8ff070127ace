/*
 * Lamp model whose brightness changes are stored, mapped to on or off through open, and sent as a
 * bri command.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class DimmableLamp extends Lamp {
    private int brightness;//0{off}~255

    public int getBri() {
        return brightness;
    }

    public void setBri(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void adjustBri(int brightness) {
        setBri(brightness);
        // Example: adjustBri(1) stores 1 and calls open(false) but still sends bri 1; adjustBri(2)
        // calls open(true).
        if (brightness<=1){
            open(false);
        }else {
            open(true);
        }
        String str = CommandProducer.setDevice(getJsonObject(BRI,brightness));
        Messenger.sendRemoteMessage(str,getGatewayId());
    }

    @Override
    public int getDevTypeResId() {
        return R.string.brightness_lamp;
    }
}
