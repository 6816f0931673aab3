/*
 * Serializable holder for one diagnosis search hit: code, name, classification and status, through
 * plain getters and setters.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 诊断检索结果的一条。
 */
public class DiagnoseSearch implements Serializable {

    /** 诊断编码 **/
    private String icd;

    /** 诊断名称 **/
    private String name;

    /** 分类（0，中医；其他，西医） **/
    private int classify;

    /** 状态 **/
    private int status;

    public String getIcd() {
        return icd;
    }

    public void setIcd(String icd) {
        this.icd = icd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Per the legend, 0 means traditional Chinese medicine and any other value means Western. An
     * unset field also reads 0, so a fresh object falls on the first side.
     */
    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
