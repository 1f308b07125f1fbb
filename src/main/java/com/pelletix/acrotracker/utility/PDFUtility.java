/*
 * Both methods are static and keep no state; the first draws a view into a bitmap and the second
 * writes that bitmap to one cache file, so they are used in that order.
 */
package com.pelletix.acrotracker.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns views into images for the PDF report: a view is drawn into a bitmap, and the bitmap is
 * written as a JPEG file that the report reads back.
 */
public class PDFUtility {

    /**
     * Draws a view that is not attached to any window, at its natural size, background included.
     * Returns null when the view has no size.
     */
    public static Bitmap loadBitmapFromView(View v) {
        // An UNSPECIFIED spec of size 0 lets the view report the size its content wants, since a
        // detached view has no parent to limit it.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(unspecified, unspecified);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        // createBitmap rejects a zero width or height, so an empty view ends here with null
        // instead of throwing.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // layout must follow measure before draw, or the children have no positions and the bitmap
        // comes out blank.
        v.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG to one file in the cache directory, reused on every call since
     * the caller reads it at once. Returns null for a null bitmap or when writing fails.
     */
    public static File getImagePath(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        // Same name on every call: a second call overwrites the first image, so the caller must
        // read the file before converting another view.
        File file = new File(context.getCacheDir(), "pdf_image.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting; compress returns false when it could not
            // write, which falls through to the null below.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
