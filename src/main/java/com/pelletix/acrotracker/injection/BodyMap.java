/*
 * Draws a body picture scaled to fit the view, overlays tappable regions read from an XML
 * resource, and turns taps back into picture coordinates to select regions and tell registered
 * handlers. The constructors set up the matrix scale type and a touch listener, and the attribute
 * constructor then calls loadMap, which builds Area subclasses through addShape and stores them
 * with addArea. onMeasure resets the shared matrix to a centred fit. A touch that barely moves
 * becomes onScreenTapped, which inverts that matrix and tests the areas in load order. onDraw
 * paints the picture, then every area, then every bubble, each mapping its picture coordinates
 * through the same matrix and matrixValues; processedX and processedY carry the last tap between
 * taps and bubbles.
 */
package com.pelletix.acrotracker.injection;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelletix.us.acrotracker.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BodyMap extends ImageView {

    /**
     * Maps bitmap pixel coordinates to view coordinates: index 0 and 4 hold the x and y scale,
     * index 2 and 5 the x and y translation, and both drawing and tap handling read it.
     */
    private final Matrix matrix = new Matrix();

    // touch positions used to detect taps
    private final PointF last = new PointF();
    private final PointF start = new PointF();

    /**
     * Scratch array reused by every getValues call in this view and its areas, so each reader
     * refills it right before using it.
     */
    private float[] matrixValues;
    /**
     * Upper bound for saveScale in onScale; the lower bound is fixed at 1.
     */
    private float maxScale = 3;
    /**
     * Zoom relative to the fit scale found in onMeasure, where it is reset to 1.
     */
    private float saveScale = 1f;
    /**
     * bmWidth and bmHeight stay 0 until setImageBitmap receives a non-null bitmap; origWidth and
     * origHeight are the on-screen picture size at the fit scale.
     */
    private float origWidth, origHeight, bmWidth, bmHeight;
    /**
     * right and bottom bound how far the picture may be shifted left or up; onScale keeps the
     * translation between their negatives and 0.
     */
    private float width, height, right;
    private float bottom;
    /**
     * Half of the empty space left on each axis after fitting, used as the centring offset.
     */
    private float redundantYSpace;
    private float redundantXSpace;
    private Context context;

    /**
     * Areas in the order they were loaded; this order decides which area wins a tap and which is
     * painted on top.
     */
    private final ArrayList<Area> mAreaList = new ArrayList<Area>();
    /**
     * Id lookup for the same areas; a repeated id replaces the earlier entry here while the list
     * keeps both.
     */
    private final HashMap<Integer, Area> mIdToArea = new HashMap<Integer, Area>();
    /**
     * Bubbles keyed by an integer, painted above all areas by drawBubbles.
     */
    private final HashMap<Integer, Bubble> mBubbleMap = new HashMap<>();
    /**
     * Last area picked by a tap or highlightArea; setSelected(false) does not clear it.
     */
    private Area selectedArea;

    // callbacks array for click handler
    private ArrayList<OnImageMapClickedHandler> mCallbackList = null;

    /**
     * Largest movement in pixels on each axis between down and up that still counts as a tap; the
     * differences are truncated to int, so a 9.9 pixel move still counts.
     */
    private static final int CLICK = 10;

    public BodyMap(Context context) {
        super(context);
        sharedConstructing(context);
    }

    /**
     * Used when the view is inflated from a layout; besides the shared setup it reads the map
     * attribute and loads that map's areas, which the single-argument constructor does not do.
     */
    public BodyMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
        loadAttributes(attrs);
    }

    //set zoom view
    private void sharedConstructing(Context context) {
        // Clickable so the view keeps receiving the touch sequence it needs to see ACTION_UP.
        super.setClickable(true);
        this.context = context;
        // Placeholder matrix and values; onMeasure replaces the matrix with the real fit scale.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
        setImageMatrix(matrix);
        // MATRIX scale type makes ImageView draw through the matrix, so drawing and the tap
        // inversion use the same transform.
        setScaleType(ScaleType.MATRIX);

        // Consumes every event by returning true, so the view sees the whole gesture; only DOWN
        // and UP change state, all other actions just refresh.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                PointF curr = new PointF(event.getX(), event.getY());
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(event.getX(), event.getY());
                        start.set(last);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Example: down at (100,200) and up at (108,195) gives diffs 8 and 5, both
                        // under 10, so (108,195) is handled as a tap; an up at (112,200) gives
                        // xDiff 12 and nothing is selected.
                        int xDiff = (int) Math.abs(curr.x - start.x);
                        int yDiff = (int) Math.abs(curr.y - start.y);
                        if (xDiff < CLICK && yDiff < CLICK)
                            onScreenTapped((int)curr.x,(int)curr.y);
                        break;
                }

                // Reapplies the matrix and redraws after each event, so a selection made by the
                // tap shows at once.
                setImageMatrix(matrix);
                invalidate();

                return true;

            }

        });

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            bmWidth = bm.getWidth();
            bmHeight = bm.getHeight();
        }
    }

    /**
     * Sets the zoom ceiling equal to the floor of 1, which holds the picture at its fit scale.
     */
    public void setMaxZoom() {
        maxScale = 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        float scaleX = width / bmWidth;
        float scaleY = height / bmHeight;
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        saveScale = 1f;
        redundantYSpace = height - (scale * bmHeight);
        redundantXSpace = width - (scale * bmWidth);
        redundantYSpace /= 2f;
        redundantXSpace /= 2f;
        // postTranslate runs after setScale, so the offset is in view pixels and is not scaled
        // again.
        matrix.postTranslate(redundantXSpace, redundantYSpace);

        origWidth = width - 2 * redundantXSpace;
        origHeight = height - 2 * redundantYSpace;
        right = width * saveScale - width - (2 * redundantXSpace * saveScale);
        bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);
        setImageMatrix(matrix);
    }


    /**
     * Pinch handler that keeps saveScale between 1 and maxScale and then pulls the picture back so
     * a zoom-out leaves no gap at the edges. Example: with saveScale 2.8 and a factor of 1.2 the
     * product 3.36 exceeds 3, so saveScale becomes 3 and the applied factor is cut to 3/2.8, about
     * 1.071.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {


            float scaleFactor = detector.getScaleFactor();
            float origScale = saveScale;
            saveScale *= scaleFactor;
            if (saveScale > maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (saveScale < 1) {
                saveScale = 1;
                scaleFactor = 1f / origScale;
            }

            // Recomputes the pan bounds for the new zoom before the matrix is changed.
            right = width * saveScale - width
                    - (2 * redundantXSpace * saveScale);
            bottom = height * saveScale - height
                    - (2 * redundantYSpace * saveScale);
            // While the scaled picture is no larger than the view on at least one axis, it is
            // scaled about the view centre instead of the pinch focus.
            if (origWidth * saveScale <= width
                    || origHeight * saveScale <= height) {
                matrix.postScale(scaleFactor, scaleFactor, width / 2, height / 2);
                if (scaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[2];
                    float y = matrixValues[5];
                    if (scaleFactor < 1) {
                        // If the width still fits, only the vertical offset is pulled back into
                        // [-bottom, 0]; otherwise only the horizontal offset into [-right, 0].
                        if (Math.round(origWidth * saveScale) < width) {
                            if (y < -bottom)
                                matrix.postTranslate(0, -(y + bottom));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -right)
                                matrix.postTranslate(-(x + right), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                // Once the picture overflows on both axes, the scale follows the pinch focus.
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[2];
                float y = matrixValues[5];
                // Only shrinking can open a gap, so the offsets are corrected only when
                // scaleFactor is below 1, clamping x into [-right, 0] and y into [-bottom, 0].
                if (scaleFactor < 1) {
                    if (x < -right)
                        matrix.postTranslate(-(x + right), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -bottom)
                        matrix.postTranslate(0, -(y + bottom));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);

                }
            }
            return true;
        }
    }

    private void loadAttributes(AttributeSet attrs) {
        // Reads the custom map attribute; the TypedArray is recycled once the value is read, as
        // the API requires.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BodyMap);
        String map_name = a.getString(R.styleable.BodyMap_map);
        if (map_name != null) {
            loadMap (map_name);
        }
        a.recycle();
    }

    /**
     * Areas are appended to the existing list and map, so loading a second map adds to the first.
     * A parse or read error is printed, and areas added before it stay loaded.
     */
    public void loadMap (String map_name) {

        // The same XML resource is always parsed. map_name only chooses which map element
        // inside it is used, compared without regard to case. The parser is closed however it ends.
        try (XmlResourceParser parser = getResources().getXml(R.xml.new_body_map)) {
            int eventType = parser.getEventType();
            // True from the start tag of the matching map up to the next map end tag; area tags
            // met while it is false are ignored.
            boolean inMap = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("map")) {
                            String name = parser.getAttributeValue(null, "name");
                            if (name != null && name.equalsIgnoreCase(map_name)) {
                                inMap = true;
                            }
                        }
                        if (!inMap) {
                            break;
                        }

                        // The area name comes from name, or from title if name is absent, or from
                        // alt if both are absent.
                        if (tag.equalsIgnoreCase("area")) {
                            // initial params

                            String shape_type = parser.getAttributeValue(null, "shape");
                            String coords = parser.getAttributeValue(null, "coords");
                            String id_str = parser.getAttributeValue(null, "id");
                            String name = parser.getAttributeValue(null, "name");

                            if (name == null) {
                                name = parser.getAttributeValue(null, "title");
                            }
                            if (name == null) {
                                name = parser.getAttributeValue(null, "alt");
                            }

                            // Every area element needs drawableUnselected and drawableSelected,
                            // because their values are used without a null check; an "@name" value
                            // loses the @ and is resolved as a drawable in this app's package, and
                            // an id of 0 means no drawable.
                            String unSelectedDrawable = parser.getAttributeValue(null, "drawableUnselected");
                            unSelectedDrawable = unSelectedDrawable.replace("@", "");
                            int unSelectedDrawableId = 0;
                            if (!TextUtils.isEmpty(unSelectedDrawable)) {
                                unSelectedDrawableId = getResources().getIdentifier(unSelectedDrawable, "drawable", context.getPackageName());
                            }

                            String selectedDrawable = parser.getAttributeValue(null, "drawableSelected");
                            selectedDrawable = selectedDrawable.replace("@", "");
                            int selectedDrawableId = 0;
                            if (!TextUtils.isEmpty(selectedDrawable)) {
                                selectedDrawableId = getResources().getIdentifier(selectedDrawable, "drawable", context.getPackageName());
                            }

                            // Boolean.valueOf is true only for "true" in any case; any other text
                            // leaves the flag false.
                            boolean isAdditionaltext = false;
                            String str = parser.getAttributeValue(null, "additionalText");
                            if (!TextUtils.isEmpty(str)) {
                                isAdditionaltext = Boolean.valueOf(str);
                            }

                            // An area missing shape or coords is skipped.
                            if (shape_type != null && coords != null) {

                                Area area = addShape(shape_type, name, coords, id_str, unSelectedDrawableId, selectedDrawableId, isAdditionaltext);
                                if (area != null) {
                                    // When an area is built, every attribute of the element, shape
                                    // and coords included, is copied into the area by name.
                                    int count = parser.getAttributeCount();
                                    for (int i = 0; i < count; i++) {
                                        String attrName = parser.getAttributeName(i);
                                        area.addValue(attrName, parser.getAttributeValue(null, attrName));
                                    }
                                }

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String etag = parser.getName();
                        if (etag.equalsIgnoreCase("map")) {
                            inMap = false;
                        }
                        break;
                }

                // Advances to the next parse event; the loop ends at END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Area addShape(String type, String name, String coords,
                          String id_str, int drawableUnSelectedId, int drawableSelectedId, boolean isAddtionalText) {


        Area area = null;
        int id = 0;

        id_str = id_str.replace("@", "");

        try {
            id = Integer.parseInt(id_str);
        } catch (Exception e) {
            // If the id does not parse the area is skipped.
        }

        if (id != 0) {
            if (type.equalsIgnoreCase("rect")) {
                String[] sCoord = coords.split(",");
                if (sCoord.length == 4) {
                    area = new RectArea(id, name, Float.parseFloat(sCoord[0]),
                            Float.parseFloat(sCoord[1]), Float
                            .parseFloat(sCoord[2]), Float
                            .parseFloat(sCoord[3]), drawableUnSelectedId, drawableSelectedId);
                }
            }

            // Uses the two-point constructor: the centre is the midpoint and the radius is half
            // the distance between the points, so 0,0,10,0 gives centre (5,0) and radius 5.
            if (type.equalsIgnoreCase("circle")) {
                String[] sCoord = coords.split(",");
                if (sCoord.length == 4) {
                    area = new CircleArea(id, name, Float.parseFloat(sCoord[0]),
                            Float.parseFloat(sCoord[1]), Float
                            .parseFloat(sCoord[2]), Float
                            .parseFloat(sCoord[3]));
                }
            }

            if (type.equalsIgnoreCase("poly")) {
                area = new PolyArea(id, name, coords);
            }

            if (type.equalsIgnoreCase("select")) {
                String[] sCoord = coords.split(",");
                if (sCoord.length == 4) {
                    area = new SelectArea(id, name, Float.parseFloat(sCoord[0]),
                            Float.parseFloat(sCoord[1]), Float
                            .parseFloat(sCoord[2]), Float
                            .parseFloat(sCoord[3]), drawableUnSelectedId, drawableSelectedId);
                }
            }

            if (type.equalsIgnoreCase("rect_with_text")) {
                String[] sCoord = coords.split(",");

                if (sCoord.length == 4) {
                    area = new RectAreaWithAdditionalText (id, name, Float.parseFloat(sCoord[0]),
                            Float.parseFloat(sCoord[1]), Float
                            .parseFloat(sCoord[2]), Float
                            .parseFloat(sCoord[3]), drawableUnSelectedId, drawableSelectedId, isAddtionalText);
                }
            }

            // Only a built area is registered in both the list and the id map.
            if (area != null) {
                addArea(area);
            }
        }

        return area;
    }

    private void addArea(Area area) {
        mAreaList.add(area);
        mIdToArea.put(area.getId(), area);
    }

    private void drawBubbles(Canvas canvas) {

        // HashMap values come in no fixed order, so overlapping bubbles have no fixed stacking.
        Collection<Bubble> list = mBubbleMap.values();

        for (Bubble bubble : list) {
            bubble.onDraw(canvas);
        }

    }

    /**
     * Loop through the areas(zones) and draw them.
     */
    private void drawLocations(Canvas canvas) {

        // List order means later areas paint over earlier ones.
        for (Area area : mAreaList) {
            area.onDraw(canvas);
        }

    }

    /*
     * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first, then the areas, then the bubbles, so bubbles end up on top.
        super.onDraw(canvas);
        drawLocations(canvas);
        drawBubbles(canvas);
    }

    /**
     * Last tap converted to bitmap coordinates; both stay 0 until the first tap, and Bubble reads
     * and also overwrites them.
     */
    private float processedX;
    private float processedY;

    /**
     * @param x the x coordinate of the screen
     * @param y the y coordinate of the screen
     */
    private void onScreenTapped(int x, int y) {

        matrix.getValues(matrixValues);

        // get the true x,y
        processedX = (x - matrixValues[2]) / matrixValues[0];
        processedY = (y - matrixValues[5]) / matrixValues[4];

        System.out.println("processed x: "+processedX+" processed Y: "+processedY);
        // loop through the areas of interest; only the first hit is selected.
        boolean isAreaVisited = false;
        for (Area area : mAreaList) {
            // isAreaVisited makes later overlapping areas lose, even when they also contain the
            // point.
            if (area.isInArea(processedX, processedY) && !isAreaVisited) {
                area.setSelected(true);
                selectedArea = area;

                /*
                 * Check if there is a callback handler. If the handler exists, send the clicked
                 * area id to the callback.
                 */
                if (mCallbackList != null) {
                    for (OnImageMapClickedHandler handler : mCallbackList) {
                        handler.onImageMapClicked (this, area.getId());
                    }
                }
                isAreaVisited = true;

            }
        }

        // Also selects every area sharing the hit area's name, for example both halves of a body
        // part drawn as two shapes.
        highlightSimilarAreas(selectedArea);

    }

    /**
     * Matches names without regard to case and only ever turns selection on. Nothing here
     * invalidates the view; after a tap the touch listener does that.
     */
    private void highlightSimilarAreas(Area selectedArea) {

        if (selectedArea != null) {

            String currentSelected = selectedArea.getName();

            for (Area area : mAreaList) {

                if (area.getName().equalsIgnoreCase(currentSelected)) {
                    area.setSelected(true);
                }
            }
        }
    }

    /**
     * Add a callback to be notified when there is an interaction with the image map.
     *
     * @param handler
     */
    public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
        if (handler != null) {
            if (mCallbackList == null) {
                // Create the callback list.
                mCallbackList = new ArrayList<OnImageMapClickedHandler>();
            }
            // Add the callback to the list.
            mCallbackList.add (handler);
        }
    }

    /**
     * Returns null for an unknown id; with repeated ids the area loaded last is returned.
     */
    public Area getAreaInfo(int areaId) {

        return mIdToArea.get(areaId);
    }

    /**
     * Returns the first area in load order whose name matches without regard to case, or null for
     * empty input or no match.
     */
    private Area getAreaDetail(String currentValue) {

        if (!TextUtils.isEmpty(currentValue)) {
            for (Area area : mAreaList) {
                if (currentValue.equalsIgnoreCase(area.getName())) {
                    return area;
                }
            }
        }
        return null;
    }

    @Override
    public void setSelected(boolean selected) {
        for (int i = 0; i < mAreaList.size(); i++) {
            mAreaList.get(i).setSelected(selected);
        }
        invalidate();
    }

    /**
     * Selects the first area with this name and its same-name siblings without clearing earlier
     * selections; empty or unknown names are ignored.
     */
    public void highlightArea(String areaName) {
        if (!TextUtils.isEmpty(areaName)) {
            Area area = getAreaDetail(areaName);
            if (area != null) {
                selectedArea = area;
                selectedArea.setSelected(true);
                highlightSimilarAreas(selectedArea);
            }
        }
    }


    /**
     * Axis-aligned rectangle in bitmap pixels that stretches its selected or unselected drawable
     * over its screen rectangle and writes its name in the middle. The label uses a fixed 12 pixel
     * size, so it does not grow with zoom.
     */
    class RectArea extends Area {

        float _left;
        float _right;
        float _bottom;
        float _top;
        int _drawableUnSelectedId = 0;
        int _drawableSelectedId = 0;
        Paint paint;
        String name;
        Paint textPaint;
        Rect bounds;

        RectArea(int id, String name, float left, float top, float right,
                 float bottom, int drawableUnSelectedId,
                 int drawableSelectedId) {
            super(id, name);

            init(name, left, top, right, bottom, drawableUnSelectedId, drawableSelectedId);
        }

        private void init(String name,
                          float left, float top, float right, float bottom, int drawableUnSelectedId, int drawableSelectedId) {
            _left = left;
            _top = top;
            _right = right;
            _bottom = bottom;
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);

            this.name = name;
            textPaint = new Paint();
            bounds = new Rect();

            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(12);
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTextScaleX(1);

            textPaint.getTextBounds(name, 0, name.length(), bounds);


            _drawableSelectedId = drawableSelectedId;
            _drawableUnSelectedId = drawableUnSelectedId;

        }

        @Override
        public boolean isInArea(float x, float y) {
            // Strict comparisons, so a tap exactly on an edge misses.
            if (x > _left && x < _right) {
                if (y > _top && y < _bottom) {
                    return true;
                }
            }
            return false;
        }

        /*
         * @see Area#getOriginX()
         */
        @Override
        public float getOriginX() {
            return _left;
        }

        /*
         * @see Area#getOriginY()
         */
        @Override
        public float getOriginY() {
            return _top;
        }

        @Override
        public void onDraw(Canvas canvas) {

            matrix.getValues(matrixValues);
            // Screen position is the bitmap position times the scale plus the translation on each
            // axis.
            RectF fRect = new RectF(_left * matrixValues[0] + matrixValues[2], _top * matrixValues[4] + matrixValues[5], _right * matrixValues[0] + matrixValues[2], _bottom * matrixValues[4] + matrixValues[5]);
            Bitmap bitmap = null;
            if (isSelected) {
                if (_drawableSelectedId != 0) {
                    // The drawable is decoded on every draw; an id of 0 draws no picture but the
                    // label is still drawn.
                    bitmap = BitmapFactory.decodeResource(getResources(), _drawableSelectedId);
                }
            } else {
                if (_drawableUnSelectedId != 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), _drawableUnSelectedId);
                }
            }

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, fRect, paint);
            }

            // label centred in the area
            canvas.drawText(name, (_left + _right) / 2 * matrixValues[0] + matrixValues[2], (_bottom + _top) / 2 * matrixValues[4] + matrixValues[5] - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }


    }

    /**
     * Rectangle like RectArea but with no name label. When selected and its flag is set, it writes
     * a 26 pixel line built by DateUtils.getDateInString from SelectedPartActivity.date, using the
     * patterns "EEEE, dd MMMM" and "h:mm a" joined by " at ", centred 10 bitmap pixels below the
     * bottom edge.
     */
    class RectAreaWithAdditionalText extends Area {

        float _left;
        float _right;
        float _bottom;
        float _top;
        boolean isAdditionalText = false;
        int _drawableUnSelectedId = 0;
        int _drawableSelectedId = 0;
        Paint paint;
        String name;
        Paint textPaint;
        Rect bounds;

        RectAreaWithAdditionalText (int id, String name, float left, float top, float right,
                 float bottom, int drawableUnSelectedId,
                 int drawableSelectedId, boolean isAdditionaltext) {
            super(id, name);

            init(name, left, top, right, bottom, isAdditionaltext, drawableUnSelectedId, drawableSelectedId);
        }

        private void init(String name,
                          float left, float top, float right, float bottom, boolean isAdditionalText, int drawableUnSelectedId, int drawableSelectedId) {
            _left = left;
            _top = top;
            _right = right;
            _bottom = bottom;
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);

            this.name = name;
            textPaint = new Paint();
            bounds = new Rect();

            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(26);
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTextScaleX(1);
            textPaint.getTextBounds(name, 0, name.length(), bounds);

            this.isAdditionalText = isAdditionalText;
            _drawableSelectedId = drawableSelectedId;
            _drawableUnSelectedId = drawableUnSelectedId;

        }

        @Override
        public boolean isInArea(float x, float y) {
            if (x > _left && x < _right) {
                if (y > _top && y < _bottom) {
                    return true;
                }
            }
            return false;
        }

        /*
         * @see Area#getOriginX()
         */
        @Override
        public float getOriginX() {
            return _left;
        }

        /*
         * @see Area#getOriginY()
         */
        @Override
        public float getOriginY() {
            return _top;
        }

        @Override
        public void onDraw(Canvas canvas) {

            matrix.getValues(matrixValues);
            RectF fRect = new RectF(_left * matrixValues[0] + matrixValues[2], _top * matrixValues[4] + matrixValues[5], _right * matrixValues[0] + matrixValues[2], _bottom * matrixValues[4] + matrixValues[5]);
            Bitmap bitmap = null;
            if (isSelected) {
                if (_drawableSelectedId != 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), _drawableSelectedId);
                }
                if (this.isAdditionalText) {
                    canvas.drawText(DateUtils.getDateInString(SelectedPartActivity.date, "EEEE, dd MMMM")  + " at " + DateUtils.getDateInString(SelectedPartActivity.date,"h:mm a"), (_left + _right) / 2 * matrixValues[0] + matrixValues[2], (_bottom + 10) * matrixValues[4] + matrixValues[5] - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                }
            } else {
                if (_drawableUnSelectedId != 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), _drawableUnSelectedId);
                }
            }

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, fRect, paint);
            }
        }
    }

    /**
     * Polygon built from "x1,y1,x2,y2,..." integer pairs in bitmap pixels. A trailing unpaired
     * number is ignored, so "10,20,30,40,50" gives (10,20) and (30,40). The first point is
     * appended again at the end, so index i+1 is valid for every i below _points.
     */
    class PolyArea extends Area {
        final ArrayList<Integer> xpoints = new ArrayList<Integer>();
        final ArrayList<Integer> ypoints = new ArrayList<Integer>();
        final int _points;

        float _x;
        float _y;
        /**
         * Bounding box, with -1 marking "not set yet" so the first point initialises each edge.
         */
        int top = -1, bottom = -1, left = -1, right = -1;

        PolyArea(int id, String name, String coords) {
            super(id, name);
            String[] sCoordArray = coords.split(",");
            for (int i = 0; i + 1 < sCoordArray.length; i++) {
                int xpoint = Integer.parseInt(sCoordArray[i].trim());
                // The pre-increment consumes the y of the pair, so the loop moves two entries per
                // pass.
                int ypoint = Integer.parseInt(sCoordArray[++i].trim());
                xpoints.add(xpoint);
                ypoints.add(ypoint);

                top = top == -1 ? ypoint : Math.min(top, ypoint);
                bottom = bottom == -1 ? ypoint : Math.max(bottom, ypoint);

                left = left == -1 ? xpoint : Math.min(left, xpoint);
                right = right == -1 ? xpoint : Math.max(right, xpoint);
            }
            // Vertex count taken before the closing point is appended.
            _points = xpoints.size();
            // close the polygon
            xpoints.add(xpoints.get(0));
            ypoints.add(ypoints.get(0));

            computeCentroid();
        }

        /**
         * Shoelace formula over the closed outline. Example: the square
         * (0,0),(10,0),(10,10),(0,10) sums to 200, giving an area of 100.
         */
        double area() {
            double sum = 0;
            for (int i = 0; i < _points; i++) {
                sum += xpoints.get(i) * ypoints.get(i + 1) - ypoints.get(i) * xpoints.get(i + 1);
            }
            return Math.abs(sum * 0.5);
        }

        /**
         * Polygon centroid, with the cross term written in the opposite sign; dividing by the
         * positive area and taking the absolute value gives a positive result for either winding.
         * For the square above Cx and Cy are both -3000 and the area times 6 is 600, so the
         * centroid is (5,5).
         */
        void computeCentroid() {
            double Cx = 0;
            double Cy = 0;
            for (int i = 0; i < _points; i++) {
                Cx += (xpoints.get(i) + xpoints.get(i + 1)) * (ypoints.get(i) * xpoints.get(i + 1) - xpoints.get(i) * ypoints.get(i + 1));
                Cy += (ypoints.get(i) + ypoints.get(i + 1)) * (ypoints.get(i) * xpoints.get(i + 1) - xpoints.get(i) * ypoints.get(i + 1));
            }
            Cx = Cx / (area() * 6);
            Cy = Cy / (area() * 6);

            _x = Math.abs((int) Cx);
            _y = Math.abs((int) Cy);
        }

        @Override
        public float getOriginX() {
            return _x;
        }

        @Override
        public float getOriginY() {
            return _y;
        }

        /*
         * Ray casting: a horizontal ray is emitted from the tapped point and the
         * crossings with polygon edges are counted. An odd count means inside.
         */
        @Override
        public boolean isInArea(float tapX, float tapY) {

            // j trails i, so each edge from point j to point i is tested, including the closing
            // edge from the last point to the first.
            int i, j = _points - 1;
            boolean oddNodes = false;

            for (i = 0; i < _points; i++) {
                // The y test admits only edges that cross the tap's height, so the two end y
                // values differ and the division is never by zero.
                if (((ypoints.get(i) > tapY) != (ypoints.get(j) > tapY)) && (tapX < (xpoints.get(j) - xpoints.get(i)) * (tapY - ypoints.get(i)) / (ypoints.get(j) - ypoints.get(i)) + xpoints.get(i))) {
                    oddNodes = !oddNodes;
                }
                j = i;
            }

            return oddNodes;

        }

        @Override
        public void onDraw(Canvas canvas) {

            if (isSelected) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(150);

                matrix.getValues(matrixValues);

                float left = (xpoints.get(0) * matrixValues[0] + matrixValues[2]);
                float top = (ypoints.get(0) * matrixValues[4] + matrixValues[5]);

                float right = _x * matrixValues[0] + matrixValues[2];
                float bottom = _y * matrixValues[4] + matrixValues[5];

                // Four colour stops with null positions are spaced evenly, so red holds for most
                // of the run and turns semi-solid near the centroid.
                Shader shader = new LinearGradient(left, top, right, bottom, new int[]{getColor(context, R.color.solid_red), getColor(context, R.color.solid_red), getColor(context, R.color.solid_red), getColor(context, R.color.semi_solid_red)}, null, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                Path myPath = new Path();

                myPath.moveTo(left, top);
                // The loop also visits the appended closing point, so the outline returns to the
                // first vertex.
                for (int i = 0; i < xpoints.size(); i++) {
                    myPath.lineTo(xpoints.get(i) * matrixValues[0] + matrixValues[2], ypoints.get(i) * matrixValues[4] + matrixValues[5]);
                }

                myPath.lineTo(left, top);
                myPath.close();
                canvas.drawPath(myPath, paint);
            }

        }

        /**
         * Resolves a colour resource through the given context's resources.
         */
        final int getColor(Context context, int id) {
            return context.getResources().getColor(id);
        }


    }

    /**
     * Circle in bitmap pixels; addShape uses the two-point constructor, whose corner fields onDraw
     * also reads for the gradient and the screen radius.
     */
    class CircleArea extends Area {

        final float _x;
        final float _y;
        final float _radius;
        float _x0, _y0, _x1, _y1;

        CircleArea(int id, String name, float x, float y, float radius) {
            super(id, name);
            _x = x;
            _y = y;
            _radius = radius;
        }

        CircleArea(int id, String name, float x0, float y0, float x1, float y1) {
            super(id, name);
            _x0 = x0;
            _y0 = y0;
            _x1 = x1;
            _y1 = y1;

            _x = (x0 + x1) / 2;
            _y = (y0 + y1) / 2;
            // The radius is the distance from the centre to (x1, y1).
            float distx = _x - x1;
            float disty = _y - y1;

            _radius = (float) Math.sqrt(distx * distx + disty * disty);

        }

        @Override
        public boolean isInArea(float x, float y) {

            float dist;
            float distx; // Temp float
            float disty; // Temp float

            // Distance formula.

            distx = _x - x;
            disty = _y - y;

            // Plain Euclidean distance; strict less-than, so a point on the rim misses.
            dist = (float) Math.sqrt(distx * distx + disty * disty);

            if (dist < _radius) {
                return true;
            }

            return false;
        }

        /*
         * @see Area#getOriginX()
         */
        @Override
        public float getOriginX() {
            return _x;
        }

        /*
         * @see Area#getOriginY()
         */
        @Override
        public float getOriginY() {
            return _y;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(150);

                matrix.getValues(matrixValues);

                // Gradient runs from the first given point to the centre in screen coordinates.
                Shader shader = new LinearGradient(_x0 * matrixValues[0] + matrixValues[2], _y0 * matrixValues[4] + matrixValues[5], _x * matrixValues[0] + matrixValues[2], _y * matrixValues[4] + matrixValues[5], new int[]{getResources().getColor(R.color.solid_red), getResources().getColor(R.color.semi_solid_red)}, null, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                float left = _x * matrixValues[0] + matrixValues[2];
                float top = _y * matrixValues[4] + matrixValues[5];

                // The translations cancel, so this is the bitmap radius times the scale when both
                // axes share one scale.
                float distx = (_x * matrixValues[0] + matrixValues[2]) - (_x1 * matrixValues[0] + matrixValues[2]);
                float disty = (_y * matrixValues[4] + matrixValues[5]) - (_y1 * matrixValues[4] + matrixValues[5]);

                float screenRadius = (float) Math.sqrt(distx * distx + disty * disty);
                canvas.drawCircle(left, top, screenRadius, paint);
            }
        }

    }

    /**
     * Rectangle that shows only its selected or unselected drawable, with no label.
     */
    class SelectArea extends Area {

        float _left;
        float _right;
        float _bottom;
        float _top;
        int _drawableIdSelected = 0;
        int _drawableIdUnSelected = 0;
        private Paint paint;

        SelectArea(int id, String name, float left, float top, float right,
                   float bottom, int drawableIdUnselected, int drawableSelected) {
            super(id, name);

            init(left, top, right, bottom, drawableIdUnselected, drawableSelected);

        }

        private void init(
                float left, float top, float right, float bottom, int drawableIdUnselected, int drawableSelected) {

            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            _left = left;
            _top = top;
            _right = right;
            _bottom = bottom;

            _drawableIdUnSelected = drawableIdUnselected;
            _drawableIdSelected = drawableSelected;

        }

        @Override
        public boolean isInArea(float x, float y) {
            if (x > _left && x < _right) {
                if (y > _top && y < _bottom) {
                    return true;
                }
            }
            return false;
        }

        /*
         * @see Area#getOriginX()
         */
        @Override
        public float getOriginX() {
            return _left;
        }

        /*
         * @see Area#getOriginY()
         */
        @Override
        public float getOriginY() {
            return _top;
        }

        @Override
        public void onDraw(Canvas canvas) {

            matrix.getValues(matrixValues);
            RectF fRect = new RectF(_left * matrixValues[0] + matrixValues[2], _top * matrixValues[4] + matrixValues[5], _right * matrixValues[0] + matrixValues[2], _bottom * matrixValues[4] + matrixValues[5]);

            Bitmap bitmap = null;
            if (isSelected) {
                if (_drawableIdSelected != 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), _drawableIdSelected);
                }
            } else {
                if (_drawableIdUnSelected != 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), _drawableIdUnSelected);
                }
            }

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, fRect, paint);
            }

        }

    }

    /**
     * Callout of a triangle pointing at a spot with a rounded label box to its left. It is set up
     * only when its linked area is found; otherwise onDraw draws nothing. The size constants are
     * in density-independent units and become pixels once init multiplies them, which each
     * constructor does only once.
     */
    public class Bubble extends Area {

        private float OUTER_RECT_MARGIN_X = 20;
        private float STROKE_WIDTH = 6;
        private float OUTER_RECT_MARGIN_Y = 10;
        private float TRIANGLE_WIDTH = 25;
        private float OUTER_RECT_RADIUS = 20;
        private float INTERSECT_POINT = 3;
        private float TRIANGLE_HEIGHT = 10;
        private float DEFAULT_TEXT_HEIGHT = 15;
        private float _x, _y;

        private String _text;

        private int _w, _h;
        private Paint textPaint;
        private Paint arrowPaint;
        private Paint outerRectPaint;
        private Paint innerRectPaint;
        private float textWidth;
        private float textHeight;
        private float _left;
        private float _top;

        private Area _a;

        /**
         * Finds the linked area by name and takes id 0.
         */
        Bubble(String name, float x, float y) {
            super(0, name); //created with a name and location x and y

            Area a = getAreaDetail(name);
            if (a != null) {
                _a = a;
                init(name, x, y);
            }

        }

        /**
         * Finds the linked area by id and starts at that area's origin.
         */
        Bubble(String name, int id) {
            super(id, name);

            _a = mIdToArea.get(id);

            if (_a != null) {
                init(name, _a.getOriginX(), _a.getOriginY());
            }

        }

        /**
         * Returns the display density scale, where 1 means one pixel per density-independent unit.
         */
        private float getDensity(Context context) {

            DisplayMetrics metrics = new DisplayMetrics();

            WindowManager mgr = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);

            mgr.getDefaultDisplay().getMetrics(metrics);


            return metrics.density;
        }

        private void init(String name, float x, float y) {


            float density = getDensity(context);

            OUTER_RECT_MARGIN_X *= density;
            STROKE_WIDTH *= density;
            OUTER_RECT_MARGIN_Y *= density;
            TRIANGLE_WIDTH *= density;
            OUTER_RECT_RADIUS *= density;
            INTERSECT_POINT *= density;
            TRIANGLE_HEIGHT *= density;
            DEFAULT_TEXT_HEIGHT *= density;


            // The launcher icon is decoded only for its size, which sets the bubble's tap box.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            _text = name;
            // Shows only the text before the first underscore, so "left_arm" becomes "left".
            String[] list = TextUtils.split(_text, "_");
            _text = list[0];

            // With no tap recorded, both values 0, the given point is used; otherwise the last
            // tapped point.
            if (processedX == 0 && processedY == 0) {
                _x = x;
                _y = y;
            } else {
                //bubble to add is where we tapped as opposed to the center of the zone element that the tap lies in.
                _x = processedX;
                _y = processedY;
            }
            textPaint = new Paint();
            Rect bounds;

            bounds = new Rect();

            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(12);
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTextScaleX(1);

            // _text is the prefix of name before its first underscore, so measuring name up to
            // _text's length measures _text.
            textPaint.getTextBounds(name, 0, _text.length(), bounds);
            //text size:

            textHeight = Math.abs(bounds.height());
            textWidth = Math.abs(bounds.width());
            textWidth = textWidth + (5 * density);

            // Keeps the box at least as tall as the density-scaled minimum for short text.
            if (textHeight < DEFAULT_TEXT_HEIGHT) {
                textHeight = DEFAULT_TEXT_HEIGHT;
            }

            _h = bitmap.getHeight();
            _w = bitmap.getWidth();

            //paint properties
            arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arrowPaint.setColor(getResources().getColor(R.color.bleed_arrow));

            outerRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outerRectPaint.setStyle(Paint.Style.STROKE);
            outerRectPaint.setStrokeWidth(STROKE_WIDTH);
            outerRectPaint.setColor(getResources().getColor(R.color.bleed_round_rect));

            innerRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerRectPaint.setColor(Color.BLACK);
            innerRectPaint.setAlpha(160);
            innerRectPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public boolean isInArea(float x, float y) {

            // Tap box of icon size anchored at the box's last drawn top-left; before the first
            // draw that corner is (0,0).
            if (x > _left && x < (_left + _w)) {
                if (y > _top && y < (_top + _h)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onDraw(Canvas canvas) {

            // Writes the shared processedX and processedY: a zero in either is replaced by this
            // bubble's point, and a circle forces its centre, which also changes what the
            // getOrigin methods return afterwards.
            if (_a != null) {


                matrix.getValues(matrixValues);

                if (processedX == 0 || processedY == 0) {
                    processedX = this._x;
                    processedY = this._y;
                }

                // for a circle the bubble points at the circle's centre instead of the tapped point
                if (_a instanceof CircleArea) {
                    processedX = _a.getOriginX();
                    processedY = _a.getOriginY();
                }

                float tipX = processedX;
                float tipY = processedY;

                // Maps the tip from bitmap to screen pixels with the current matrix.
                tipX = tipX * matrixValues[0] + matrixValues[2];
                tipY = tipY * matrixValues[4] + matrixValues[5];

                //arrow
                Path path = new Path();
                // Triangle pointing right, tip at the target and base TRIANGLE_WIDTH to its left,
                // spanning TRIANGLE_HEIGHT above and below.
                path.moveTo(tipX, tipY);
                path.lineTo(tipX - TRIANGLE_WIDTH, tipY - TRIANGLE_HEIGHT);
                path.lineTo(tipX - TRIANGLE_WIDTH, tipY + TRIANGLE_HEIGHT);
                path.lineTo(tipX, tipY);
                path.close();
                canvas.drawPath(path, arrowPaint);


                // The label box sits left of the triangle, with margins around the text. It
                // overlaps the base by INTERSECT_POINT so no gap shows. At density 2 with the tip
                // at x = 500, the right edge is 456 and the left edge is 410 - textWidth, and the
                // height is textHeight + 40.
                float btmInnerRectOrigX = (tipX) - TRIANGLE_WIDTH - (OUTER_RECT_MARGIN_X) - textWidth - (OUTER_RECT_MARGIN_X);
                // The box is centred on tipY and is textHeight plus two vertical margins tall. At
                // density 2 (triangle width 50, horizontal margin 40, intersect 6) a tip at x =
                // 500 puts the left edge at 370 minus textWidth.
                float btmInnerRectOrigY = tipY - (textHeight / 2) - (OUTER_RECT_MARGIN_Y);
                float btmInnerRectRight = tipX - TRIANGLE_WIDTH + INTERSECT_POINT;
                float btmInnerRectBottom = (textHeight / 2) + tipY + OUTER_RECT_MARGIN_Y;

                RectF innerFillRect = new RectF(btmInnerRectOrigX, btmInnerRectOrigY, btmInnerRectRight, btmInnerRectBottom);
                canvas.drawRoundRect(innerFillRect, OUTER_RECT_RADIUS, OUTER_RECT_RADIUS, innerRectPaint);

                // The same rectangle is drawn twice, filled and then stroked, so the border sits
                // over the fill.
                RectF innerStrockRect = new RectF(btmInnerRectOrigX, btmInnerRectOrigY, btmInnerRectRight, btmInnerRectBottom);
                canvas.drawRoundRect(innerStrockRect, OUTER_RECT_RADIUS, OUTER_RECT_RADIUS, outerRectPaint);

                // The text is centred in its slot, which ends one horizontal margin left of the
                // triangle base.
                canvas.drawText(_text, ((tipX) - TRIANGLE_WIDTH) - OUTER_RECT_MARGIN_X - textWidth / 2, tipY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                // Stores the drawn corner for isInArea.
                _left = btmInnerRectOrigX;
                _top = btmInnerRectOrigY;
            }

        }

        /*
         * @see Area#getOriginX()
         */
        @Override
        public float getOriginX() {
            // Returns the shared last-tap value, not this bubble's own point.
            return processedX;
        }

        /*
         * @see Area#getOriginY()
         */
        @Override
        public float getOriginY() {
            return processedY;
        }

    }

}
