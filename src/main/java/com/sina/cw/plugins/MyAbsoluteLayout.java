package com.sina.cw.plugins;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class MyAbsoluteLayout extends AbsoluteLayout {

	private static final String TAG = null;

	public MyAbsoluteLayout(Context context) {
		super(context);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		 Log.d(TAG,"checkLayoutParams");  
	        return super.checkLayoutParams(p);  
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		 Log.d(TAG,"generateDefaultLayoutParams");  
		return super.generateDefaultLayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		Log.d(TAG,"generateLayoutParams");  
		return super.generateLayoutParams(attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		Log.d(TAG,"generateLayoutParams");  
		return super.generateLayoutParams(p);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG,"onLayout");
		int count = getChildCount();  
		for (int i = 0; i < count; i++) {  
			View child = getChildAt(i);  
            // Only hidden ImageViews are skipped; other children still get a position even when
            // hidden.
            if (child.getVisibility() == GONE) {  
        	  if (child instanceof ImageView) {
        		  continue;
        	  }
	    	}
			
			 // 根据布局属性确定位置
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child.getLayoutParams();  
            // Children are placed at their absolute x and y offset by padding, with no scroll
            // offset applied, unlike the stock layout.
            int childLeft = getPaddingLeft() + lp.x;  
            int childTop = getPaddingTop() + lp.y;  
            // Uses the size measured in onMeasure, so a child's size comes from the last measure
            // pass.
            child.layout(childLeft, childTop, childLeft  
                    + child.getMeasuredWidth(), childTop  
                    + child.getMeasuredHeight());  
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d(TAG,"onMeasure");
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		Log.d(TAG,"shouldDelayChildPressedState");
		return super.shouldDelayChildPressedState();
	}
	
}
