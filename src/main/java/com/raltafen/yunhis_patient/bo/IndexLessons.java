/*
 * Holds four IndexLesson entries in fixed slots, each read and written directly by its own
 * accessor pair. Slots left unset stay null. Unlike IndexDrugs, this class does not implement
 * Serializable.
 */
package com.raltafen.yunhis_patient.bo;

public class IndexLessons {

	public IndexLesson getLesson0() {
		return lesson0;
	}
	public void setLesson0(IndexLesson lesson0) {
		this.lesson0 = lesson0;
	}
	public IndexLesson getLesson1() {
		return lesson1;
	}
	public void setLesson1(IndexLesson lesson1) {
		this.lesson1 = lesson1;
	}
	public IndexLesson getLesson2() {
		return lesson2;
	}
	public void setLesson2(IndexLesson lesson2) {
		this.lesson2 = lesson2;
	}
	public IndexLesson getLesson3() {
		return lesson3;
	}
	public void setLesson3(IndexLesson lesson3) {
		this.lesson3 = lesson3;
	}
	private IndexLesson lesson0;
	private IndexLesson lesson1;
	private IndexLesson lesson2;
	private IndexLesson lesson3;

}
