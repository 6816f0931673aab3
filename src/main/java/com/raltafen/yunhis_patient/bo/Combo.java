/*
 * Serializable holder for a prescription package, carrying only its name through a plain getter
 * and setter.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 处方套餐。
 */
public class Combo implements Serializable {

    /** 套餐名称 **/
    private String combo_Name;

    public String getCombo_Name() {
        return combo_Name;
    }

    public void setCombo_Name(String combo_Name) {
        this.combo_Name = combo_Name;
    }
}
