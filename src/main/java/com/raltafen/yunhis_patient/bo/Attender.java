/*
 * Serializable holder naming one doctor who attends a consultation, as an id and a display name,
 * each with a plain getter and setter and no checks.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 会诊的参加医生。
 */
public class Attender implements Serializable {

    /** 参会医生ID **/
    private String isa_Attender_Id;

    /** 参会医生姓名 **/
    private String isa_Attender_Name;

    public String getIsa_Attender_Id() {
        return isa_Attender_Id;
    }

    public void setIsa_Attender_Id(String isa_Attender_Id) {
        this.isa_Attender_Id = isa_Attender_Id;
    }

    public String getIsa_Attender_Name() {
        return isa_Attender_Name;
    }

    public void setIsa_Attender_Name(String isa_Attender_Name) {
        this.isa_Attender_Name = isa_Attender_Name;
    }
}
