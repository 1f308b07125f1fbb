/*
 * Stand-in for kankan.wheel.widget.adapters.ArrayWheelAdapter of the wheel picker library, which
 * no registry here serves. Written from the app's callers.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The items of an array; item i shows items[i].toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, NO_RESOURCE, NO_RESOURCE);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Unlike the library, there is no range check, so an index out of range throws here.
        return items[index].toString();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
