/*
 * Models a switchable plug unit holding its on state, child-lock state and six integer readings.
 * Each reading stays -1 until its setter stores a value. open and openChildLock each update the
 * local field first. Each then sends one setDevice command, built by getJsonObject, to the gateway
 * named by getGatewayId. So the getters show the requested value as soon as the call returns,
 * before any reply from the gateway.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

/**
 * Metering plug (profile 0x0104, device 0x0051): a switch with a child lock and six readings.
 * Readings are -1 when not reported. isChildLock (int) says whether the record reported a child
 * lock at all (1) or not (0); childLock (boolean) is its value.
 */
public class SmartPlug extends AbsDevice {
    private boolean on;
    private int isChildLock;
    private boolean childLock;
    /**
     * Starting at -1 lets a reader tell an unreported reading from a reported zero.
     */
    private int voltage = -1;
    private int current = -1;
    private int activePower = -1;
    private int energy = -1;
    private int reactivePower = -1;
    private int factorPower = -1;

    @Override
    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    @Override
    public void open(boolean open) {
        setOn(open);
        // setOn runs before the send, so isOn reports the requested state at once; the command
        // carries the ON key with the boolean.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject(ON, open)), getGatewayId());
    }

    public int getIsChildLock() {
        return isChildLock;
    }

    public void setIsChildLock(int isChildLock) {
        this.isChildLock = isChildLock;
    }

    public boolean isChildLock() {
        return childLock;
    }

    public void setChildLock(boolean childLock) {
        this.childLock = childLock;
    }

    /**
     * Sets the local flag, then sends "childlock" with the new value.
     */
    public void openChildLock(boolean lock) {
        setChildLock(lock);
        // Same path as open, only keyed by CHILD_LOCK.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject(CHILD_LOCK, lock)), getGatewayId());
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getActivePower() {
        return activePower;
    }

    public void setActivePower(int activePower) {
        this.activePower = activePower;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public int getReactivePower() {
        return reactivePower;
    }

    public void setReactivePower(int reactivePower) {
        this.reactivePower = reactivePower;
    }

    public int getFactorPower() {
        return factorPower;
    }

    public void setFactorPower(int factorPower) {
        this.factorPower = factorPower;
    }

    @Override
    public int getDevTypeResId() {
        return R.string.smart_plug;
    }

    @Override
    public int getDrawableResId() {
        // Only the online flag picks the icon, so switching the plug or its lock leaves the icon
        // as it is.
        return isOnline() ? R.drawable.ic_smart_socket_online : R.drawable.ic_smart_socket_offline;
    }
}
