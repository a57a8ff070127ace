/*
 * Holds one automation rule: a list of conditions, a list of actions, the expression text that
 * combines them, and status fields such as state and trigger counts. The JSON constructor fills it
 * from one of two layouts, chosen by isFromWeb. It turns each cond entry into a StrategyCondition
 * and each act entry into a StrategyAction, and hands them to addCondition and addAction, which
 * renumber indexes from 1. The nested enums map the numeric or text codes found in that JSON to
 * constants and to Chinese display labels. The methods active and list send commands to a gateway
 * through Messenger and CommandProducer and do not change this object.
 */
package lantevex.com.szhomeautomation.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;

/**
 * 功能：策略模型类
 */
public class Strategy implements Serializable
{
    /**
     * Ordered conditions; addCondition and removeCondition keep each item's index equal to its
     * list position plus one.
     */
    private List<StrategyCondition> conditions;
    /**
     * Ordered actions, renumbered the same way by addAction and removeAction.
     */
    private List<StrategyAction>    actions;
    /**
     * Text from the exp key, which combines the conditions; the getter turns null into an empty
     * string.
     */
    private String                  conditionsExpression;
    /**
     * Raw ct text; in the web layout it stays null when ct is absent.
     */
    private String                  createTime;
    private String                  name;
    /**
     * Raw ltrig text, left null in both layouts when that key is absent.
     */
    private String                  lastTrigger;
    /**
     * Set only from the uid key of the web layout; stays null for the non-web layout.
     */
    private String                  webId;
    private int                     id;
    /**
     * Read from the state key; isEnable treats 1 as enabled and every other number as disabled.
     */
    private int                     state;
    /**
     * Set from ctrig in the web layout, defaulting to 0 there, or from trig in the non-web layout,
     * where it stays 0 when trig is absent.
     */
    private int                     triggerCount;
    /**
     * Filled only by the non-web layout, from the same trig key that also sets triggerCount; stays
     * 0 otherwise.
     */
    private int                     trig;

    public int getTrig()
    {
        return trig;
    }

    public void setTrig(int trig)
    {
        this.trig = trig;
    }

    /**
     * Sends an enable or disable command for the rule id and gateway passed in. It reads neither
     * this object's id nor its state and does not change state locally.
     */
    public void active(String gateway_id, int id, boolean enable)throws JSONException
    {
        Messenger.sendRemoteMessage(CommandProducer.enableStrategy(id, enable), gateway_id);
    }

    public Strategy()
    {
        init();
    }

    /**
     * Sets up empty lists and a zero trigger count; the JSON constructor calls it first so that
     * addCondition and addAction have lists to append to.
     */
    private void init()
    {
        triggerCount = 0;
        conditions = new ArrayList<>();
        actions = new ArrayList<>();
    }

