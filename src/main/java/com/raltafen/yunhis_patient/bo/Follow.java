/*
 * Serializable link from a patient to one followed doctor: the doctor's id plus a nested
 * SearchDoctor holding the doctor's details, both null until set.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 患者关注的一位医生。
 */
public class Follow implements Serializable {

    /** 医生ID **/
    private String item_Id;

    /** 医生信息 **/
    private SearchDoctor doctorinfo;

    public String getItem_Id() {
        return item_Id;
    }

    public void setItem_Id(String item_Id) {
        this.item_Id = item_Id;
    }

    public SearchDoctor getDoctorinfo() {
        return doctorinfo;
    }

    public void setDoctorinfo(SearchDoctor doctorinfo) {
        this.doctorinfo = doctorinfo;
    }
}
