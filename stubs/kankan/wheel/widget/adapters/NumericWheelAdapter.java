/*
 * Stand-in for kankan.wheel.widget.adapters.NumericWheelAdapter of the wheel picker library,
 * which no registry here serves. Written from the app's callers.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The numbers minValue..maxValue; item i shows String.format(format, minValue + i).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;

    private final int maxValue;

    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, NO_RESOURCE, NO_RESOURCE);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Unlike the library, this does not handle a null format or an index out of range.
        return String.format(format, minValue + index);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
