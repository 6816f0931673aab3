/*
 * Plain Serializable holder of two IDs, a group-ID array and a remark, with one getter and one
 * setter for each field.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 医生同意患者的关注申请时提交的内容。
 */
public class AcceptCheckIn implements Serializable {

    /** 医生ID **/
    private String docId;

    /** 患者ID **/
    private String patId;

    /** 分入的分组ID **/
    private String[] groupIds;

    /** 备注 **/
    private String remark;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show in this object.
     */
    public String[] getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String[] groupIds) {
        this.groupIds = groupIds;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
