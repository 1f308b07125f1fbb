/*
 * Callback through which an image map reports the id of a tapped area.
 */
package com.pelletix.acrotracker.injection;

import android.widget.ImageView;

public interface OnImageMapClickedHandler {
    void onImageMapClicked(ImageView view, int id);
}
