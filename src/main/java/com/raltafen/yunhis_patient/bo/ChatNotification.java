/*
 * Serializable holder for the consultation count notice sent from the doctor side: messages used,
 * messages allowed and the consultation's new status. All three are ints that read 0 until set.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 医生端发来的问诊次数通知（消息的 userData）。
 */
public class ChatNotification implements Serializable {

    /** 已用条数 **/
    private int now;

    /** 总条数 **/
    private int total;

    /** 问诊转入的状态 **/
    private int toStatus;

    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getToStatus() {
        return toStatus;
    }

    public void setToStatus(int toStatus) {
        this.toStatus = toStatus;
    }
}
