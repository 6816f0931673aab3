/*
 * Serializable pair of a department id and name, each with a plain getter and setter; Organ keeps
 * a list of these.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 科室。
 */
public class Dept implements Serializable {

    /** 科室ID **/
    private String deptId;

    /** 科室名称 **/
    private String deptName;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
