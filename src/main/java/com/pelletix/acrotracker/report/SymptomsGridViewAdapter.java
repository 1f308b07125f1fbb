/*
 * Draws a symptom grid in which the flat list holds rows of monthSize cells, one row per symptom,
 * and each cell's numeric string picks an image from that symptom's drawable array. getView finds
 * the row by integer division, parses the value and hands it to setSymptomDrawable, which also
 * handles negative and zero values. Cells are recycled through a holder kept in the view tag.
 */
package com.pelletix.acrotracker.report;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelletix.acrotracker.authentication.ProjectConstants;
import com.pelletix.us.acrotracker.R;

import java.util.List;

class SymptomsGridViewAdapter extends ArrayAdapter<String> implements ProjectConstants {

	static class RecordHolder {
		ImageView ivTitle;
	}

	private final Context context;
	private final int layoutResourceId;
	/**
	 * Cells per symptom row; getView divides by it, so it must be above zero.
	 */
	private final int monthSize;
	private final List<String> data;

	public SymptomsGridViewAdapter(Context context, int layoutResourceId, List<String> data, int monthSize) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.monthSize = monthSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
			holder = new RecordHolder();
			holder.ivTitle = row.findViewById(R.id.iv_item);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}
		// A recycled cell may have been hidden for a zero value; only that value hides it again.
		holder.ivTitle.setVisibility(View.VISIBLE);

		String temp = data.get(position);
		if (!TextUtils.isEmpty(temp)) {
			// A non-numeric string throws NumberFormatException here.
			int value = Integer.parseInt(temp);
			// Each symptom occupies one row of monthSize cells
			switch (position / monthSize) {
			case 0:
				setSymptomDrawable(value, holder, swellingDrawables);
				break;
			case 1:
				setSymptomDrawable(value, holder, sweatingDrawables);
				break;
			case 2:
				setSymptomDrawable(value, holder, headacheDrawables);
				break;
			case 3:
				setSymptomDrawable(value, holder, fatigueDrawables);
				break;
			case 4:
				setSymptomDrawable(value, holder, jointpainDrawables);
				break;
			default:
				holder.ivTitle.setBackgroundResource(R.drawable.reports_landscape_untrackedday);
				break;

			}
		} else
			holder.ivTitle.setImageResource(R.drawable.reports_landscape_untrackedday);

		return row;
	}

	/**
	 * Negative values show the untracked icon as a background with no image. Zero keeps the cell's
	 * space but hides it. Positive values index into the array, so value must be less than its
	 * length, and index 0 is never read.
	 */
	private void setSymptomDrawable(int value, RecordHolder holder, Integer[] symptomDrawables) {
		if (value < 0) {
			holder.ivTitle.setImageResource(0);
			holder.ivTitle.setBackgroundResource(R.drawable.reports_portrait_untracked_icon);
		} else if (value == 0) {
			holder.ivTitle.setBackgroundResource(R.color.white_color);
			holder.ivTitle.setImageResource(R.drawable.reports_portrait_untracked_icon);
			holder.ivTitle.setVisibility(View.INVISIBLE);
		} else {
			holder.ivTitle.setImageResource(symptomDrawables[value]);
			holder.ivTitle.setBackgroundResource(0);
		}
	}
}