    /**
     * Parses one rule from JSON. When isFromWeb is true it reads the web layout: uid, optional ct
     * and ctrig, a per-condition trig, and group and scene ids under id. When false it reads the
     * other layout: required ct, optional trig, and gid and sid. A JSONException from a missing or
     * mistyped key is caught and printed, so parsing stops there and the object keeps the fields
     * and items set before it.
     */
    public Strategy(JSONObject jsonObject, boolean isFromWeb)
    {
        init();

        try
        {
            if (isFromWeb)
            {
                this.setWebId(jsonObject.getString("uid"));
                this.setId(jsonObject.getInt("rid"));
                this.setName(jsonObject.getString("name"));
                this.setState(jsonObject.getInt("state"));
                // ct and ltrig are optional in this layout, so createTime or lastTrigger stays
                // null when its key is absent.
                if (jsonObject.has("ct")) this.setCreateTime(jsonObject.getString("ct"));
                if (jsonObject.has("ltrig")) this.setLastTrigger(jsonObject.getString("ltrig"));
                // A missing ctrig gives a count of 0 rather than an exception.
                if (jsonObject.has("ctrig"))
                    this.setTriggerCount(jsonObject.getInt("ctrig"));
                else
                    this.setTriggerCount(0);
                // exp is required in both layouts; without it, neither the conditions nor the
                // actions are parsed.
                this.setConditionsExpression(jsonObject.getString("exp"));

                // cond and act must both be present as arrays; empty arrays yield a rule with no
                // conditions or actions.
                JSONArray conditions = jsonObject.getJSONArray("cond");
                JSONArray actions    = jsonObject.getJSONArray("act");

                // Each cond entry becomes one StrategyCondition. idx is read here, but
                // addCondition then rewrites every index by list position.
                for (int jj = 0; jj < conditions.length(); jj++)
                {
                    JSONObject       condition = conditions.getJSONObject(jj);
                    StrategyCondition scb       = new StrategyCondition();
                    scb.setIndex(condition.getInt("idx"));
                    // In this layout each condition carries its own trig count, stored as
                    // repeatTimes; the non-web layout never sets it.
                    scb.setRepeatTimes(condition.getInt("trig"));
                    // Type 1 is a timer that reads a time string; type 2 is an attribute trigger
                    // on a device endpoint (id, ep, val). Any other number sets none of these
                    // fields.
                    switch (condition.getInt("type"))
                    {
                        case 1:  // 定时
                            scb.setCondType(ConditionType.TIMER);
                            scb.setActTime(condition.getString("time"));
                            break;

                        case 2:  // 属性改变
                            scb.setCondType(ConditionType.TRIGGER);
                            scb.setIeeeAddr(condition.getString("id"));
                            scb.setEndpointId(condition.getInt("ep"));
                            scb.setAttrValue(condition.getString("val"));
                            // op is required in this layout, and text that matches no case leaves
                            // operatorType null; the non-web layout instead skips op when it is
                            // absent.
                            switch (condition.getString("op"))
                            {
                                case "less":
                                    scb.setOperatorType(OperatorType.LESS_THAN);
                                    break;
                                case "great":
                                    scb.setOperatorType(OperatorType.GRATE_THAN);
                                    break;
                                case "equal":
                                    scb.setOperatorType(OperatorType.EQUAL);
                                    break;
                                case "change":
                                    scb.setOperatorType(OperatorType.CHANGE);
                                    break;
                            }
                            // cmd text maps to the AttributeType whose code is the same text, for
                            // example nlux to ILLUMINATION; unknown text leaves attrType null.
                            switch (condition.getString("cmd"))
                            {
                                case "on":
                                    scb.setAttrType(AttributeType.SWITCH);
                                    break;
                                case "bri":
                                    scb.setAttrType(AttributeType.BRIGHTNESS);
                                    break;
                                case "hue":
                                    scb.setAttrType(AttributeType.HUE);
                                    break;
                                case "sat":
                                    scb.setAttrType(AttributeType.SATURATION);
                                    break;
                                case "scene":
                                    scb.setAttrType(AttributeType.SCENE);
                                    break;
                                case "ctp":
                                    scb.setAttrType(AttributeType.COLORTEMP);
                                    break;
                                case "nlux":
                                    scb.setAttrType(AttributeType.ILLUMINATION);
                                    break;
                                case "zsta":
                                    scb.setAttrType(AttributeType.STATUS);
                                    break;
                                case "ctrl":
                                    scb.setAttrType(AttributeType.CONTROL);
                                    break;
                            }
                            break;
                    }
                    this.addCondition(scb);
                }

                // Each act entry becomes one StrategyAction; delay and idx are required, and
                // addAction renumbers idx.
                for (int kk = 0; kk < actions.length(); kk++)
                {
                    JSONObject     action = actions.getJSONObject(kk);
                    StrategyAction sab    = new StrategyAction();
                    sab.setDelay(action.getInt("delay"));
                    sab.setIndex(action.getInt("idx"));
                    // Type 1 targets a device endpoint by id and ep; 2 a group and 3 a scene, both
                    // read from the id key as an int in this layout.
                    switch (action.getInt("type"))
                    {
                        case 1:  // 单一设备
                            sab.setTargetType(TargetType.DEVICE);
                            sab.setIeeeAddr(action.getString("id"));
                            sab.setTargetEp(action.getInt("ep"));
                            break;

                        case 2:  // 分组
                            sab.setTargetType(TargetType.GROUP);
                            sab.setGroupId(action.getInt("id"));
                            break;

                        case 3:  // 场景
                            sab.setTargetType(TargetType.SCENE);
                            sab.setSceneId(action.getInt("id"));
                            break;
                    }

                    // Each cmd case here reads val with the type it expects (boolean, int or
                    // string) and sets a display name; an unknown cmd leaves the attribute type,
                    // name and value unset.
                    switch (action.getString("cmd"))
                    {
                        case "on":
                            sab.setAttrType("on");
                            // The boolean sets both the stored value and the label: true gives 开,
                            // false gives 关.
                            boolean on = action.getBoolean("val");
                            sab.setAttrValue(on);
                            if (on)
                                sab.setAttrName("开");
                            else
                                sab.setAttrName("关");
                            break;

                        case "bri":
                            sab.setAttrType("bri");
                            sab.setAttrName("亮度");
                            sab.setAttrValue(action.getInt("val"));
                            break;

                        case "hue":
                            sab.setAttrType("hue");
                            sab.setAttrName("颜色");
                            sab.setAttrValue(action.getInt("val"));
                            break;

                        case "sat":
                            sab.setAttrType("sat");
                            sab.setAttrName("饱和度");
                            sab.setAttrValue(action.getInt("val"));
                            break;

                        case "scene":
                            sab.setAttrType("scene");
                            sab.setAttrName("场景");
                            sab.setAttrValue(action.getString("val")); // 字符型场景ID值
                            break;

                        case "ctp":
                            sab.setAttrType("ctp");
                            sab.setAttrName("色温");
                            sab.setAttrValue(action.getInt("val"));
                            break;

                        // The web cmd codes now_lux, status, llux and tlux are stored under other
                        // attribute codes: nlux, sta, level_status and target_lux.
                        case "now_lux":
                            sab.setAttrType("nlux");
                            sab.setAttrName("当前光照度");
                            sab.setAttrValue(action.getString("val"));
                            break;

                        case "status":
                            sab.setAttrType("sta");
                            sab.setAttrName("红外感应");
                            sab.setAttrValue(action.getInt("val"));
                            break;
                        case "zid":
                            sab.setAttrType("zid");
                            sab.setAttrName("设备区域");
                            sab.setAttrValue(action.getInt("val"));
                            break;
                        case "llux":
                            sab.setAttrType("level_status");
                            sab.setAttrName("光照度等级");
                            sab.setAttrValue(action.getInt("val"));
                            break;
                        case "tlux":
                            sab.setAttrType("target_lux");
                            sab.setAttrName("目标光照度");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "wd":
                            sab.setAttrType("wd");
                            sab.setAttrName("警报持续时间");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "wm":
                            sab.setAttrType("wm");
                            sab.setAttrName("警报类型");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "srlev":
                            sab.setAttrType("srlev");
                            sab.setAttrName("警报声音");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "stb":
                            sab.setAttrType("stb");
                            sab.setAttrName("闪光类型");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "stbdt":
                            sab.setAttrType("stbdt");
                            sab.setAttrName("闪光周期");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "stblev":
                            sab.setAttrType("stblev");
                            sab.setAttrName("闪光强度");
                            sab.setAttrValue(action.getString("val"));
                            break;

                    }
                    this.addAction(sab);
                }
            }
            else
            {
                // Non-web layout: name, rid, state, ct and exp are required, so a missing one ends
                // parsing in the catch.
                this.setName(jsonObject.getString("name"));
                this.setId(jsonObject.getInt("rid"));
                this.setState(jsonObject.getInt("state"));
                this.setCreateTime(jsonObject.getString("ct"));

                if (jsonObject.has("ltrig")) this.setLastTrigger(jsonObject.getString("ltrig"));
                // trig feeds both triggerCount and trig; without it, both stay 0.
                if (jsonObject.has("trig")) this.setTriggerCount(jsonObject.getInt("trig"));
                if (jsonObject.has("trig")) this.setTrig(jsonObject.getInt("trig"));
                this.setConditionsExpression(jsonObject.getString("exp"));

                JSONArray conditions = jsonObject.getJSONArray("cond");
                JSONArray actions    = jsonObject.getJSONArray("act");

                for (int jj = 0; jj < conditions.length(); jj++)
                {
                    JSONObject       condition = conditions.getJSONObject(jj);
                    StrategyCondition scb       = new StrategyCondition();
                    scb.setIndex(condition.getInt("idx"));
                    switch (condition.getInt("type"))
                    {
                        case 1:  // 定时
                            scb.setCondType(ConditionType.TIMER);
                            scb.setActTime(condition.getString("time"));
                            break;

                        case 2:  // 属性改变
                            scb.setCondType(ConditionType.TRIGGER);
                            scb.setIeeeAddr(condition.getString("id"));
                            scb.setEndpointId(condition.getInt("ep"));
                            scb.setAttrValue(condition.getString("val"));
                            // op is optional in this layout; when it is absent, operatorType stays
                            // null.
                            if (condition.has("op"))
                            {
                                switch (condition.getString("op"))
                                {
                                    case "less":
                                        scb.setOperatorType(OperatorType.LESS_THAN);
                                        break;
                                    case "great":
                                        scb.setOperatorType(OperatorType.GRATE_THAN);
                                        break;
                                    case "equal":
                                        scb.setOperatorType(OperatorType.EQUAL);
                                        break;
                                    case "change":
                                        scb.setOperatorType(OperatorType.CHANGE);
                                        break;
                                }
                            }
                            switch (condition.getString("cmd"))
                            {
                                case "on":
                                    scb.setAttrType(AttributeType.SWITCH);
                                    break;
                                case "bri":
                                    scb.setAttrType(AttributeType.BRIGHTNESS);
                                    break;
                                case "hue":
                                    scb.setAttrType(AttributeType.HUE);
                                    break;
                                case "sat":
                                    scb.setAttrType(AttributeType.SATURATION);
                                    break;
                                case "scene":
                                    scb.setAttrType(AttributeType.SCENE);
                                    break;
                                case "ctp":
                                    scb.setAttrType(AttributeType.COLORTEMP);
                                    break;
                                case "nlux":
                                    scb.setAttrType(AttributeType.ILLUMINATION);
                                    break;
                                case "zsta":
                                    scb.setAttrType(AttributeType.STATUS);
                                    break;
                                case "ctrl":
                                    scb.setAttrType(AttributeType.CONTROL);
                                    break;
                            }
                            break;
                    }
                    this.addCondition(scb);
                }

                for (int kk = 0; kk < actions.length(); kk++)
                {
                    JSONObject     action = actions.getJSONObject(kk);
                    StrategyAction sab    = new StrategyAction();
                    sab.setDelay(action.getInt("delay"));
                    sab.setIndex(action.getInt("idx"));
                    // val is stored first as whatever JSON type it holds, so most cmd cases below
                    // only set the type and name; the alarm and flash cases then replace it with
                    // the result of getString.
                    sab.setAttrValue(action.get("val"));
                    // Unlike the web layout, group and scene targets read their ids from gid and
                    // sid rather than id.
                    switch (action.getInt("type"))
                    {
                        case 1:  // 单一设备
                            sab.setTargetType(TargetType.DEVICE);
                            sab.setIeeeAddr(action.getString("id"));
                            sab.setTargetEp(action.getInt("ep"));
                            break;

                        case 2:  // 分组
                            sab.setTargetType(TargetType.GROUP);
                            sab.setGroupId(action.getInt("gid"));
                            break;

                        case 3:  // 场景
                            sab.setTargetType(TargetType.SCENE);
                            sab.setSceneId(action.getInt("sid"));
                            break;
                    }

                    // Some codes differ from the web layout: sta here is stored as status, and
                    // nlux keeps its own code with a shorter label.
                    switch (action.getString("cmd"))
                    {
                        case "on":
                            sab.setAttrType("on");
                            // val must be a boolean for on; here it only picks the 开 or 关 label,
                            // because the value was already stored above.
                            if (action.getBoolean("val"))
                                sab.setAttrName("开");
                            else
                                sab.setAttrName("关");
                            break;

                        case "bri":
                            sab.setAttrType("bri");
                            sab.setAttrName("亮度");
                            break;

                        case "hue":
                            sab.setAttrType("hue");
                            sab.setAttrName("颜色");
                            break;

                        case "sat":
                            sab.setAttrType("sat");
                            sab.setAttrName("饱和度");
                            break;

                        case "scene":
                            sab.setAttrType("scene");
                            sab.setAttrName("场景");
                            break;

                        case "ctp":
                            sab.setAttrType("ctp");
                            sab.setAttrName("色温");
                            break;

                        case "nlux":
                            sab.setAttrType("nlux");
                            sab.setAttrName("光照度");
                            break;

                        case "sta":
                            sab.setAttrType("status");
                            sab.setAttrName("红外感应");
                            break;
                        case "wd":
                            sab.setAttrType("wd");
                            sab.setAttrName("警报持续时间");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "wm":
                            sab.setAttrType("wm");
                            sab.setAttrName("警报类型");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "srlev":
                            sab.setAttrType("srlev");
                            sab.setAttrName("警报声音");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "stb":
                            sab.setAttrType("stb");
                            sab.setAttrName("闪光类型");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "stbdt":
                            sab.setAttrType("stbdt");
                            sab.setAttrName("闪光周期");
                            sab.setAttrValue(action.getString("val"));
                            break;
                        case "stblev":
                            sab.setAttrType("stblev");
                            sab.setAttrName("闪光强度");
                            sab.setAttrValue(action.getString("val"));
                            break;
                    }
                    this.addAction(sab);
                }
            }
        }
        catch (JSONException e)
        {
            // Only the stack trace is printed; the caller gets a partly filled object and no
            // exception.
            e.printStackTrace();
        }
    }

