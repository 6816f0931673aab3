/*
 * Holds exactly four IndexDrug entries in fixed named slots rather than a list. A fifth entry
 * would need a new field and accessor pair. Any slot left unset is null.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * Serializing this class also writes the IndexDrug objects it holds. Each non-null slot must
 * therefore hold a Serializable object at that moment.
 */
public class IndexDrugs implements Serializable {
	private IndexDrug drug0;
	private IndexDrug drug1;

	public IndexDrug getDrug0() {
		return drug0;
	}

	public void setDrug0(IndexDrug drug0) {
		this.drug0 = drug0;
	}

	public IndexDrug getDrug1() {
		return drug1;
	}

	public void setDrug1(IndexDrug drug1) {
		this.drug1 = drug1;
	}

	public IndexDrug getDrug2() {
		return drug2;
	}

	public void setDrug2(IndexDrug drug2) {
		this.drug2 = drug2;
	}

	public IndexDrug getDrug3() {
		return drug3;
	}

	public void setDrug3(IndexDrug drug3) {
		this.drug3 = drug3;
	}

	private IndexDrug drug2;
	private IndexDrug drug3;
}
