/*
 * Serializable pair of a charge item id and its price, stored as a double, with plain getters and
 * setters and no range check.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 医生的一项收费设置。
 */
public class Charge implements Serializable {

    /** 收费项ID **/
    private String key;

    /** 价格 **/
    private double value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
