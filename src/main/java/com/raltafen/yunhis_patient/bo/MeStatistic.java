/*
 * Bundles eight statistic values, named for fans, today's clinics and recipes with their credits,
 * totals and a rate. Each is held as a String with a pass-through accessor pair.
 */
package com.raltafen.yunhis_patient.bo;

public class MeStatistic {
	/**
	 * Every field is a String, even those named as counts. Arithmetic or comparison needs parsing
	 * first, and an unset field is null rather than 0.
	 */
	private String fansNumber;
	private String todayClinic;
	private String todayClinicCredit;
	private String todayRecipe;
	private String todayRecipeCredit;
	private String totalNum;
	private String totalRecipe;
	/**
	 * rate keeps whatever text its setter received, with no format or precision applied.
	 */
	private String rate;

	public String getFansNumber() {
		return fansNumber;
	}

	public void setFansNumber(String fansNumber) {
		this.fansNumber = fansNumber;
	}

	public String getTodayClinic() {
		return todayClinic;
	}

	public void setTodayClinic(String todayClinic) {
		this.todayClinic = todayClinic;
	}

	public String getTodayClinicCredit() {
		return todayClinicCredit;
	}

	public void setTodayClinicCredit(String todayClinicCredit) {
		this.todayClinicCredit = todayClinicCredit;
	}

	public String getTodayRecipe() {
		return todayRecipe;
	}

	public void setTodayRecipe(String todayRecipe) {
		this.todayRecipe = todayRecipe;
	}

	public String getTodayRecipeCredit() {
		return todayRecipeCredit;
	}

	public void setTodayRecipeCredit(String todayRecipeCredit) {
		this.todayRecipeCredit = todayRecipeCredit;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getTotalRecipe() {
		return totalRecipe;
	}

	public void setTotalRecipe(String totalRecipe) {
		this.totalRecipe = totalRecipe;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

}
