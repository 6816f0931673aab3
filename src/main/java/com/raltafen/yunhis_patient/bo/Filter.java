/*
 * Serializable sort or filter option for doctor search, pairing the submitted key with its shown
 * label. The two are independent Strings with no checks.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 找医生的排序或筛选项。
 */
public class Filter implements Serializable {

    /** 提交的值 **/
    private String key;

    /** 显示的名称 **/
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