    public String getWebId()
    {
        return webId;
    }

    public void setWebId(String webId)
    {
        this.webId = webId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Enabled means state is exactly 1; for example, state 0 or 2 both give false.
     */
    public boolean isEnable()
    {
        return state == 1;
    }

    /**
     * Asks the gateway for its rule list through Messenger. The request is sent only while User
     * reports no login, and no reply is read here.
     */
    public static void list(String gatewayId)
    {
        if (!User.getInstance().isLogin())
        {
            Messenger.sendRemoteMessage(CommandProducer.strategyList(), gatewayId);
        }
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public String getLastTrigger()
    {
        return lastTrigger;
    }

    public void setLastTrigger(String lastTrigger)
    {
        this.lastTrigger = lastTrigger;
    }

    public int getTriggerCount()
    {
        return triggerCount;
    }

    public void setTriggerCount(int triggerCount)
    {
        this.triggerCount = triggerCount;
    }

    /**
     * Callers get an empty string instead of null when exp was never set.
     */
    public String getConditionsExpression()
    {
        return conditionsExpression == null ? "" : conditionsExpression;
    }

    public void setConditionsExpression(String conditionsExpression)
    {
        this.conditionsExpression = conditionsExpression;
    }

    /**
     * Appends a condition and renumbers every condition from 1. Example: for [timer idx 1, trigger
     * idx 2], adding a timer removes the old timer and appends, leaving [trigger 1, timer 2];
     * adding a trigger instead gives three items indexed 1 to 3.
     */
    public void addCondition(StrategyCondition scb)
    {
        switch (scb.getCondType())
        {
            case TIMER:
                // 若新加入的是定时类型，则清除原先的定时类型条件
                for (int i = 0; i < conditions.size(); i++)
                {
                    if (conditions.get(i).getCondType() == ConditionType.TIMER)
                    {
                        conditions.remove(i);
                    }
                }
                break;

            // Trigger conditions are only appended; several may sit in the list together.
            case TRIGGER:

                break;
        }
        this.conditions.add(scb);
        // This renumbering overwrites any idx read from JSON, so after each add every index equals
        // its position plus one.
        for (int i = 0; i < conditions.size(); i++)
        {
            conditions.get(i).setIndex(i + 1);
        }
    }

    /**
     * Removes by zero-based list position and closes the gap in indexes; a position at or past the
     * size returns false and changes nothing. Example: removing position 0 from indexes 1, 2, 3
     * leaves two items indexed 1 and 2.
     */
    public boolean removeCondition(int position)
    {
        boolean removed = false;
        if (position < this.conditions.size())
        {
            // An int argument selects List.remove(int), which removes by position, not by value.
            conditions.remove(position);
            // 调整条件索引
            for (int i = 0; i < conditions.size(); i++)
            {
                conditions.get(i).setIndex(i + 1);
            }
            removed = true;
        }

        return removed;
    }

    /**
     * Appends at the end and renumbers all actions from 1, so any incoming index is replaced; for
     * example, adding to two actions gives the new one index 3.
     */
    public void addAction(StrategyAction sab)
    {
        actions.add(sab);
        for (int i = 0; i < actions.size(); i++)
        {
            actions.get(i).setIndex(i + 1);
        }
    }

    /**
     * Same rule as removeCondition, applied to actions: zero-based position, false when position
     * is not below the size, and the remaining indexes become 1 to n.
     */
    public boolean removeAction(int position)
    {
        boolean removed = false;
        if (position < this.actions.size())
        {
            actions.remove(position);
            // 调整动作索引
            for (int i = 0; i < actions.size(); i++)
            {
                actions.get(i).setIndex(i + 1);
            }
            removed = true;
        }

        return removed;
    }

    /**
     * Returns the live list, so changes made through it skip the renumbering done by the add and
     * remove methods.
     */
    public List<StrategyCondition> getConditions()
    {
        return conditions;
    }

    public List<StrategyAction> getActions()
    {
        return actions;
    }

    /**
     * Numeric codes match the type field of cond entries: 1 for timer, 2 for attribute trigger.
     */
    public enum ConditionType
    {
        TIMER(1), TRIGGER(2);

        private final int value;

        ConditionType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Looks up the label by the numeric value rather than by constant, so a new constant needs
         * a matching case or it gets null.
         */
        public String getName()
        {
            String name;
            switch (value)
            {
                case 1:
                    name = "定时";
                    break;
                case 2:
                    name = "条件";
                    break;
                default:
                    name = null;
                    break;
            }
            return name;
        }
    }

    /**
     * The text values are the op strings used in condition JSON; GRATE_THAN carries great.
     */
    public enum OperatorType
    {
        LESS_THAN("less"), EQUAL("equal"), GRATE_THAN("great"), CHANGE("change");

        private final String value;

        OperatorType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        /**
         * Looks up the label by the op text, with the same null fallback for text that has no
         * case.
         */
        public String getName()
        {
            String name;
            switch (value)
            {
                case "less":
                    name = "小于";
                    break;
                case "equal":
                    name = "等于";
                    break;
                case "great":
                    name = "大于";
                    break;
                case "change":
                    name = "改变";
                    break;
                default:
                    name = null;
                    break;
            }
            return name;
        }
    }

    /**
     * Each code equals the cmd text of a trigger condition, for example zsta for STATUS and ctrl
     * for CONTROL.
     */
    public enum AttributeType
    {
        SWITCH("on"), BRIGHTNESS("bri"), HUE("hue"), SATURATION("sat"), COLORTEMP("ctp"), ILLUMINATION("nlux"), SCENE("scene"), STATUS(
                "zsta"), CONTROL("ctrl");

        private final String attribute;

        AttributeType(String attr)
        {
            attribute = attr;
        }

        public String getAttributeType()
        {
            return attribute;
        }

        /**
         * HUE, SATURATION and COLORTEMP have no name and return null.
         */
        public String getAttributeName()
        {
            // Compares the code string, so the label follows the code rather than the constant.
            String name = null;

            if (attribute.equals("on"))
            {
                name = "开/关";
            }
            else if (attribute.equals("bri"))
            {
                name = "亮度";
            }
            else if (attribute.equals("nlux"))
            {
                name = "光照度";
            }
            else if (attribute.equals("scene"))
            {
                name = "场景激活";
            }
            else if (attribute.equals("zsta"))
            {
                name = "感应";
            }
            else if (attribute.equals("ctrl"))
            {
                name = "控制";
            }

            return name;
        }
    }

    /**
     * Numeric codes match the type field of act entries: 1 for device, 2 for group, 3 for scene.
     */
    public enum TargetType
    {
        DEVICE(1), GROUP(2), SCENE(3);

        private final int value;

        TargetType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Starts at null and fills the label from the numeric value; each of the three constants
         * has a case.
         */
        public String getName()
        {
            String name = null;
            switch (value)
            {
                case 1:
                    name = "设备";
                    break;
                case 2:
                    name = "分组";
                    break;
                case 3:
                    name = "场景";
                    break;
            }
            return name;
        }
    }
}
