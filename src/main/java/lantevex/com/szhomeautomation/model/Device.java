package lantevex.com.szhomeautomation.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.UnknownDevice;

/**
 * One ZigBee node (one IEEE id) holding its endpoint units, one AbsDevice per endpoint. The node
 * takes its id from its units (stored without "0x") and its name, type, icon and firmware from
 * its main unit: the first unit that is not an UnknownDevice, else the first unit.
 */
public class Device implements Serializable {
    private String id;
    private String name;
    private final List<AbsDevice> units = new ArrayList<>();

    /**
     * Adds one endpoint unit. The first unit gives the node its id, and the first named unit its
     * default name.
     */
    public void addUnit(AbsDevice unit) {
        units.add(unit);
        if (id == null) {
            id = unit.getId();
        }
        if (name == null) {
            name = unit.getName();
        }
    }

    public List<AbsDevice> getUnits() {
        return units;
    }

    public int unitSize() {
        return units.size();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : id;
    }

    /**
     * Renames the node and keeps the name (MyApplication's device names), so units built from
     * later reports are named with it too.
     */
    public void setName(String name) {
        this.name = name;
        MyApplication.getDeviceNameUtil().saveName(id, name);
        for (AbsDevice unit : units) {
            unit.setName(name);
        }
    }

    /**
     * Time of the most recent report among the units, formatted; "" before any report.
     */
    public String getUpdateTime() {
        AbsDevice latest = null;
        for (AbsDevice unit : units) {
            if (latest == null || unit.getUpdateTime() > latest.getUpdateTime()) {
                latest = unit;
            }
        }
        return latest == null ? "" : latest.getStringUpdateTime();
    }

    public String getSwid() {
        AbsDevice main = mainUnit();
        return main == null ? "" : main.getSwid();
    }

    /**
     * ZigBee device id of the main unit; 0 for a node without units.
     */
    public int getDeviceType() {
        AbsDevice main = mainUnit();
        return main == null ? 0 : main.getDeviceId();
    }

    public int getDrawableResId() {
        AbsDevice main = mainUnit();
        return main == null ? R.drawable.unknow_device : main.getDrawableResId();
    }

    private AbsDevice mainUnit() {
        for (AbsDevice unit : units) {
            if (!(unit instanceof UnknownDevice)) {
                return unit;
            }
        }
        return units.isEmpty() ? null : units.get(0);
    }
}
