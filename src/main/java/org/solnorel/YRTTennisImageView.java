/*
 * Turns touches on a twelve-button pad into SolnoRel.SetButton calls and draws each button as
 * pressed or normal. The constructor scales the base-layout rectangles, the bitmaps and the
 * direction circle by SolnoRel.mWidthRatio and mHeightRatio. onTouch passes every event to
 * SetButtonState, which writes each ButtonContent.mButtonState and calls SetButton. onTouch then
 * invalidates, so onDraw repaints from those states. Touches inside the circle choose one of eight
 * 45-degree sectors from SolnoRel.ComputeAngle, and other touches are hit-tested against the
 * scaled rectangles.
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
 * Draws a fixed gamepad of twelve buttons over the image. It turns touches into SolnoRel.SetButton
 * calls, with an 8-way direction circle handled by angle.
 */
public class YRTTennisImageView extends ImageView implements View.OnTouchListener,GestureDetector.OnGestureListener {
	
	/**
	 * One pad button. It holds the two bitmaps onDraw chooses between, the on-screen rectangle
	 * used both for placing the bitmap and for hit tests, and a state that onDraw treats as
	 * pressed only when it equals 1.
	 */
	public class ButtonContent
	{
		public Bitmap mNormal;
		public Bitmap mPressed;
		public int mButtonState;
		/**
		 * The constructor fills this from the matching mButtonPosition entry. Only left and top
		 * place the bitmap, while all four edges bound the touch hit test.
		 */
		public Rect rcButton = new Rect(0,0,0,0);

		ButtonContent() {}
	}
	
	int mButtonA;
	int mButtonB;
	
	/**
	 * Indices must match mButtonPosition, the ARROW_ constants 2 to 9 and the switch cases in
	 * SetButtonState.
	 */
	ButtonContent mButtonList[] = new ButtonContent[12];
	// BUTTON POSITION
	private Rect mButtonPosition[] = 
	{ 	
		// 0 - SELECT 
		new Rect(0,0,240,105),
		// 1	- START
		new Rect(240,0,480,105),		
		// 2 - UP
		new Rect(192,190,298,259),
		// 3 - RIGHT UP
		new Rect(330,259,394,320),
		// 4 - RIGHT
		new Rect(398,358,457,464),
		// 5 - RIGHT DOWN
		new Rect(332,496,394,556),
		// 6 - DOWN
		new Rect(192,563,297,632),
		// 7 - LEFT DOWN
		new Rect(94,492,159,557),
		// 8 - LEFT
		new Rect(24,357,93,463),
		// 9 - LEFT UP
		new Rect(90,257,158,324),	
		// 10 - A
		new Rect(0,690,240,800),	
		// 11 - B
		new Rect(240,690,480,800)	

	};
	
	
	
	// X,Y CENTER OF THE DIRECTION CIRCLE
	public int mXOffset = 0;
	/**
	 * Both offsets stay 0 until the constructor scales the base center. PointInRound and every
	 * angle calculation measure from this point.
	 */
	public int mYOffset = 0;
	// DIRECTION CIRCLE RADIUS
	public int mCircleRadius = 0;
	// GESTURE DETECTOR
	private GestureDetector detector; 
	
	
	
	/**
	 * These values are indices into mButtonList, not codes sent to SolnoRel.SetButton.
	 */
	public static final int ARROW_UP = 2;
	public static final int ARROW_RIGHT_UP = 3;
	public static final int ARROW_RIGHT = 4;
	public static final int ARROW_RIGHT_DOWN = 5;	
	public static final int ARROW_DOWN = 6;		
	public static final int ARROW_LEFT_DOWN = 7;
	public static final int ARROW_LEFT = 8;
	public static final int ARROW_LEFT_UP = 9;
	
	/**
	 * Like every constructor, goes through the (Context, AttributeSet, int) one, which sets the
	 * touch listener, the gesture detector and every mButtonList slot.
	 */
	public YRTTennisImageView(Context context) {
		this(context, null);
	}


	/**
	 * SolnoRel.mWidthRatio and mHeightRatio are read here, so they must be set before this view is
	 * inflated.
	 */
	public YRTTennisImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// REGISTER TOUCH EVENTS
		setOnTouchListener(this);
		
