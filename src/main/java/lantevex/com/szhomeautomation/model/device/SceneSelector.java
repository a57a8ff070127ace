package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;

/**
 * Scene panel (profile 0x0104, device 0x0004). Value is the last reported "val", -1 when none.
 */
public class SceneSelector extends AbsDevice {
    private int value = -1;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.scene_selector;
    }

    @Override
    public int getDrawableResId() {
        return isOnline() ? R.drawable.ic_smart_socket_online : R.drawable.ic_smart_socket_offline;
    }
}
