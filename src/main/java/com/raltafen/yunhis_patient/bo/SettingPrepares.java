/*
 * Wraps one selectable integer value of a general setting; the int defaults to 0 until
 * setRange_Equal is called.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 普通设置的一个可选值。
 */
public class SettingPrepares implements Serializable {

    /** 可选值 **/
    private int range_Equal;

    public int getRange_Equal() {
        return range_Equal;
    }

    public void setRange_Equal(int range_Equal) {
        this.range_Equal = range_Equal;
    }
}
