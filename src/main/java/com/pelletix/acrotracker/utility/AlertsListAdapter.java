/*
 * Backs a list of Alert rows, each showing the alert time and an on/off CustomToggleButton set
 * from whether the alert is active. Rows are recycled through a ViewHolder, and each toggle
 * carries its row's Alert as its tag. getCount, getItem and getView all read arr, which
 * refreshAdapterDataSet can replace.
 */
package com.pelletix.acrotracker.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelletix.acrotracker.entity.Alert;
import com.pelletix.us.acrotracker.R;

import java.util.ArrayList;

public class AlertsListAdapter extends ArrayAdapter<Alert> {
    private final LayoutInflater mInflater;
    private ArrayList<Alert> arr;
    private final Context context;

    /**
     * Params :
     * context - activity context
     * arr - list data array
     */
    public AlertsListAdapter(Context context, ArrayList<Alert> arr) {
        super(context, R.layout.alert_list_item, arr);

        this.context = context;
        this.arr = arr;

        mInflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public Alert getItem(int position) {
        return arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // first time to inflate View
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with a null parent, so the root's XML layout params are not resolved
            // against the list.
            convertView = mInflater.inflate(R.layout.alert_list_item, null);

            holder.textAlert = convertView.findViewById(R.id.tv_alert_time);
            holder.tbAlertState = convertView.findViewById(R.id.tb_alert_state);
            // The toggle casts this adapter's context to ToggleListener, so that context must
            // implement it.
            holder.tbAlertState.inflateLayout(context);

            // set tag
            holder.tbAlertState.setTag(arr.get(position));

            convertView.setTag(holder);

        } else {
            // A recycled toggle still holds the previous row's Alert as its tag, so the tag is set
            // again for this position.
            holder = (ViewHolder) convertView.getTag();
            // set tag
            holder.tbAlertState.setTag(arr.get(position));
        }
        holder.tbAlertState.setFocusable(false);

        holder.textAlert.setText(arr.get(position).getAlertTime());

        // Only the exact string "1" counts as active; any other value shows off. Calling toggle
        // directly does not fire the toggle listener, so binding a row reports no change.
        if (arr.get(position).getAlertIsActive().equals("1")) {
            holder.tbAlertState.toggle(true);
        } else {
            holder.tbAlertState.toggle(false);
        }

        return convertView;
    }

    /**
     * A null list is ignored and the current list is kept.
     */
    public void refreshAdapterDataSet(ArrayList<Alert> arr) {
        if (arr != null) {
            this.arr = arr;
        }
    }


    private class ViewHolder {
        CustomToggleButton tbAlertState;
        TextView textAlert;
    }
}
