/*
 * Describes a doctor's visiting schedule as seven day flags, d1 for Monday through d7 for Sunday,
 * plus one start and one end time shared by every chosen day. The flags are plain ints meant as 1
 * or 0, but nothing checks them, so any other value is stored as given. Times are HH:mm strings
 * and are not compared, so an end before the start is accepted. ValidTimePost copies the seven
 * flags and holds the times as milliseconds, which its caller must convert and set.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 出诊时间：每周哪几天，每天的起止时间。
 */
public class ValidTime implements Serializable {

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

    /** 开始时间（HH:mm） **/
    private String start_Time;

    /** 结束时间（HH:mm） **/
    private String end_Time;

    public int getD1() {
        return d1;
    }

    public void setD1(int d1) {
        this.d1 = d1;
    }

    public int getD2() {
        return d2;
    }

    public void setD2(int d2) {
        this.d2 = d2;
    }

    public int getD3() {
        return d3;
    }

    public void setD3(int d3) {
        this.d3 = d3;
    }

    public int getD4() {
        return d4;
    }

    public void setD4(int d4) {
        this.d4 = d4;
    }

    public int getD5() {
        return d5;
    }

    public void setD5(int d5) {
        this.d5 = d5;
    }

    public int getD6() {
        return d6;
    }

    public void setD6(int d6) {
        this.d6 = d6;
    }

    public int getD7() {
        return d7;
    }

    public void setD7(int d7) {
        this.d7 = d7;
    }

    public String getStart_Time() {
        return start_Time;
    }

    public void setStart_Time(String start_Time) {
        this.start_Time = start_Time;
    }

    public String getEnd_Time() {
        return end_Time;
    }

    public void setEnd_Time(String end_Time) {
        this.end_Time = end_Time;
    }
}
