/*
 * Draws a scaled on-screen controller of thirteen buttons over an ImageView and turns touches on
 * it into SolnoRel.SetButton press and release calls. The constructor scales a fixed base layout
 * and each button's two bitmaps by SolnoRel's width and height ratios. onDraw then paints each
 * button's pressed or normal bitmap according to its state flag. onTouch passes every event to
 * SetButtonState and then redraws. SetButtonState either maps a touch inside the pad circle to one
 * of eight 45-degree direction sectors through SolnoRel.ComputeAngle, or hit-tests the button
 * rectangles, and it updates both the local state flags and SolnoRel.
 */
package org.solnorel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * The view registers itself as its own touch listener in the constructor. It implements the
 * gesture callbacks only so it can build a GestureDetector; each callback here either does nothing
 * or returns false.
 */
public class YRTRGPImageView extends ImageView implements View.OnTouchListener,GestureDetector.OnGestureListener{
	
	/**
	 * These constants are indices into both mButtonList and mButtonPosition, so the order of those
	 * two arrays must match them. Indices 5 through 12 form one contiguous range of directions,
	 * and the loops that clear direction states walk exactly that range.
	 */
	public static final int CONTROLLER_BUTTON4 = 0;
	public static final int CONTROLLER_BUTTON3 = 1;
	public static final int CONTROLLER_BUTTON2 = 2;
	public static final int CONTROLLER_BUTTON1 = 3;
	public static final int CONTROLLER_BUTTON_OK = 4;
	public static final int CONTROLLER_UP = 5;
	public static final int CONTROLLER_LEFT_UP = 6;
	public static final int CONTROLLER_LEFT = 7;
	public static final int CONTROLLER_LEFT_DOWN = 8;
	public static final int CONTROLLER_DOWN = 9;
	public static final int CONTROLLER_RIGHT_DOWN = 10;
	public static final int CONTROLLER_RIGHT = 11;
	public static final int CONTROLLER_RIGHT_UP = 12;

	/**
	 * Holds one button's hit rectangle in view pixels, which is also where its bitmap's top-left
	 * corner is drawn, plus its normal and pressed bitmaps and a press flag.
	 */
	public class ButtonContent
	{
		public Rect rcButton;
		public Bitmap mNormal;
		public Bitmap mPressed;
		/**
		 * onDraw treats 1 as pressed and any other value as normal; this class only ever writes 0
		 * or 1.
		 */
		public int mButtonState;
		ButtonContent() {
			rcButton = new Rect(0, 0, 0, 0);
		}
	}
	
	//touch
	private GestureDetector detector;
	/**
	 * The constructor fills every slot. Because it reads mButtonPosition[i] for each index, this
	 * array must not be longer than mButtonPosition.
	 */
	ButtonContent[] mButtonList = new ButtonContent[13];
	
	/**
	 * Together with mYOffset, this is the centre of the direction-pad circle in view pixels.
	 * PointInRound uses it for hit-testing, and SetButtonState uses it to form the offsets passed
	 * to ComputeAngle.
	 */
	public int mXOffset = 0;
	public int mYOffset = 0;
	/**
	 * The radius is scaled by the width ratio alone, so the pad stays a circle even when the
	 * height ratio differs.
	 */
	public int mCircleRadius = 0;
	/**
	 * Unscaled layout rectangles, one per controller index. For example, entry 0 spans 88 by 88;
	 * with a width ratio of 1.5 and a height ratio of 2 it becomes left 426, top 1224, right
	 * 426+132=558, bottom 1224+176=1400.
	 */
	private Rect mButtonPosition[] = new Rect[]{new Rect(284, 612, 372, 700), new Rect(132, 648, 240, 756),
			new Rect(77, 508, 185, 616), new Rect(226, 476, 320, 570), new Rect(77,  344, 175, 442),
			new Rect(192, 244, 242, 294), new Rect(255, 220, 305, 270), new Rect(287, 152, 337, 202), 
			new Rect(256, 85, 306, 135), new Rect(192, 61, 242, 111), new Rect(131, 93, 181, 143),
			new Rect(97, 151, 147, 201), new Rect(128, 213, 178, 263)};

