/*
 * Holds one rule condition as set up by the Strategy JSON constructor. condType decides which
 * fields matter: a timer uses actTime, and a trigger uses ieeeAddr, endpointId, attrType,
 * operatorType and attrValue. index is the 1-based position that Strategy.addCondition and
 * removeCondition rewrite, and repeatTimes comes from the per-condition trig key of the web
 * layout.
 */
package lantevex.com.szhomeautomation.model;

import java.io.Serializable;

public class StrategyCondition implements Serializable
{
    private int                      index;
    private String                   actTime;
    private String                   ieeeAddr;
    /**
     * Kept as the raw val text with no parsing, whatever the attribute type.
     */
    private String                   attrValue;
    private int                      endpointId;
    private int                      repeatTimes;
    /**
     * Null when the op text matched no case or, in the non-web layout, when op was absent.
     */
    private Strategy.OperatorType    operatorType;
    /**
     * Null when the JSON type was neither 1 nor 2.
     */
    private Strategy.ConditionType   condType;
    private Strategy.AttributeType   attrType;

    public String getAttrValue()
    {
        return attrValue;
    }

    public void setAttrValue(String attrValue)
    {
        this.attrValue = attrValue;
    }

    public int getRepeatTimes()
    {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes)
    {
        this.repeatTimes = repeatTimes;
    }

    public Strategy.AttributeType getAttrType()
    {
        return attrType;
    }

    public void setAttrType(Strategy.AttributeType attrType)
    {
        this.attrType = attrType;
    }

    public Strategy.ConditionType getCondType()
    {
        return condType;
    }

    public void setCondType(Strategy.ConditionType condType)
    {
        this.condType = condType;
    }

    public String getActTime()
    {
        return actTime;
    }

    public void setActTime(String actTime)
    {
        this.actTime = actTime;
    }

    public String getIeeeAddr()
    {
        return ieeeAddr;
    }

    public void setIeeeAddr(String ieeeAddr)
    {
        this.ieeeAddr = ieeeAddr;
    }

    public int getEndpointId()
    {
        return endpointId;
    }

    public void setEndpointId(int endpointId)
    {
        this.endpointId = endpointId;
    }

    public Strategy.OperatorType getOperatorType()
    {
        return operatorType;
    }

    public void setOperatorType(Strategy.OperatorType operatorType)
    {
        this.operatorType = operatorType;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
