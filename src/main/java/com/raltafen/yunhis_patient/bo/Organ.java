/*
 * Serializable holder for a hospital name and its departments as an ArrayList of Dept, null until
 * set.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 医院及其科室。
 */
public class Organ implements Serializable {

    /** 医院名称 **/
    private String organName;

    /** 科室 **/
    private ArrayList<Dept> depts;

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    /**
     * Returns the stored list, not a copy, so edits a caller makes to it change this Organ.
     */
    public ArrayList<Dept> getDepts() {
        return depts;
    }

    public void setDepts(ArrayList<Dept> depts) {
        this.depts = depts;
    }
}
