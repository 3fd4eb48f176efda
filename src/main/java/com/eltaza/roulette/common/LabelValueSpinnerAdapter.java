/*
 * Spinner adapter over LabelValueBean items. Both the closed spinner and its drop-down show each
 * item's value, not its label, replacing the text that ArrayAdapter set on the row.
 */
package com.eltaza.roulette.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * LabelValueBeanを並べるスピナー用アダプター。各行には値(国名)を表示します。
 */
public class LabelValueSpinnerAdapter extends ArrayAdapter<LabelValueBean> {

	public LabelValueSpinnerAdapter(Context context, int textViewResourceId, List<LabelValueBean> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * The arguments come value first, then label.
	 */
	public void add(String value, String label) {
		LabelValueBean bean = new LabelValueBean();
		bean.setValue(value);
		bean.setLabel(label);
		add(bean);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setValueText(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setValueText(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The row view must be a TextView, as with a layout holding only the text view given by
	 * textViewResourceId; otherwise the cast throws.
	 */
	private View setValueText(View view, int position) {
		((TextView) view).setText(getItem(position).getValue());
		return view;
	}
}
