package lantevex.com.szhomeautomation.model.device;

import java.io.Serializable;

/**
 * One choice in the strategy pickers: a label, the attribute key it sets (e.g. "on", "ctrl") and
 * the value (Boolean, Integer or String). Serializable because it is returned in Intent extras.
 */
public class DeviceAttrCmdValueBean implements Serializable {
    private final String name;
    private final String attrType;
    private final Object value;

    public DeviceAttrCmdValueBean(String name, String attrType, Object value) {
        this.name = name;
        this.attrType = attrType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getAttrType() {
        return attrType;
    }

    public Object getValue() {
        return value;
    }
}
