/*
 * Serializable holder for one answered question. It ties the answer text to a sheet by id and
 * type, and to the question by id and title, through plain getters and setters with no validation.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 病历单上一个问题的回答。
 */
public class Answer implements Serializable {

    /** 病历单ID **/
    private String sheet_Id;

    /** 病历单类型 **/
    private int sheet_Type;

    /** 问题ID **/
    private String question_Id;

    /** 问题内容 **/
    private String question_Title;

    /** 回答内容 **/
    private String answer_Content;

    public String getSheet_Id() {
        return sheet_Id;
    }

    public void setSheet_Id(String sheet_Id) {
        this.sheet_Id = sheet_Id;
    }

    /**
     * sheet_Type is a primitive int, so an Answer whose type was never set reports 0 rather than
     * null.
     */
    public int getSheet_Type() {
        return sheet_Type;
    }

    public void setSheet_Type(int sheet_Type) {
        this.sheet_Type = sheet_Type;
    }

    public String getQuestion_Id() {
        return question_Id;
    }

    public void setQuestion_Id(String question_Id) {
        this.question_Id = question_Id;
    }

    /**
     * Holds the question text alongside its id, so a caller can show it without looking it up by
     * question_Id.
     */
    public String getQuestion_Title() {
        return question_Title;
    }

    public void setQuestion_Title(String question_Title) {
        this.question_Title = question_Title;
    }

    public String getAnswer_Content() {
        return answer_Content;
    }

    public void setAnswer_Content(String answer_Content) {
        this.answer_Content = answer_Content;
    }
}
