/*
 * Mutable pair of label and value strings, used as spinner items by LabelValueSpinnerAdapter.
 */
package com.eltaza.roulette.common;

/**
 * ラベルと値の組
 */
public class LabelValueBean {

	private String label;

	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
