/*
 * Fills each grid cell's text view with the matching string from the list. A cell is inflated only
 * when no recycled view is given; otherwise its holder is read back from the view tag.
 */
package com.pelletix.acrotracker.report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelletix.us.acrotracker.R;

import java.util.List;

class ReportsGridViewAdapter extends ArrayAdapter<String> {

	static class RecordHolder {
		TextView txtTitle;
	}

	private final Context context;
	private final int layoutResourceId;
	private final List<String> data;

	public ReportsGridViewAdapter(Context context, int layoutResourceId, List<String> data) {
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
			// As in the injections grid, this cast needs the constructor's context to be an
			// Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new RecordHolder();
			holder.txtTitle = row.findViewById(R.id.item_text);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		// The text is set on every call, which overwrites whatever a recycled cell showed for an
		// earlier position.
		holder.txtTitle.setText(data.get(position));

		return row;
	}
}
