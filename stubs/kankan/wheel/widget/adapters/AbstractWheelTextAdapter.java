/*
 * Stand-in for kankan.wheel.widget.adapters.AbstractWheelTextAdapter of the wheel picker library,
 * which no registry here serves. Written from the app's callers.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters: each item is inflated from an item layout and shows
 * getItemText(index) in the view with the item-text id (or in the root, when that is a TextView
 * and no id is given).
 */
public abstract class AbstractWheelTextAdapter {

    /** No layout or view id given. */
    public static final int NO_RESOURCE = 0;

    protected Context context;

    private final LayoutInflater inflater;

    private int itemResource;

    private int itemTextResource;

    /** The current item of the wheel showing this adapter. */
    private int selectedPosition;

    /**
     * @param context          the context
     * @param itemResource     layout of one item, or NO_RESOURCE for a plain TextView
     * @param itemTextResource id of the TextView in that layout, or NO_RESOURCE for the root
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * Number of items in the wheel.
     */
    public abstract int getItemsCount();

    /**
     * Text of the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * The view of the item at index; convertView, when not null, is a view this adapter made
     * before and is filled again.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Unlike the wheel library, which returns null for an index outside 0..getItemsCount()-1,
        // this stub has no range check, so getItemText gets every index.
        View view = convertView;
        if (view == null) {
            // NO_RESOURCE gives a bare TextView here; in the library it gives no view, and another
            // constant asks for a styled TextView.
            if (itemResource == NO_RESOURCE) {
                view = new TextView(context);
            } else {
                view = inflater.inflate(itemResource, parent, false);
            }
        }
        TextView textView;
        if (itemTextResource == NO_RESOURCE) {
            textView = view instanceof TextView ? (TextView) view : null;
        } else {
            textView = (TextView) view.findViewById(itemTextResource);
        }
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return view;
    }

    /**
     * The current item of the wheel showing this adapter.
     */
    protected int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Called by the wheel when its current item changes.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