		// The GestureDetector is built with this view as its OnGestureListener. onTouch feeds it
		// every event, and each of its callbacks here returns false or does nothing.
		detector = new GestureDetector(this);
		
		
		// ADJUST BUTTON POSITION
		for (int i=0;i< mButtonList.length;i++)
		{          	
			// Slots are created here, before the bitmap loading below writes into
			// mButtonList[0..11] directly, which would fail on a null slot.
			mButtonList[i] = new ButtonContent();
			// ORIGINAL BUTTON SIZE
			int nWidth = mButtonPosition[i].width();
			int nHeight = mButtonPosition[i].height();
							
			mButtonList[i].rcButton.top = (int)(mButtonPosition[i].top*SolnoRel.mHeightRatio);				
			mButtonList[i].rcButton.left = (int)(mButtonPosition[i].left*SolnoRel.mWidthRatio);
			// Bottom and right are the scaled height and width added to the scaled top and left,
			// so each value truncates on its own. With both ratios 0.5, UP (192,190,298,259)
			// becomes left 96, top 95, right 96+53=149 and bottom 95+34=129, because 69*0.5=34.5
			// truncates to 34.
			mButtonList[i].rcButton.bottom = (int)(nHeight*SolnoRel.mHeightRatio) + mButtonList[i].rcButton.top;
			mButtonList[i].rcButton.right = (int)(nWidth*SolnoRel.mWidthRatio)+mButtonList[i].rcButton.left;		
								

		}
		
		
        Resources res = getResources(); 		
        
        // The base rectangles span 480 by 800, and (240, 408) is the circle center in that layout.
        // At ratios 1.5 by 1.2 the center lands at (360, 489). The radius is scaled by mWidthRatio
        // only, so the touch area stays a circle when the ratios differ: 190 at width ratio 1.5
        // becomes 285 whatever mHeightRatio is.
        mXOffset = (int)(240*SolnoRel.mWidthRatio);
        mYOffset = (int)(408*SolnoRel.mHeightRatio);       
        // THE CIRCLE OF DIRECTION BUTTON RADIUS
        mCircleRadius = (int)(190*SolnoRel.mWidthRatio);
        
        
        // ************ LOADING ALL OF THE BUTTON DRAWABLE RESOURCE ***************/////       
			// 0 - SELECT
			 
