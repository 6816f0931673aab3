/*
 * Serializable holder for one group of follow-up plans: a group number, title, summary and time
 * description, all Strings.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 一组随访计划。
 */
public class PlanObject implements Serializable {

    /** 计划组号 **/
    private String groupNo;

    /** 标题 **/
    private String title;

    /** 内容摘要 **/
    private String summary;

    /** 时间说明 **/
    private String timeDesc;

    /**
     * The group number is a String, not an int, so it is kept exactly as given, including any
     * leading zeros.
     */
    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }
}