	int mButtonA,mButtonB;
	
	public YRTRGPImageView(Context context) {
		this(context, null);
	}
	
	public YRTRGPImageView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	/**
	 * This constructor, which the other two call, fills mButtonList, sets the touch listener and
	 * creates the detector; onDraw and onTouch dereference all of them. SolnoRel's ratios must be
	 * set before the view is built, since they are read once here.
	 */
	public YRTRGPImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		//init touch
		setOnTouchListener(this);
		// onTouch feeds every event to this detector after the button states have been updated.
		detector = new GestureDetector(this);
		
		// The left and top edges are scaled positions, and the right and bottom edges add the
		// scaled width and height to them. Each term is truncated to int separately, so a
		// rectangle can come out a pixel smaller than scaling its corners directly would give.
		for(int i =0;i<mButtonList.length;i++)
		{
			mButtonList[i] = new ButtonContent();
	
			int nWidth = mButtonPosition[i].width();
			int nHeight = mButtonPosition[i].height();
			
			mButtonList[i].rcButton.top = (int)(mButtonPosition[i].top * SolnoRel.mHeightRatio);
			mButtonList[i].rcButton.left = (int)(mButtonPosition[i].left * SolnoRel.mWidthRatio);
			mButtonList[i].rcButton.bottom = (int)(nHeight * SolnoRel.mHeightRatio) + mButtonList[i].rcButton.top;
		    mButtonList[i].rcButton.right  = (int)(nWidth * SolnoRel.mWidthRatio) + mButtonList[i].rcButton.left;
		}
		
		Resources r = this.getResources();
		InputStream is;

		// With both ratios at 1.5, the centre is (325, 264) and the radius is 195.
		mXOffset = (int)(217 * SolnoRel.mWidthRatio);
		mYOffset =  (int)(176 * SolnoRel.mHeightRatio);
		mCircleRadius = (int)(130 * SolnoRel.mWidthRatio);
		
