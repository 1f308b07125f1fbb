/*
 * Stand-in for kankan.wheel.widget.OnWheelChangedListener of the wheel picker library, which no
 * registry here serves. Written from the app's callers.
 */
package kankan.wheel.widget;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous current item
     * @param newValue the new current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
