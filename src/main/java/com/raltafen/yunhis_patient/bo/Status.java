/*
 * Carries one change of consultation status together with the doctor, consultation and patient ids
 * it applies to; all four are strings with no checks, null until set, and the class is
 * Serializable so it can be put in a Bundle or Intent extra.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 问诊状态的修改。
 */
public class Status implements Serializable {

    /** 新状态 **/
    private String status;

    /** 医生ID **/
    private String docId;

    /** 问诊单ID **/
    private String clinicId;

    /** 患者ID **/
    private String patId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }
}
