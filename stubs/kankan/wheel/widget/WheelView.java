/*
 * Stand-in for kankan.wheel.widget.WheelView of the wheel picker library, which no registry here
 * serves. Written from the app's callers: it shows the current item with one item above and one
 * below, and moves through setCurrentItem (the app's arrow buttons) or a tap on the row above or
 * below the current one (the injection day wheel has no arrows). No animation.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {

    /** Items shown: the current one in the middle, one above and one below. */
    private static final int VISIBLE_ITEMS = 3;

    private AbstractWheelTextAdapter viewAdapter;

    private int currentItem;

    private boolean cyclic;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    /** The item view of each row, handed back to the adapter to be filled again. */
    private final View[] itemViews = new View[VISIBLE_ITEMS];

    /** Parent the item layouts are inflated against; never shown. */
    private final FrameLayout itemParent;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemParent = new FrameLayout(context);
    }

    /**
     * Shows the adapter's items; the current item goes back to the first.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        viewAdapter.setSelectedPosition(currentItem);
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            itemViews[i] = null;
        }
        requestLayout();
        invalidate();
    }

    /**
     * A cyclic wheel follows its last item with the first; setCurrentItem wraps indexes out of
     * range instead of ignoring them.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item and tells the changing listeners. An index out of range wraps
     * on a cyclic wheel and is ignored otherwise. animated is not used: the wheel just moves.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = index;
        viewAdapter.setSelectedPosition(index);
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** A tap on the top row turns the wheel back one item, on the bottom row forward one item. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags and flings do nothing on this wheel, while the library's wheel scrolls with them;
        // only a tap on a row other than the middle one moves it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int row = (int) (event.getY() * VISIBLE_ITEMS / getHeight());
            setCurrentItem(currentItem + row - VISIBLE_ITEMS / 2, true);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemWidth = 0;
        int itemHeight = 0;
        if (viewAdapter != null) {
            for (int row = 0; row < VISIBLE_ITEMS; row++) {
                View item = fillItem(row, widthMeasureSpec);
                if (item != null) {
                    itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
                    itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
                }
            }
        }
        int width = Math.max(itemWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        View[] items = new View[VISIBLE_ITEMS];
        int rowHeight = 0;
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            items[row] = fillItem(row, widthSpec);
            if (items[row] != null) {
                rowHeight = Math.max(rowHeight, items[row].getMeasuredHeight());
            }
        }
        int top = getPaddingTop()
                + (getHeight() - getPaddingTop() - getPaddingBottom() - rowHeight * VISIBLE_ITEMS) / 2;
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            View item = items[row];
            if (item == null) {
                continue;
            }
            int w = item.getMeasuredWidth();
            int h = item.getMeasuredHeight();
            item.layout(0, 0, w, h);
            canvas.save();
            canvas.translate(getPaddingLeft() + (contentWidth - w) / 2f,
                    top + row * rowHeight + (rowHeight - h) / 2f);
            canvas.clipRect(0, 0, w, h);
            item.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Gets the view of the item shown in row (0 is the top row) from the adapter and measures it
     * as a child of this wheel measured with widthSpec. Returns null for a row with no item, above
     * the first or below the last item of a wheel that is not cyclic.
     */
    private View fillItem(int row, int widthSpec) {
        int count = viewAdapter.getItemsCount();
        int index = currentItem + row - VISIBLE_ITEMS / 2;
        if (cyclic && count > 0) {
            index = ((index % count) + count) % count;
        }
        if (index < 0 || index >= count) {
            return null;
        }
        View item = viewAdapter.getItem(index, itemViews[row], itemParent);
        itemViews[row] = item;
        ViewGroup.LayoutParams params = item.getLayoutParams();
        if (params == null) {
            // A TextView that was laid out once needs layout params when its text is set again.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(params);
        }
        item.measure(
                ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), params.width),
                ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        params.height));
        return item;
    }
}
