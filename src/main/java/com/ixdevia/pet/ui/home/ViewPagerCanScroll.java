/*
 * A ViewPager whose swiping can be switched off. While the flag is false it neither intercepts nor
 * handles touches, so children still receive their events but the pages cannot be dragged.
 */
package com.ixdevia.pet.ui.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制是否允许滑动和touch的ViewPager
 */
public class ViewPagerCanScroll extends ViewPager 
{
	/**
	 * Defaults to true, so the pager behaves as a plain ViewPager until this is switched off.
	 */
	private boolean isCanScroll = true;  
    
    public ViewPagerCanScroll(Context context) {  
        super(context);  
    }  

    public ViewPagerCanScroll(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  

    //设置滑动效果
    public void setIsCanScroll(boolean isCanScroll) {  
        this.isCanScroll = isCanScroll;  
    }  

	 @Override
     public boolean onTouchEvent(MotionEvent arg0) {
             return isCanScroll?super.onTouchEvent(arg0):false;
     }         

     @Override
     public boolean onInterceptTouchEvent(MotionEvent arg0) {
             return isCanScroll?super.onInterceptTouchEvent(arg0):false;
     }       

}
