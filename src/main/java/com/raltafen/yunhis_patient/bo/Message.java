/*
 * Serializable holder for a referral notice, carrying only the doctor's and patient's names as
 * Strings through plain getters and setters, with no ids.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 转诊消息。
 */
public class Message implements Serializable {

    /** 医生姓名 **/
    private String doctorName;

    /** 患者姓名 **/
    private String patientName;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }
}