		is = r.openRawResource(R.drawable.button4);
		// Each button gets its normal bitmap and its pressed bitmap decoded from raw resources,
		// both scaled by the same ratios as the rectangles. The slot each pair goes into follows
		// the controller constants, so button4 fills index 0.
		BitmapDrawable bmpDraw18= new BitmapDrawable(is);
		mButtonList[0].mNormal = SolnoRel.resizeImage(bmpDraw18.getBitmap(), (int)(bmpDraw18.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw18.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.button4pressed);
		BitmapDrawable bmpDraw18P= new BitmapDrawable(is);
		mButtonList[0].mPressed = SolnoRel.resizeImage(bmpDraw18P.getBitmap(), (int)(bmpDraw18P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw18P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		// Every button starts unpressed, so the first draw shows only the normal bitmaps.
		mButtonList[0].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.button3);
		BitmapDrawable bmpDraw15= new BitmapDrawable(is);
		mButtonList[1].mNormal = SolnoRel.resizeImage(bmpDraw15.getBitmap(), (int)(bmpDraw15.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw15.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.button3pressed);
		BitmapDrawable bmpDraw15P= new BitmapDrawable(is);
		mButtonList[1].mPressed = SolnoRel.resizeImage(bmpDraw15P.getBitmap(), (int)(bmpDraw15P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw15P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[1].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.button2);
		BitmapDrawable bmpDraw13= new BitmapDrawable(is);
		mButtonList[2].mNormal = SolnoRel.resizeImage(bmpDraw13.getBitmap(), (int)(bmpDraw13.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw13.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.button2pressed);
		BitmapDrawable bmpDraw13P= new BitmapDrawable(is);
		mButtonList[2].mPressed = SolnoRel.resizeImage(bmpDraw13P.getBitmap(), (int)(bmpDraw13P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw13P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[2].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.button1);
		BitmapDrawable bmpDraw11= new BitmapDrawable(is);
		mButtonList[3].mNormal = SolnoRel.resizeImage(bmpDraw11.getBitmap(), (int)(bmpDraw11.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw11.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.button1pressed);
		BitmapDrawable bmpDraw11P= new BitmapDrawable(is);
		mButtonList[3].mPressed = SolnoRel.resizeImage(bmpDraw11P.getBitmap(), (int)(bmpDraw11P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw11P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[3].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.rgpbuttonok);
		BitmapDrawable bmpDraw10= new BitmapDrawable(is);
		mButtonList[4].mNormal = SolnoRel.resizeImage(bmpDraw10.getBitmap(), (int)(bmpDraw10.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw10.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.rgpbuttonokpressed);
		BitmapDrawable bmpDraw10P= new BitmapDrawable(is);
		mButtonList[4].mPressed = SolnoRel.resizeImage(bmpDraw10P.getBitmap(), (int)(bmpDraw10P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw10P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[4].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.controllerup);
		BitmapDrawable bmpDraw7= new BitmapDrawable(is);
		mButtonList[5].mNormal = SolnoRel.resizeImage(bmpDraw7.getBitmap(), (int)(bmpDraw7.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw7.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.controllerupdown);
		BitmapDrawable bmpDraw7P= new BitmapDrawable(is);
		mButtonList[5].mPressed = SolnoRel.resizeImage(bmpDraw7P.getBitmap(), (int)(bmpDraw7P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw7P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[5].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.controllerleftup);
		BitmapDrawable bmpDraw8= new BitmapDrawable(is);
		mButtonList[6].mNormal = SolnoRel.resizeImage(bmpDraw8.getBitmap(), (int)(bmpDraw8.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw8.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.controllerleftupdown);
		BitmapDrawable bmpDraw8P= new BitmapDrawable(is);
		mButtonList[6].mPressed = SolnoRel.resizeImage(bmpDraw8P.getBitmap(), (int)(bmpDraw8P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw8P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[6].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.controllerleft);
		BitmapDrawable bmpDraw2= new BitmapDrawable(is);
		mButtonList[7].mNormal = SolnoRel.resizeImage(bmpDraw2.getBitmap(), (int)(bmpDraw2.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw2.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.controllerleftdown);
		BitmapDrawable bmpDraw2P= new BitmapDrawable(is);
		mButtonList[7].mPressed = SolnoRel.resizeImage(bmpDraw2P.getBitmap(), (int)(bmpDraw2P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw2P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[7].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.controllerlefdown);
		BitmapDrawable bmpDraw3= new BitmapDrawable(is);
		mButtonList[8].mNormal = SolnoRel.resizeImage(bmpDraw3.getBitmap(), (int)(bmpDraw3.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw3.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.controllerlefdowndown);
		BitmapDrawable bmpDraw3P= new BitmapDrawable(is);
		mButtonList[8].mPressed = SolnoRel.resizeImage(bmpDraw3P.getBitmap(), (int)(bmpDraw3P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw3P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[8].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.controllerdown);
		BitmapDrawable bmpDraw4= new BitmapDrawable(is);
		mButtonList[9].mNormal = SolnoRel.resizeImage(bmpDraw4.getBitmap(), (int)(bmpDraw4.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw4.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.controllerdowndown);
		BitmapDrawable bmpDraw4P= new BitmapDrawable(is);
		mButtonList[9].mPressed = SolnoRel.resizeImage(bmpDraw4P.getBitmap(), (int)(bmpDraw4P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw4P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[9].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.controllerrightdown1);
		BitmapDrawable bmpDraw5= new BitmapDrawable(is);
		mButtonList[10].mNormal = SolnoRel.resizeImage(bmpDraw5.getBitmap(), (int)(bmpDraw5.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw5.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.controllerrightdowndown);
		BitmapDrawable bmpDraw5P= new BitmapDrawable(is);
		mButtonList[10].mPressed = SolnoRel.resizeImage(bmpDraw5P.getBitmap(), (int)(bmpDraw5P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw5P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[10].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.controllerright);
		BitmapDrawable bmpDraw6= new BitmapDrawable(is);
		mButtonList[11].mNormal = SolnoRel.resizeImage(bmpDraw6.getBitmap(), (int)(bmpDraw6.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw6.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.controllerrightdown);
		BitmapDrawable bmpDraw6P= new BitmapDrawable(is);
		mButtonList[11].mPressed = SolnoRel.resizeImage(bmpDraw6P.getBitmap(), (int)(bmpDraw6P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw6P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[11].mButtonState = 0;
		
		is = r.openRawResource(R.drawable.controllerrightup);
		BitmapDrawable bmpDraw1= new BitmapDrawable(is);
		mButtonList[12].mNormal = SolnoRel.resizeImage(bmpDraw1.getBitmap(), (int)(bmpDraw1.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw1.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		is = r.openRawResource(R.drawable.controllerrightupdown);
		BitmapDrawable bmpDraw1P= new BitmapDrawable(is);
		mButtonList[12].mPressed = SolnoRel.resizeImage(bmpDraw1P.getBitmap(), (int)(bmpDraw1P.getBitmap().getWidth() * SolnoRel.mWidthRatio),
				(int)(bmpDraw1P.getBitmap().getHeight() * SolnoRel.mHeightRatio));
		mButtonList[12].mButtonState = 0;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The ImageView content is drawn first, so the button bitmaps overlay it.
		super.onDraw(canvas);
		
		// Buttons are drawn in index order, so where two bitmaps overlap the higher index ends up
		// on top. A null bitmap is simply skipped.
		for(int i =0;i<mButtonList.length;i++)
		{
			if(mButtonList[i].mButtonState ==1)
			{
				if(mButtonList[i].mPressed !=null)
					canvas.drawBitmap(mButtonList[i].mPressed, mButtonList[i].rcButton.left, mButtonList[i].rcButton.top, null);
			}
			else 
			{
				if(mButtonList[i].mNormal !=null)
					canvas.drawBitmap(mButtonList[i].mNormal, mButtonList[i].rcButton.left, mButtonList[i].rcButton.top, null);
			}
		}
	}
	
	/**
	 * Resets all thirteen flags, then makes a single SetButton call with code -1 and false instead
	 * of releasing each button's own code.
	 */
	public final void ClearAllState()
	{
		for(int i =0;i<mButtonList.length;i++)
		{
				mButtonList[i].mButtonState = 0;
		}
		SolnoRel.SetButton(-1,false);
	} 
	
	/**
	 * Translates a single touch event into state flags and SolnoRel.SetButton calls. Down events
	 * press, up events release, and move events re-aim the direction pad. The caller must
	 * invalidate the view afterwards for the change to show.
	 */
	public final void SetButtonState(MotionEvent event)
	{
	    int action = event.getAction();
        int x, y;
        // pointer index packed into the action value
	    final int index =  (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        // For the first finger the index is 0. When a second finger lands, ACTION_POINTER_DOWN
        // carries index 1, so the coordinates read here are that finger's.
        x = (int)event.getX(index);
        y = (int)event.getY(index);

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			// Touches inside the circle are resolved by angle; the rectangles are consulted only
			// for touches outside it.
			if(PointInRound(x,y)) 
			{
		      	 int tempX = x-mXOffset;
		      	 // The y offset is negated so that the offset grows upward. With the centre at
		      	 // (217, 176), a touch at (300, 100) gives the offsets (83, 76).
		      	 int tempY = mYOffset-y;

		      	 double angle = SolnoRel.ComputeAngle(tempX, tempY);
			      	 
			      	 // The eight tests are disjoint 45-degree sectors with inclusive upper bounds,
			      	 // so at most one fires. An angle of exactly 22.5 lands in the DOWN sector,
			      	 // while 30 lands in LEFT_DOWN. The previous direction flags are not cleared
			      	 // on a down event.
			      	 if((angle > 337.5 )||( angle <= 22.5 ))
			      	 {		
			      		 mButtonList[CONTROLLER_DOWN].mButtonState = 1;
		  			     SolnoRel.SetButton(16384, true);
			      	 }
			      	 if((angle > 22.5 )&&( angle <= 67.5 ))
			      	 {		
			      		 mButtonList[CONTROLLER_LEFT_DOWN].mButtonState = 1;
		  			     SolnoRel.SetButton(20480, true);
			      	 }
			      	 if((angle > 67.5 )&&( angle <= 112.5 ))
			      	 {	
			      		 mButtonList[CONTROLLER_LEFT].mButtonState = 1;
		  			     SolnoRel.SetButton(4096, true);
			      	 }
			      	 if((angle > 112.5 )&&( angle <= 157.5 ))
			      	 {			
			      		 mButtonList[CONTROLLER_LEFT_UP].mButtonState = 1;
		  			     SolnoRel.SetButton(36864, true);
			      	 }
			      	 if((angle > 157.5 )&&( angle <= 202.5 ))
			      	 {			
			      		 mButtonList[CONTROLLER_UP].mButtonState = 1;
		  			     SolnoRel.SetButton(32768, true);
			      	 }
			      	 if((angle > 202.5 )&&( angle <= 247.5 ))
			      	 {				
			      		 mButtonList[CONTROLLER_RIGHT_UP].mButtonState = 1;
		  			     SolnoRel.SetButton(40960, true);
			      	 }
			      	 if((angle > 247.5 )&&( angle <= 292.5 ))
			      	 {			
			      		 mButtonList[CONTROLLER_RIGHT].mButtonState = 1;
		  			     SolnoRel.SetButton(8192, true);
			      	 }
			      	 if((angle > 292.5)&&( angle <= 337.5 ))
			      	 {			
			      		 mButtonList[CONTROLLER_RIGHT_DOWN].mButtonState = 1;
		  			     SolnoRel.SetButton(24576, true);
			      	 }
  
				  // The pattern plays once because of the -1 repeat index, and only when SolnoRel
				  // enables vibration.
				  if(SolnoRel.mEnableVibration)
						SolnoRel.mVibrator.vibrate(new long[]{100,10,50,50},-1);
			      }
			   else
			   {
				   
				    // The loop checks every rectangle, so if several rectangles contain the point,
				    // all of them are pressed, not just the first.
				    for(int i=0;i<mButtonList.length;i++)
				    {
						if(mButtonList[i].rcButton.contains(x, y))
						{
							switch(i)
							{
							// The direction cases reuse the same codes as the circle branch, so
							// tapping a direction rectangle reports the same code as aiming the
							// pad in that direction.
							case CONTROLLER_BUTTON1:
								 SolnoRel.SetButton(2, true);
								break;
							case CONTROLLER_BUTTON2:
								SolnoRel.SetButton(4, true);
								break;
							case CONTROLLER_BUTTON3:
								SolnoRel.SetButton(8, true);
								break;
							case CONTROLLER_BUTTON4:
								SolnoRel.SetButton(16, true);
								break;
							case CONTROLLER_BUTTON_OK:
								SolnoRel.SetButton(8388608, true);
								break;
							case CONTROLLER_DOWN:
					  			SolnoRel.SetButton(16384, true);
								break;
							case CONTROLLER_LEFT_DOWN:
					  			SolnoRel.SetButton(20480, true);
					  			break;
							case CONTROLLER_LEFT:
					  			SolnoRel.SetButton(4096,true);
					  			break;
							case CONTROLLER_LEFT_UP:
					  			SolnoRel.SetButton(36864, true);
					  			break;
							case CONTROLLER_UP:
					  			SolnoRel.SetButton(32768, true);
					  			break;
							case CONTROLLER_RIGHT:
					  			SolnoRel.SetButton(8192, true);
					  			break;
							case CONTROLLER_RIGHT_DOWN:
					  			SolnoRel.SetButton(24576, true);
					  			break;
							case CONTROLLER_RIGHT_UP:
					  			SolnoRel.SetButton(40960, true);
					  			break;
				  			}
				  			// The flag is set after the switch, so even an index with no case
				  			// would still be drawn pressed.
				  			mButtonList[i].mButtonState = 1;
						   
						    if(SolnoRel.mEnableVibration)
						    	SolnoRel.mVibrator.vibrate(new long[]{100,10,50,50},-1);
						}
				    }
			   }
			break;
		}
		// With no break here, a final lift clears every button and then falls through into the
		// pointer-up handling below, which issues one more release for the same point.
		case MotionEvent.ACTION_UP:
		    ClearAllState();
		case MotionEvent.ACTION_POINTER_UP:
		   {
			  // The release is resolved from where the finger leaves the screen, not from where it
			  // went down.
			  if(PointInRound(x,y)) 
			   {
			      	 int tempX = x-mXOffset;
			      	 int tempY = mYOffset-y;
				      	
			      	 double angle = SolnoRel.ComputeAngle(tempX, tempY);
			      	 // All eight direction flags are cleared whatever the angle, but only the code
			      	 // for the sector under the lifting finger is released below.
			      	 for (int i = CONTROLLER_UP ; i<=CONTROLLER_RIGHT_UP; i++)
					mButtonList[i].mButtonState = 0;
			      	 if((angle > 337.5 )||( angle <= 22.5 ))
			      		 SolnoRel.SetButton(16384, false);
			      	 if((angle > 22.5 )&&( angle <= 67.5 ))
			      		 SolnoRel.SetButton(20480, false);
			      	 if((angle > 67.5 )&&( angle <= 112.5 ))
			      		 SolnoRel.SetButton(4096, false);
			      	 if((angle > 112.5 )&&( angle <= 157.5 ))				      	 
			      		 SolnoRel.SetButton(36864, false);
			      	 if((angle > 157.5 )&&( angle <= 202.5 ))				      	 
			      		 SolnoRel.SetButton(32768, false);
			      	 if((angle > 202.5 )&&( angle <= 247.5 ))				
			      		 SolnoRel.SetButton(40960, false);
			      	 if((angle > 247.5 )&&( angle <= 292.5 ))				      	 
			      		 SolnoRel.SetButton(8192, false);
			      	 if((angle > 292.5 )&&( angle <= 337.5 ))				      	 
			      		 SolnoRel.SetButton(24576, false);
			      }
			    else
			    {
			    	// Only buttons whose rectangle contains the lift point are released; a finger
			    	// that slides off a button before lifting leaves that button pressed until a
			    	// final ACTION_UP.
			    	for(int i =0;i<mButtonList.length;i++)
			    	{
			    		if(mButtonList[i].rcButton.contains(x, y))
			    		{
			    			switch(i)
			    			{
			    			case CONTROLLER_BUTTON1:
			    				SolnoRel.SetButton(2, false);
			    				break;
			    			case CONTROLLER_BUTTON2:
			    				SolnoRel.SetButton(4, false);
			    				break;
			    			case CONTROLLER_BUTTON3:
			    				SolnoRel.SetButton(8, false);
			    				break;
			    			case CONTROLLER_BUTTON4:
			    				SolnoRel.SetButton(16, false);
			    				break;
			    			case CONTROLLER_BUTTON_OK:
			    				SolnoRel.SetButton(8388608, false);
			    				break;
			    			case CONTROLLER_UP:
			    	  			SolnoRel.SetButton(32768, false);
			    				break;
			    			case CONTROLLER_RIGHT_UP:
			    	  			SolnoRel.SetButton(40960, false);
			    				break;
			    			case CONTROLLER_RIGHT:
			    	  			SolnoRel.SetButton(8192, false);
			    				break;
			    			case CONTROLLER_RIGHT_DOWN:
			    	  			SolnoRel.SetButton(24576, false);
			    				break;
			    			case CONTROLLER_DOWN:
			    	  			SolnoRel.SetButton(16384, false);
			    				break;
			    			case CONTROLLER_LEFT_DOWN:
			    	  			SolnoRel.SetButton(20480, false);
			    				break;
			    			case CONTROLLER_LEFT:
			    	  			SolnoRel.SetButton(4096, false);
			    				break;
			    			case CONTROLLER_LEFT_UP:
			    	  			SolnoRel.SetButton(36864, false);
			    	  			break;
			    			}
			    			// Mirrors the press branch: every rectangle that contains the point is
			    			// cleared.
			    			mButtonList[i].mButtonState = 0;
			    		}
			    	}
			     }
			    
			   break;
			}

		// For move events the index taken from the action is always 0, so only the first pointer's
		// position steers the pad.
		case MotionEvent.ACTION_MOVE:
		{
			// A move outside the circle changes nothing, so the last direction stays pressed until
			// a finger lifts.
			if(PointInRound(x,y)) 
		   {
		      	 int tempX = x-mXOffset;
		      	 int tempY = mYOffset-y;

		      	 double angle = SolnoRel.ComputeAngle(tempX, tempY);

		      	 // release all four directions
		      	 SolnoRel.SetButton(61440, false);
		      	 
		      	 // The 61440 released above equals 4096+8192+16384+32768, the four
		      	 // single-direction codes. Each diagonal code used here is the sum of two of them;
		      	 // for example, 20480 = 16384+4096. Clearing the flags as well leaves only the new
		      	 // sector drawn as pressed.
		      	 for (int i = CONTROLLER_UP ; i<=CONTROLLER_RIGHT_UP; i++)
					mButtonList[i].mButtonState = 0;
			      	 
			      	 // The sector table matches the press branch exactly, so a drag that crosses
			      	 // the boundary at 67.5 switches from LEFT_DOWN to LEFT.
			      	 if((angle > 337.5 )||( angle <= 22.5 ))
			      	 {		
			      		 mButtonList[CONTROLLER_DOWN].mButtonState = 1;
		  			     SolnoRel.SetButton(16384, true);
			      	 }
			      	 if((angle > 22.5 )&&( angle <= 67.5 ))
			      	 {		
			      		 mButtonList[CONTROLLER_LEFT_DOWN].mButtonState = 1;
		  			     SolnoRel.SetButton(20480, true);
			      	 }
			      	 if((angle > 67.5 )&&( angle <= 112.5 ))
			      	 {	
			      		 mButtonList[CONTROLLER_LEFT].mButtonState = 1;
		  			     SolnoRel.SetButton(4096, true);
			      	 }
			      	 if((angle > 112.5 )&&( angle <= 157.5 ))
			      	 {			
			      		 mButtonList[CONTROLLER_LEFT_UP].mButtonState = 1;
		  			     SolnoRel.SetButton(36864, true);
			      	 }
			      	 if((angle > 157.5 )&&( angle <= 202.5 ))
			      	 {			
			      		 mButtonList[CONTROLLER_UP].mButtonState = 1;
		  			     SolnoRel.SetButton(32768, true);
			      	 }
			      	 if((angle > 202.5 )&&( angle <= 247.5 ))
			      	 {				
			      		 mButtonList[CONTROLLER_RIGHT_UP].mButtonState = 1;
		  			     SolnoRel.SetButton(40960, true);
			      	 }
			      	 if((angle > 247.5 )&&( angle <= 292.5 ))
			      	 {			
			      		 mButtonList[CONTROLLER_RIGHT].mButtonState = 1;
		  			     SolnoRel.SetButton(8192, true);
			      	 }
			      	 if((angle > 292.5)&&( angle <= 337.5 ))
			      	 {			
			      		 mButtonList[CONTROLLER_RIGHT_DOWN].mButtonState = 1;
		  			     SolnoRel.SetButton(24576, true);
			        }
					  
		        }
		       
				break;
			}
		}
	}
		
	// for touch arrows
	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// States are updated before the invalidate call, so the redraw shows this event's result.
		SetButtonState(event);
		
		this.invalidate();

		// The detector runs after the view's own handling; because every callback returns false or
		// does nothing, it has no effect on button state.
		detector.onTouchEvent(event);
		// Returning true consumes the event, which keeps later move and up events of the same
		// gesture coming to this listener.
		return true;
	}
	
	/**
	 * This callback and the others below are empty or return false; they exist only because the
	 * detector requires a listener.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	// whether the point lies inside the direction pad circle
	public boolean PointInRound(int x,int y) 
	  { 
	   // The sign of dy is the opposite of the one SetButtonState uses, but only the squared
	   // distance is compared here, so the sign does not matter.
	   int dx = x-mXOffset; 
	   int dy = y-mYOffset; 
	   // The boundary counts as inside. With ratios of 1 the radius is 130, and a point 78 right
	   // and 104 below the center is exactly 130 away (78*78 + 104*104 = 6084 + 10816 = 16900 =
	   // 130*130), so it is accepted.
	   return (Math.sqrt(dx*dx + dy*dy)>mCircleRadius)?false:true; 
	  } 

}
