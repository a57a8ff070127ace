package lantevex.com.szhomeautomation.model;

import java.io.Serializable;

/**
 * One action of a rule: a target (a device endpoint, a group or a scene), an attribute and its
 * value, run after a delay in seconds. The value is a Boolean for "on", otherwise an Integer or
 * String as read or chosen.
 */
public class StrategyAction implements Serializable {
    private int index;
    private int delay;
    private Strategy.TargetType targetType;
    private String ieeeAddr;
    private int targetEp;
    private int groupId;
    private int sceneId;
    private String attrType;
    private String attrName;
    private Object attrValue;

    public StrategyAction() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public Strategy.TargetType getTargetType() {
        return targetType;
    }

    public void setTargetType(Strategy.TargetType targetType) {
        this.targetType = targetType;
    }

    /**
     * IEEE address of the target device (DEVICE targets).
     */
    public String getIeeeAddr() {
        return ieeeAddr;
    }

    public void setIeeeAddr(String ieeeAddr) {
        this.ieeeAddr = ieeeAddr;
    }

    public int getTargetEp() {
        return targetEp;
    }

    public void setTargetEp(int targetEp) {
        this.targetEp = targetEp;
    }

    /**
     * Group id of the target (GROUP targets).
     */
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getAttrType() {
        return attrType;
    }

    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public Object getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(Object attrValue) {
        this.attrValue = attrValue;
    }
}