	        InputStream stream = res.openRawResource(R.drawable.buttonok); 
	        // Each bitmap is decoded from its raw stream and resized by its own decoded size times
	        // the two ratios, so art and rectangles scale together. The stream, btn and btn1
	        // variables are reused for every button below.
	        BitmapDrawable btn = new BitmapDrawable(stream);
			mButtonList[0].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio) ,(int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));			 	        
			
			
			
	        stream = res.openRawResource(R.drawable.buttonokpressed); 
	        BitmapDrawable btn1 = new BitmapDrawable(stream);
	        mButtonList[0].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));
			// Every slot starts at state 0, so onDraw shows the mNormal bitmaps until a touch sets
			// 1.
			mButtonList[0].mButtonState = 0;	        
			        
				
			// 1 - START
			
	        stream = res.openRawResource(R.drawable.buttoncancel); 
	        btn = new BitmapDrawable(stream);
			mButtonList[1].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.buttoncancelpressed); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[1].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[1].mButtonState = 0;
	        
	        // 2 - UP
			
	        stream = res.openRawResource(R.drawable.up); 
	        btn = new BitmapDrawable(stream);
			mButtonList[2].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.updown); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[2].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[2].mButtonState = 0;
	        
	        // 3 - RIGHT UP
			
	        stream = res.openRawResource(R.drawable.rt); 
	        btn = new BitmapDrawable(stream);
			mButtonList[3].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.rtdown); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[3].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[3].mButtonState = 0;
	        
	        // 4 - RIGHT
			
	        stream = res.openRawResource(R.drawable.right); 
	        btn = new BitmapDrawable(stream);
			mButtonList[4].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.rightdown); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[4].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[4].mButtonState = 0;
	        
	        // 5 - RIGHT DOWN
			
	        stream = res.openRawResource(R.drawable.rb); 
	        btn = new BitmapDrawable(stream);
			mButtonList[5].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.rbdown); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[5].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[5].mButtonState = 0;
	        
	        // 6 - DOWN
			
	        stream = res.openRawResource(R.drawable.bottom); 
	        btn = new BitmapDrawable(stream);
			mButtonList[6].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.bottomdown); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[6].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[6].mButtonState = 0;
 
	        // 7 - LEFT DOWN
			
	        stream = res.openRawResource(R.drawable.lb); 
	        btn = new BitmapDrawable(stream);
			mButtonList[7].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.lbdown); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[7].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[7].mButtonState = 0;
	        
	        // 8 - LEFT
			
	        stream = res.openRawResource(R.drawable.left); 
	        btn = new BitmapDrawable(stream);
			mButtonList[8].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.leftdown); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[8].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[8].mButtonState = 0;
	        
	        // 9 - LEFT UP
			
	        stream = res.openRawResource(R.drawable.leftup); 
	        btn = new BitmapDrawable(stream);
			mButtonList[9].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.lefttopdown); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[9].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[9].mButtonState = 0;
        
	        // 10 - A
			
	        stream = res.openRawResource(R.drawable.buttona); 
	        btn = new BitmapDrawable(stream);
			mButtonList[10].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.buttonapressed); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[10].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[10].mButtonState = 0;
	        
	        // 11 - B
			
	        stream = res.openRawResource(R.drawable.buttonb); 
	        btn = new BitmapDrawable(stream);
			mButtonList[11].mNormal = SolnoRel.resizeImage(btn.getBitmap(), (int)(btn.getBitmap().getWidth()*SolnoRel.mWidthRatio), (int)(btn.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
			
	        stream = res.openRawResource(R.drawable.buttonbpressed); 
	        btn1 = new BitmapDrawable(stream);
	        mButtonList[11].mPressed = SolnoRel.resizeImage(btn1.getBitmap(), (int)(btn1.getBitmap().getWidth()*SolnoRel.mWidthRatio),(int)(btn1.getBitmap().getHeight()*SolnoRel.mHeightRatio));	        
	        mButtonList[11].mButtonState = 0;
			
	}


	public YRTTennisImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
 

	@Override
	protected void onDraw(Canvas canvas) {
		// super runs first so the image is painted underneath. Each button bitmap is then drawn at
		// its rectangle's top-left corner without being stretched to fit; its size comes from the
		// resize in the constructor.
		super.onDraw(canvas);
		
		
		for (int i=0;i<mButtonList.length;i++)
		{

			
			// State 1 selects the pressed bitmap. Any other value, including 0 after
			// ClearAllState, selects the normal one, and a null bitmap leaves that button undrawn.
			if (mButtonList[i].mButtonState == 1)
				{
				if (mButtonList[i].mPressed != null)
				{
					canvas.drawBitmap(mButtonList[i].mPressed, mButtonList[i].rcButton.left, mButtonList[i].rcButton.top,null);			
				}
				
				}
			else
				{
				
				if (mButtonList[i].mNormal != null)
				{
					canvas.drawBitmap(mButtonList[i].mNormal, mButtonList[i].rcButton.left, mButtonList[i].rcButton.top,null);  
			
				}	
				}

		}
	}
	
	
	/**
	 * Resets every drawn state to 0, then calls SolnoRel.SetButton with -1 and false. It does not
	 * invalidate, so the pad repaints only when something else invalidates, as onTouch does after
	 * SetButtonState.
	 */
	public final void ClearAllState()
	{
		for (int i=0;i<mButtonList.length;i++)
		{
			mButtonList[i].mButtonState= 0;
		}
		// RELEASE ALL BUTTONS
		SolnoRel.SetButton(-1, false);	
	}
	
	
	/**
	 * Decodes one touch event and updates both the drawn states and SolnoRel's buttons: down
	 * events press, up events release and move events reselect the direction. A touch inside the
	 * direction circle is handled by angle and returns before any rectangle test. Other touches
	 * press or release every rectangle containing the point, since the loop does not stop at the
	 * first hit.
	 */
	public final void SetButtonState(MotionEvent event)
	{

		// The pointer index comes from the action's index bits, so for ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP, x and y belong to the finger that changed. ACTION_MOVE carries no
		// index bits, so moves always read pointer 0.
		final int action = event.getAction();  // GET EVENT TYPE
		

        // CALCULATE THE CURRENT POINTER ID 
        final int pointerIndex = (action &  MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		        
		// GET EVENT X,Y COORD 
        final int x = (int) event.getX(pointerIndex);
        final int y = (int) event.getY(pointerIndex);

        
        
 		switch (action & MotionEvent.ACTION_MASK) {
      
        // TOUCH DOWN
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
		{

				if (PointInRound(x, y))
				{
			        // tempY flips the screen's downward y so that a point above the center is
			        // positive; at ratio 1, a touch at (240, 300) gives (0, 108). The branches
			        // below treat angles near 0 as UP and near 90 as RIGHT, with each sector 45
			        // degrees wide.
			        int tempX = x - mXOffset;
			        int tempY = mYOffset-y;
			        
			        
			        double angle = SolnoRel.ComputeAngle(tempX, tempY); 
			         
			        // The UP sector wraps around 0, so it uses || while the other seven use &&.
			        // Upper bounds are inclusive, so exactly 22.5 goes to UP and 22.5001 goes to
			        // RIGHT UP.
			        if ((angle > 337.5) ||(angle <= 22.5))
			        {
			        	mButtonList[ARROW_UP].mButtonState = 1;
			        	// UP
						SolnoRel.SetButton(4096, true);			        		
			        }

			        // 36864 is 4096 + 32768, the UP and RIGHT values. The other diagonals are
			        // likewise sums: 40960 = 8192 + 32768, 24576 = 8192 + 16384 and 20480 = 4096 +
			        // 16384.
			        if ((angle > 22.5) &&(angle <= 67.5))
			        {
			        	mButtonList[ARROW_RIGHT_UP].mButtonState = 1;
			        	// RIGHT UP
			        	SolnoRel.SetButton(36864, true);	
			        }
					
			        
			        if ((angle > 67.5) &&(angle <= 112.5))
			        {
			        	mButtonList[ARROW_RIGHT].mButtonState = 1;
			        	// RIGHT 
			        	SolnoRel.SetButton(32768, true);	
			        }
					
			        if ((angle > 112.5) &&(angle <= 157.5))
			        {
			        	mButtonList[ARROW_RIGHT_DOWN].mButtonState = 1;
			        	// RIGHT DOWN
			        	SolnoRel.SetButton(40960, true);	
			        }
					
			        if ((angle > 157.5) &&(angle <= 202.5))
			        {
			        	mButtonList[ARROW_DOWN].mButtonState = 1;
			        	// DOWN 
			        	SolnoRel.SetButton(8192, true);	
			        	
			        }
					
			        
			        if ((angle > 202.5) &&(angle <= 247.5))
			        {
			        	mButtonList[ARROW_LEFT_DOWN].mButtonState = 1;
			        	// LEFT DOWN
			        	SolnoRel.SetButton(24576, true);	
			        }
					
			        
			        if ((angle > 247.5) &&(angle <= 292.5))
			        {
			        	mButtonList[ARROW_LEFT].mButtonState = 1;
			        	// LEFT 
			        	SolnoRel.SetButton(16384, true);		
			        }
					
			        
			        if ((angle > 292.5) &&(angle <= 337.5))
			        {
			        	mButtonList[ARROW_LEFT_UP].mButtonState = 1;
			        	// LEFT UP
			        	SolnoRel.SetButton(20480, true);	
			        }
					
					
					
					// This is a pattern for Android's Vibrator: wait 100 ms, vibrate 10, pause 50,
					// vibrate 50. A repeat index of -1 plays it once.
					if (SolnoRel.mEnableVibration == true)
					 SolnoRel.mVibrator.vibrate(new long[]{100, 10, 50, 50}, -1);
					// Returning here keeps a circle touch from also reaching the rectangle loop
					// below.
					return;
				}
				
				
				
				// This is reached only for points outside the circle, such as SELECT, START, A and
				// B, or parts of arrow rectangles that lie past the radius. At ratio 1 the circle
				// spans y 218 to 598, so UP's rectangle, which starts at y 190, has a strip above
				// the circle.
				for (int i=0;i<mButtonList.length;i++)
				{
					if (mButtonList[i].rcButton.contains(x, y))
					{
						
						switch (i)
						{
						case 0:
							// SELECT
							SolnoRel.SetButton(8388608, true);	
							break;
						case 1:
							// START
							SolnoRel.SetButton(131072, true);	
							break;
						case ARROW_UP:
							// UP
							SolnoRel.SetButton(4096, true);				
							break;
						case ARROW_RIGHT_UP:
							SolnoRel.SetButton(36864, true);		
							break;
						case ARROW_RIGHT:
							SolnoRel.SetButton(32768, true);	
							break;
						case ARROW_RIGHT_DOWN:
							SolnoRel.SetButton(40960, true);	
							break;
						case ARROW_DOWN:
							SolnoRel.SetButton(8192, true);	
							break;
						case ARROW_LEFT_DOWN:
							SolnoRel.SetButton(24576, true);	
							break;
						case ARROW_LEFT:
							SolnoRel.SetButton(16384, true);	
							break;
						case ARROW_LEFT_UP:
							SolnoRel.SetButton(20480, true);	
							break;
						case 10:
							// A					 
							SolnoRel.SetButton(1024, true);	
							break;
						case 11:
								// B						
							SolnoRel.SetButton(2048, true);	
							break;
						default:
							break;					
						}
						mButtonList[i].mButtonState = 1;	
						
						if (SolnoRel.mEnableVibration == true)
				         SolnoRel.mVibrator.vibrate(new long[]{100, 10, 50, 50}, -1);
						
					}
				}
			break;
		}
		// No break follows, so ACTION_UP runs ClearAllState and then falls into the
		// ACTION_POINTER_UP code with the same x and y.
		case MotionEvent.ACTION_UP:
		{
				// Clear All State, then release the touched button as well
				ClearAllState();
		}
		case MotionEvent.ACTION_POINTER_UP:
		{
				if (PointInRound(x, y))
				{
			        int tempX = x - mXOffset;
			        int tempY = mYOffset-y;
			        

			        double angle = SolnoRel.ComputeAngle(tempX, tempY); 
			        // All eight arrow states are cleared, but SetButton is sent false only for the
			        // sector under the lifting finger. A finger lifted in a different sector from
			        // the one it pressed sends false for the sector where it is lifted.
			        for(int i=ARROW_UP;i<=ARROW_LEFT_UP;i++)
			        	mButtonList[i].mButtonState = 0;
			         
			        if ((angle > 337.5) ||(angle <= 22.5))
			        {

			        	// UP
						SolnoRel.SetButton(4096, false);			        		
			        }

			        if ((angle > 22.5) &&(angle <= 67.5))
			        {
			        	
			        	// RIGHT UP
			        	SolnoRel.SetButton(36864, false);	
			        }
					
			        
			        if ((angle > 67.5) &&(angle <= 112.5))
			        {
			        	
			        	// RIGHT 
			        	SolnoRel.SetButton(32768, false);	
			        }
					
			        if ((angle > 112.5) &&(angle <= 157.5))
			        {
			        	
			        	// RIGHT DOWN
			        	SolnoRel.SetButton(40960, false);	
			        }
					
			        if ((angle > 157.5) &&(angle <= 202.5))
			        {
			        	
			        	// DOWN 
			        	SolnoRel.SetButton(8192, false);	
			        	
			        }
					
			        
			        if ((angle > 202.5) &&(angle <= 247.5))
			        {
			        	
			        	// LEFT DOWN
			        	SolnoRel.SetButton(24576, false);	
			        }
					
			        
			        if ((angle > 247.5) &&(angle <= 292.5))
			        {
			        	
			        	// LEFT 
			        	SolnoRel.SetButton(16384, false);		
			        }
					
			        
			        if ((angle > 292.5) &&(angle <= 337.5))
			        {
			        	
			        	// LEFT UP
			        	SolnoRel.SetButton(20480, false);	
			        }
					
					return;
				}   
				
				// Outside the circle, each containing rectangle is released with the same value
				// the down case sent with true.
				for (int i=0;i<mButtonList.length;i++)
				{

					if (mButtonList[i].rcButton.contains(x, y))
					{

						switch (i)
						{
						case 0:
							// SELECT
							SolnoRel.SetButton(8388608, false);	
							break;
						case 1:
							// START
							SolnoRel.SetButton(131072, false);	
							break;
						case ARROW_UP:
							// UP
							SolnoRel.SetButton(4096, false);				
							break;
						case ARROW_RIGHT_UP:
							SolnoRel.SetButton(36864, false);		
							break;
						case ARROW_RIGHT:
							SolnoRel.SetButton(32768, false);	
							break;
						case ARROW_RIGHT_DOWN:
							SolnoRel.SetButton(40960, false);	
							break;
						case ARROW_DOWN:
							SolnoRel.SetButton(8192, false);	
							break;
						case ARROW_LEFT_DOWN:
							SolnoRel.SetButton(24576, false);	
							break;
						case ARROW_LEFT:
							SolnoRel.SetButton(16384, false);	
							break;
						case ARROW_LEFT_UP:
							SolnoRel.SetButton(20480, false);	
							break;
						case 10:
							// A					 
							SolnoRel.SetButton(1024, false);	
							break;
						case 11:

								// B						
							SolnoRel.SetButton(2048, false);	
							break;
						default:
							break;					
						}
						
						// Only rectangle hits clear the drawn state here. The circle branch above
						// clears the arrows' state itself and returns before reaching this point.
						mButtonList[i].mButtonState = 0;	
						
					}
				}	
			 
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			// A move outside the circle falls to break and changes nothing, so the last sector
			// stays pressed until an up event.
			if (PointInRound(x, y))
			{
		        int tempX = x - mXOffset;
		        int tempY = mYOffset-y;
		         double angle = SolnoRel.ComputeAngle(tempX, tempY);
		        
		        
		        // 61440 is 4096 + 8192 + 16384 + 32768, the four single-direction values. It is
		        // sent with false before the new sector is sent with true, and the arrow states
		        // are reset so that only one sector is drawn pressed.
		        SolnoRel.SetButton(61440, false);	
		        for(int i=ARROW_UP;i<=ARROW_LEFT_UP;i++)
		        	mButtonList[i].mButtonState = 0;
		        
		        if ((angle > 337.5) ||(angle <= 22.5))
		        {
		        	// UP
					SolnoRel.SetButton(4096, true);	
		        	mButtonList[ARROW_UP].mButtonState = 1;
		        }

		        if ((angle > 22.5) &&(angle <= 67.5))
		        {
		        	mButtonList[ARROW_RIGHT_UP].mButtonState  = 1;
		        	// RIGHT UP
		        	SolnoRel.SetButton(36864, true);	
		        }
				
		        
		        if ((angle > 67.5) &&(angle <= 112.5))
		        {
		        	mButtonList[ARROW_RIGHT].mButtonState  = 1;
		        	// RIGHT 
		        	SolnoRel.SetButton(32768, true);	
		        }
				
		        if ((angle > 112.5) &&(angle <= 157.5))
		        {
		        	mButtonList[ARROW_RIGHT_DOWN].mButtonState  = 1;
		        	// RIGHT DOWN
		        	SolnoRel.SetButton(40960, true);	
		        }
				
		        if ((angle > 157.5) &&(angle <= 202.5))
		        {
		        	mButtonList[ARROW_DOWN].mButtonState  = 1;
		        	// DOWN 
		        	SolnoRel.SetButton(8192, true);	
		        	
		        }
				
		        
		        if ((angle > 202.5) &&(angle <= 247.5))
		        {
		        	mButtonList[ARROW_LEFT_DOWN].mButtonState  = 1;
		        	// LEFT DOWN
		        	SolnoRel.SetButton(24576, true);	
		        }
				
		        
		        if ((angle > 247.5) &&(angle <= 292.5))
		        {
		        	mButtonList[ARROW_LEFT].mButtonState  = 1;
		        	// LEFT 
		        	SolnoRel.SetButton(16384, true);		
		        }
				
		        
		        if ((angle > 292.5) &&(angle <= 337.5))
		        {
		        	
		        	mButtonList[ARROW_LEFT_UP].mButtonState  = 1;
		        	// LEFT UP
		        	SolnoRel.SetButton(20480, true);	
		        }
		        
				return;
			}   
			break;
		}
      }
	}



	
	
	/**
	 * SetButtonState runs before invalidate so the redraw reads the new states. Returning true
	 * consumes the event, which keeps Android delivering the rest of the gesture, including moves
	 * and ups, to this listener.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) 
	{
			
		// CHANGED THE BUTTON STATE
		SetButtonState(event);
			
		// UPDATE 
		invalidate();
		
		// PASS TO GESTURE DETECTOR
		detector.onTouchEvent(event); 

		
		return true;
	}


	/**
	 * The gesture callbacks are here to satisfy GestureDetector.OnGestureListener. onDown
	 * returning false has no effect on touch delivery, because onTouch returns true regardless of
	 * the detector.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{

		
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	
	/**
	 * Uses Euclidean distance from the scaled center, and a point exactly on the radius counts as
	 * inside. At ratio 1, (240, 218) is 190 away and inside, while (240, 217) is 191 away and
	 * outside.
	 */
	public boolean PointInRound(int x,int y)
	{
		double distance = Math.sqrt((x-mXOffset)*(x-mXOffset) +  (y-mYOffset)*(y-mYOffset));
		// TOUCH BORDER CHECK
		if (distance > mCircleRadius )
			return false;
		
		return true;
	}
	


	
	
}
