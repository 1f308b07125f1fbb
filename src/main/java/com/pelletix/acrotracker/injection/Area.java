/*
 * Abstract tappable region of an image map, with a fixed id, an optional name, a selection flag
 * and a string map of extra values. Subclasses supply the hit test and origin, and may override
 * onDraw to paint themselves.
 */
package com.pelletix.acrotracker.injection;

import android.graphics.Canvas;

import java.util.HashMap;

public abstract class Area {

    private final int _id;
    private String _name;
    boolean isSelected = false;
    private HashMap<String, String> _values;

    /**
     * A null name is not stored, so getName then returns null.
     */
    Area(int id, String name) {
        _id = id;
        if (name != null) {
            _name = name;
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    /**
     * The value map is created on the first call; a repeated name replaces its earlier value.
     */
    void addValue(String name, String value) {

        if (_values == null) {
            _values = new HashMap<String, String>();
        }

        _values.put(name, value);
    }

    /**
     * Returns null both when no value was ever added and when the name is missing.
     */
    public String getValue(String name) {
        if (_values != null) {
            return _values.get(name);
        }
        return null;
    }

    abstract boolean isInArea(float x, float y);

    abstract float getOriginX();

    abstract float getOriginY();

    public void onDraw(Canvas canvas) {
    }

    @Override
    public String toString() {
        return "Area [_id=" + _id + ", _name=" + _name + "]";
    }

}
