package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;

/**
 * Any record whose profile and device ids (or lumi type) match no known class. It keeps the
 * common attributes only and sends nothing.
 */
public class UnknownDevice extends AbsDevice {

    @Override
    public int getDevTypeResId() {
        return R.string.unknown_device;
    }

    @Override
    public int getDrawableResId() {
        return R.drawable.unknow_device;
    }
}
