/*
 * Holds an illumination sensor's current and target lux as strings, plus its level status. Both
 * lux setters keep only the part before the first dot, so readings are stored as whole numbers.
 */
package lantevex.com.szhomeautomation.model.device;

import lantevex.com.szhomeautomation.R;

/**
 * Desc: 光照传感器
 */
public class IlluminationSensor extends AbsDevice
{
    private String nowLux;       // 当前光照值
    private int levelStatus;    // 状态:1过亮，2达标，3过暗或为0
    private String targetLux;   // 目标光照值

    public String getNowLux()
    {
        return nowLux;
    }

    public void setNowLux(String nowLux)
    {
        // Input must be non-null. "123.45" is stored as "123", and "5." splits to ["5"] and is
        // stored as "5".
        if (nowLux.contains("."))
        {
            String[] lux = nowLux.split("\\.");
            // A lone "." splits to an empty array, because trailing empty strings are dropped. The
            // length check then keeps the original text instead of indexing past the end.
            if (lux.length > 0)
            {
                this.nowLux = lux[0];
            }
            else
            {
                this.nowLux = nowLux;
            }
        }
        else
        {
            this.nowLux = nowLux;
        }

    }

    public int getLevelStatus()
    {
        return levelStatus;
    }

    public void setLevelStatus(int levelStatus)
    {
        this.levelStatus = levelStatus;
    }

    public String getTargetLux()
    {
        return targetLux;
    }

    public void setTargetLux(String targetLux)
    {
        // Same truncation as setNowLux, so "300.0" becomes "300".
        if (targetLux.contains("."))
        {
            String[] lux = targetLux.split("\\.");
            if (lux.length > 0)
            {
                this.targetLux = lux[0];
            }
            else
            {
                this.targetLux = targetLux;
            }
        }
        else
        {
            this.targetLux = targetLux;
        }
    }

    @Override
    public int getDevTypeResId()
    {
        return R.string.illumination_sensor;
    }

    @Override
    public int getDrawableResId()
    {
        return isOnline() ? R.drawable.ic_illumination_sensor_online : R.drawable.ic_illumination_sensor_offline;
    }
}
