/*
 * Models a door lock that holds many status fields reported for the device. open and toggle each
 * become a single command under key lock, whose value comes from the State enum. open(true) sends
 * the LOCK value and open(false) the UNLOCK value, so on being true means locking was requested.
 * The remaining getters and setters only store values for callers.
 */
package lantevex.com.szhomeautomation.model.device;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

public class Lock extends AbsDevice
{
    /**
     * Set locally by open and toggle before the command is sent, not from any reply.
     */
    private boolean on; // 状态：开/关
    private int sta;    //锁状态
    private int lqi;    // 信号质量
    private int batpt;  // 电池状态

    private int clst;//锁状态

    private int opesc;
    private int opecd;

    private int uid;   // 用户ID
    private int pin;   // 开锁密码

    /**
     * Held as a long, unlike the other numeric fields.
     */
    private long zgblt; // 最后通讯【辅助时间】时间

    private int cmdid;   //指令ID
    private int usta;    //开锁状态

    private int utp;    //开锁类型
    private int armcode;  //开锁/关锁代码

    private int proesc;
    private int proecd;


    @Override
    public boolean isOn()
    {
        return on;
    }

    public void setOn(boolean on)
    {
        this.on = on;
    }

    public int getSta()
    {
        return sta;
    }

    public void setSta(int sta)
    {
        this.sta = sta;
    }

    public int getLqi()
    {
        return lqi;
    }

    public void setLqi(int lqi)
    {
        this.lqi = lqi;
    }

    public int getBatpt()
    {
        return batpt;
    }

    public void setBatpt(int batpt)
    {
        this.batpt = batpt;
    }

    @StringRes
    @Override
    public int getDevTypeResId()
    {
        return R.string.lock;
    }

    @DrawableRes
    @Override
    public int getDrawableResId()
    {
        return isOnline() ? R.drawable.ic_lock_online : R.drawable.ic_lock_offline;
    }

    @Override
    public void open(boolean open)
    {
        // The cache is set first, then the command: true sends lock=0 and false sends lock=1.
        setOn(open);
        if (open) lock();
        else unlock();
    }

    private void lock()
    {
        // Private, so callers go through open, which keeps the on cache in step.
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("lock", Lock.State.LOCK.getValue())), getGatewayId());
    }

    private void unlock()
    {
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("lock", Lock.State.UNLOCK.getValue())), getGatewayId());
    }

    @Override
    public void toggle()
    {
        // The cache is flipped locally while the device is only told to toggle. If the cache was
        // already out of step with the lock, it stays out of step.
        setOn(!isOn());
        Messenger.sendRemoteMessage(CommandProducer.setDevice(getJsonObject("lock", Lock.State.TOGGLE.getValue())), getGatewayId());
    }

    public int getClst()
    {
        return clst;
    }

    public void setClst(int clst)
    {
        this.clst = clst;
    }

    public int getOpesc()
    {
        return opesc;
    }

    public void setOpesc(int opesc)
    {
        this.opesc = opesc;
    }

    public int getOpecd()
    {
        return opecd;
    }

    public void setOpecd(int opecd)
    {
        this.opecd = opecd;
    }

    public int getUid()
    {
        return uid;
    }

    public void setUid(int uid)
    {
        this.uid = uid;
    }

    public int getPin()
    {
        return pin;
    }

    public void setPin(int pin)
    {
        this.pin = pin;
    }

    public long getZgblt()
    {
        return zgblt;
    }

    public void setZgblt(long zgblt)
    {
        this.zgblt = zgblt;
    }

    public int getCmdid()
    {
        return cmdid;
    }

    public void setCmdid(int cmdid)
    {
        this.cmdid = cmdid;
    }

    public int getUsta()
    {
        return usta;
    }

    public void setUsta(int usta)
    {
        this.usta = usta;
    }

    public int getUtp()
    {
        return utp;
    }

    public void setUtp(int utp)
    {
        this.utp = utp;
    }

    public int getArmcode()
    {
        return armcode;
    }

    public void setArmcode(int armcode)
    {
        this.armcode = armcode;
    }

    public int getProesc()
    {
        return proesc;
    }

    public void setProesc(int proesc)
    {
        this.proesc = proesc;
    }

    public int getProecd()
    {
        return proecd;
    }

    public void setProecd(int proecd)
    {
        this.proecd = proecd;
    }

    public enum State
    {
        /**
         * These numbers are what is sent under key lock. Changing them changes the commands sent
         * by lock, unlock and toggle.
         */
        LOCK(0), UNLOCK(1), TOGGLE(2);
        /**
         * Fixed for each constant at declaration; getValue is the only way it leaves the enum.
         */
        private final int value;

        State(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}
