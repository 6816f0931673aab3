/*
 * Serializable holder for the six home-page disease slots, kept as six separate String fields
 * numbered 0 to 5 rather than as a list. Each slot has its own getter and setter, so a caller
 * filling the page must call all six. Any slot that is not set stays null, with no default text.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 首页的六个疾病入口。
 */
public class IndexDisease implements Serializable {

    /** 疾病1 **/
    private String disease0;

    /** 疾病2 **/
    private String disease1;

    /** 疾病3 **/
    private String disease2;

    /** 疾病4 **/
    private String disease3;

    /** 疾病5 **/
    private String disease4;

    /** 疾病6 **/
    private String disease5;

    /**
     * disease0 holds the entry the field comments call disease 1; the numbering in the names runs
     * one behind those comments throughout.
     */
    public String getDisease0() {
        return disease0;
    }

    public void setDisease0(String disease0) {
        this.disease0 = disease0;
    }

    public String getDisease1() {
        return disease1;
    }

    public void setDisease1(String disease1) {
        this.disease1 = disease1;
    }

    public String getDisease2() {
        return disease2;
    }

    public void setDisease2(String disease2) {
        this.disease2 = disease2;
    }

    public String getDisease3() {
        return disease3;
    }

    public void setDisease3(String disease3) {
        this.disease3 = disease3;
    }

    public String getDisease4() {
        return disease4;
    }

    public void setDisease4(String disease4) {
        this.disease4 = disease4;
    }

    public String getDisease5() {
        return disease5;
    }

    public void setDisease5(String disease5) {
        this.disease5 = disease5;
    }
}
