/*
 * Pairs one question's id, title and type with its answer text and an integer display order. All
 * accessors pass values through unchanged.
 */
package com.raltafen.yunhis_patient.bo;

public class MedicalRecordAnswer {
	private String question_Id;
	private String question_Title;	//问题内容
	private String answer_Content;	//回答内容
	private String question_Type;	//分组
	/**
	 * dis_Order defaults to 0 when never set. Nothing here sorts by it or checks it, so entries
	 * left unset all share the value 0.
	 */
	private int dis_Order;	//排序号 
	public String getQuestion_Id() {
		return question_Id;
	}
	public void setQuestion_Id(String question_Id) {
		this.question_Id = question_Id;
	}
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
	public String getQuestion_Type() {
		return question_Type;
	}
	public void setQuestion_Type(String question_Type) {
		this.question_Type = question_Type;
	}
	public int getDis_Order() {
		return dis_Order;
	}
	public void setDis_Order(int dis_Order) {
		this.dis_Order = dis_Order;
	}

}
