/*
 * Serializable holder for the six home-page department slots, kept as six separate String fields
 * numbered 0 to 5 rather than as a list. Each slot has its own getter and setter, so a caller
 * filling the page must call all six. Any slot that is not set stays null.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 首页的六个科室入口。
 */
public class IndexDept implements Serializable {

    /** 科室1 **/
    private String dept0;

    /** 科室2 **/
    private String dept1;

    /** 科室3 **/
    private String dept2;

    /** 科室4 **/
    private String dept3;

    /** 科室5 **/
    private String dept4;

    /** 科室6 **/
    private String dept5;

    /**
     * Slot 0 holds the entry the field comments call department 1; the name numbering runs one
     * behind those comments.
     */
    public String getDept0() {
        return dept0;
    }

    public void setDept0(String dept0) {
        this.dept0 = dept0;
    }

    public String getDept1() {
        return dept1;
    }

    public void setDept1(String dept1) {
        this.dept1 = dept1;
    }

    public String getDept2() {
        return dept2;
    }

    public void setDept2(String dept2) {
        this.dept2 = dept2;
    }

    public String getDept3() {
        return dept3;
    }

    public void setDept3(String dept3) {
        this.dept3 = dept3;
    }

    public String getDept4() {
        return dept4;
    }

    public void setDept4(String dept4) {
        this.dept4 = dept4;
    }

    public String getDept5() {
        return dept5;
    }

    public void setDept5(String dept5) {
        this.dept5 = dept5;
    }
}
