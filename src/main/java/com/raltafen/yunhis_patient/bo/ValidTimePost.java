/*
 * The form of ValidTime sent to the server: the constructor copies the seven day flags from a
 * ValidTime, and the start and end times are then set separately as long millisecond values. The
 * day flags have getters only, so they cannot change after construction. The times stay 0 until
 * setStart_Time and setEnd_Time are called, so a caller that skips either sends 0. The constructor
 * reads validTime without a null check, so passing null throws NullPointerException.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 提交给服务器的出诊时间：和 ValidTime 一样的出诊日，起止时间换成毫秒。
 */
public class ValidTimePost implements Serializable {

    /** 周一是否出诊（1，是；0，否） **/
    private int d1;

    /** 周二是否出诊（1，是；0，否） **/
    private int d2;

    /** 周三是否出诊（1，是；0，否） **/
    private int d3;

    /** 周四是否出诊（1，是；0，否） **/
    private int d4;

    /** 周五是否出诊（1，是；0，否） **/
    private int d5;

    /** 周六是否出诊（1，是；0，否） **/
    private int d6;

    /** 周日是否出诊（1，是；0，否） **/
    private int d7;

    /** 开始时间（毫秒） **/
    private long start_Time;

    /** 结束时间（毫秒） **/
    private long end_Time;

    /**
     * 取 validTime 的出诊日；起止时间另用 setStart_Time / setEnd_Time 设。
     */
    public ValidTimePost(ValidTime validTime) {
        this.d1 = validTime.getD1();
        this.d2 = validTime.getD2();
        this.d3 = validTime.getD3();
        this.d4 = validTime.getD4();
        this.d5 = validTime.getD5();
        this.d6 = validTime.getD6();
        this.d7 = validTime.getD7();
    }

    public int getD1() {
        return d1;
    }

    public int getD2() {
        return d2;
    }

    public int getD3() {
        return d3;
    }

    public int getD4() {
        return d4;
    }

    public int getD5() {
        return d5;
    }

    public int getD6() {
        return d6;
    }

    public int getD7() {
        return d7;
    }

    public long getStart_Time() {
        return start_Time;
    }

    public void setStart_Time(long start_Time) {
        this.start_Time = start_Time;
    }

    public long getEnd_Time() {
        return end_Time;
    }

    public void setEnd_Time(long end_Time) {
        this.end_Time = end_Time;
    }
}
