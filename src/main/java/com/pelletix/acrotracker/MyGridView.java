package com.pelletix.acrotracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	 public MyGridView(Context context) {
		 super(context);
	 }

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    // Measure with an effectively unlimited height so all rows are laid out, then fix the view to that height
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits; a larger size would overwrite the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Assumes the view already has layout params from its parent. The measured full height is
        // written into them so the grid keeps that height.
        params.height = getMeasuredHeight();
    }
}
