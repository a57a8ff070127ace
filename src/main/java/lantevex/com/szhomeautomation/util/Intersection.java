/*
 * Gives each device the set of control codes its lamp class supports and intersects those sets
 * across a group. isColorLampGroup then asks whether anything beyond on/off survives. A list that
 * is empty, or that has any non-lamp or null member, intersects to the empty set.
 */
package lantevex.com.szhomeautomation.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.ColorLamp;
import lantevex.com.szhomeautomation.model.device.ColorTemperatureLamp;
import lantevex.com.szhomeautomation.model.device.DimmableLamp;
import lantevex.com.szhomeautomation.model.device.ExtendedColorLamp;
import lantevex.com.szhomeautomation.model.device.Lamp;
import lantevex.com.szhomeautomation.model.device.LampController;

/**
 * Lamp controls shared by all members of a group. Codes: 1 on/off, 2 brightness, 3 saturation,
 * 4 colour temperature, 5 hue.
 */
public class Intersection {
    public static final int ON_OFF = 1;
    public static final int BRI = 2;
    public static final int SAT = 3;
    public static final int CTP = 4;
    public static final int HUE = 5;

    /** True when every member is a lamp and they share at least one adjustable control. */
    public static boolean isColorLampGroup(List<? extends AbsDevice> devices) {
        Set<Integer> common = getLampGroupIntersection(devices);
        return common.contains(BRI) || common.contains(SAT) || common.contains(CTP) || common.contains(HUE);
    }

    /** The control codes every member supports; empty for an empty list or a non-lamp member. */
    public static Set<Integer> getLampGroupIntersection(List<? extends AbsDevice> devices) {
        // Each member's set is a fresh HashSet, so narrowing the first one with retainAll changes
        // no shared data. Example: ExtendedColorLamp {1,2,3,4,5} with ColorTemperatureLamp {1,2,4}
        // leaves {1,2,4}, so isColorLampGroup is true; Lamp with DimmableLamp leaves {1}, so it is
        // false.
        Set<Integer> common = null;
        if (devices != null) {
            for (AbsDevice device : devices) {
                Set<Integer> own = controlsOf(device);
                if (common == null) {
                    common = own;
                } else {
                    common.retainAll(own);
                }
            }
        }
        return common == null ? new HashSet<Integer>() : common;
    }

    private static Set<Integer> controlsOf(AbsDevice device) {
        List<Integer> codes;
        // The first matching branch wins, so the order of these checks decides the codes of a
        // device that is an instance of more than one of these classes.
        if (device instanceof ExtendedColorLamp) {
            codes = Arrays.asList(ON_OFF, BRI, SAT, CTP, HUE);
        } else if (device instanceof ColorLamp) {
            codes = Arrays.asList(ON_OFF, BRI, SAT, HUE);
        } else if (device instanceof ColorTemperatureLamp) {
            codes = Arrays.asList(ON_OFF, BRI, CTP);
        } else if (device instanceof DimmableLamp || device instanceof LampController) {
            codes = Arrays.asList(ON_OFF, BRI);
        } else if (device instanceof Lamp) {
            codes = Collections.singletonList(ON_OFF);
        } else {
            codes = Collections.emptyList();
        }
        return new HashSet<>(codes);
    }
}
