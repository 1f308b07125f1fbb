/*
 * Binds each string in a list to a grid cell image, picking one of three background drawables by
 * the string's value. getView reuses recycled cells through a holder stored in the view tag, so
 * findViewById runs only when a cell is first inflated.
 */
package com.pelletix.acrotracker.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelletix.us.acrotracker.R;

import java.util.List;

class InjectionsGridViewAdapter extends ArrayAdapter<String> {

	static class RecordHolder {
		ImageView ivItem;
	}

	private final Context context;
	private final int layoutResourceId;
	private final List<String> data;

	public InjectionsGridViewAdapter(Context context, int layoutResourceId, List<String> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder;
		if (row == null) {
			// The context passed to the constructor must be an Activity; any other Context type
			// makes this cast throw ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new RecordHolder();
			holder.ivItem = row.findViewById(R.id.iv_item);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		String status = data.get(position);
		// "1" and "2" each select their own drawable; null, empty or any other string, such as
		// "3", falls to the untracked icon. Every branch sets a background, so a recycled cell
		// never keeps one from an earlier position.
		if (!TextUtils.isEmpty(status) && "1".equalsIgnoreCase(status))
			holder.ivItem.setBackgroundResource(R.drawable.reports_portrait_tracker);
		else if (!TextUtils.isEmpty(status) && "2".equalsIgnoreCase(status))
			holder.ivItem.setBackgroundResource(R.drawable.reports_tracked_cell_row);
		else
			holder.ivItem.setBackgroundResource(R.drawable.reports_portrait_untracked_injection_icon_1);

		return row;
	}
}
