/*
 * Two-segment toggle drawn entirely on a canvas, with str1 in the left half and str2 in the right
 * half inside a border. The selected side is not stored as a colour position: a tap on the other
 * half swaps checkedColor and backgroundColor, calls invalidate, and reports the side through the
 * Onclick callback. onDraw always fills the left half with checkedColor, so after a swap the
 * highlight appears on the right.
 */
package com.ixdevia.pet.ui.home_detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdevia.pet.R;

public class MyButton extends View {

	private int width ; 
	private int height ; 
	
	private int backgroundColor ;
	private int checkedColor ; 
	/**
	 * Border colour, fixed in code and not read from XML attributes.
	 */
	private int roundColor = Color.parseColor("#fc6151") ;
	
	private String str1 ; 
	private String str2 ; 
	
	private float textSize ;
	
	/**
	 * True while the left half is selected; only a release on the other half changes it.
	 */
	private boolean checkedLeft = true;
	
	private Paint paint1 = new Paint() ; 
	private Paint paint2 = new Paint() ; 
	
	
	public MyButton(Context context) {
		this(context,null) ; 
	}
    public MyButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the colours, both labels and the text size from the MyButton styleable attributes,
     * then recycles the TypedArray, which must not be read after that.
     */
    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MyButton);    
        checkedColor = mTypedArray.getColor(R.styleable.MyButton_checkedColor, Color.parseColor("#fc6151"));
        backgroundColor = mTypedArray.getColor(R.styleable.MyButton_backgroundColor, Color.parseColor("#e9ebea"));
        str1 = mTypedArray.getString(R.styleable.MyButton_str1);
        str2 = mTypedArray.getString(R.styleable.MyButton_str2);
        // getDimension returns pixels, so the default is 15 px and is not scaled by screen
        // density.
        textSize = mTypedArray.getDimension(R.styleable.MyButton_size, 15);
        mTypedArray.recycle();
    }
    
	/**
	 * The view has no children, so there is nothing to lay out.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth() ; 
		height = getHeight() ; 
		
		paint1.setColor(checkedColor);
		paint2.setColor(backgroundColor);
		// The left half gets checkedColor and the right half gets backgroundColor, each inset 3 px
		// so that the border drawn next frames them.
		canvas.drawRect(3f, 3f, width/2, height-3f, paint1);
		canvas.drawRect(width/2, 0f, width-3, height-3f, paint2);
		
		paint1.reset();
		
		paint1.setColor(roundColor);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(3f);
		// A 3 px stroke is centred on its path, so an inset of 1.5 keeps the whole border inside
		// the view.
		canvas.drawRect(1.5f, 1.5f, width-1.5f, height-1.5f, paint1);
		paint1.reset();
		paint2.reset();
		
		// Each label is drawn in the opposite half's fill colour so that it contrasts with the
		// fill behind it.
		paint1.setColor(backgroundColor);
		paint2.setColor(checkedColor);
		paint1.setTextSize(textSize);
		paint2.setTextSize(textSize);
		paint1.setAntiAlias(true);
		paint2.setAntiAlias(true);
		paint1.setTypeface(Typeface.DEFAULT_BOLD);
		paint2.setTypeface(Typeface.DEFAULT_BOLD);
		
		float textWidth1 = paint1.measureText(str1) ; 
		float textWidth2 = paint2.measureText(str2)  ;
		// Centres each label horizontally within its half (width/4 and 3*width/4); height/2 +
		// textSize/2 places the baseline so the text sits roughly in the vertical middle.
		canvas.drawText(str1, width/4 - textWidth1/2, getHeight()/2 + textSize/2, paint1);
		canvas.drawText(str2, width*3/4 - textWidth2/2, getHeight()/2 + textSize/2, paint2);
	}
	private Onclick onclick ; 
	
	public interface Onclick{
		void onClickRight() ;
		void onClickLeft() ;
	}

	public void setOnclick(Onclick onclick){
		this.onclick = onclick ; 
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_UP : 
				System.out.println("checkedLeft = " + checkedLeft);
				if(checkedLeft){
					System.out.println("event.getX() = " + event.getX() + "------ width/2" + width/2);
					if(event.getX() > width/2){
						checkedLeft = false ;
						// swap colors so the highlight moves to the other half
						int temp = backgroundColor ; 
						backgroundColor = checkedColor ;
						checkedColor = temp ;
						invalidate() ; 
						if(onclick!=null){
							onclick.onClickRight() ;
						}
					}
				}else{
					if(event.getX() < width/2){
						int temp = backgroundColor ; 
						backgroundColor = checkedColor ;
						checkedColor = temp ;
						invalidate() ; 
						if(onclick!=null){
							onclick.onClickLeft() ;
						}
						checkedLeft = true ; 
					}
				}
				break ; 
		} 
		// Returning true for every event, ACTION_DOWN included, keeps the view receiving the rest
		// of the gesture, so the ACTION_UP arrives here.
		return true;
	}
}
