/*
 * Runs a full-screen activity holding two image buttons, VideoOne and VideoTwo, that different
 * fingers can hold down at the same time. Both buttons share one touch listener. The first finger
 * stores its view's left and top in the parent. Each later finger's coordinates are shifted by
 * that offset and hit-tested against both buttons to set or clear their pressed state. onResume
 * either locks portrait or frees the orientation, based on a shared preference.
 */
package org.solnorel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

public class VideoTab extends Activity implements OnTouchListener {

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

        // Here we disable the title bar and go fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The content view is set only after requestWindowFeature, because requesting a window
		// feature once content is set throws.
		setContentView (R.layout.video_tab);

		mOne = findViewById(R.id.VideoOne);
		mTwo = findViewById(R.id.VideoTwo);
		mOne.setOnTouchListener(this);
		mTwo.setOnTouchListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
								
		// The preference defaults to true, so with no stored value the screen is held in portrait;
		// false lets the sensor and user settings decide.
		if (SolnoRel.myPreferences.getBoolean("SETTINGS_ROTATE_SCREEN", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}			
	}
	
	private final static int MAX_TOUCHPOINTS = 4;	
	/**
	 * Offset of the first-touched button within its parent, set on ACTION_DOWN and reset to 0 on
	 * ACTION_UP; both this listener and onTouchEvent write these fields.
	 */
	public float mOldX;
	public float mOldY;
	public ImageButton mOne;
	public ImageButton mTwo;
	public float mActivePointerId;	
	
	@Override
	public final boolean onTouch (View v, MotionEvent e)
	{	
		int action = e.getAction();
		
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN :
		{
	        mActivePointerId = e.getPointerId(0);
			mOldX = e.getX();
			mOldY = e.getY();
			mOldX = (int)e.getRawX();
			mOldY = (int)e.getRawY();
			// Only this last pair of assignments takes effect: the touched view's left and top in
			// its parent, used as the offset for every later finger.
			mOldX = v.getLeft();
			mOldY = v.getTop();
			v.setPressed(true);
			break;
		}
		
		case MotionEvent.ACTION_POINTER_DOWN:
		{
		// This is a new touchpoint	
		final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		
	     //Grab the touch points coordinates from the motionevent.

		 int  x = (int)e.getX(pointerIndex);
		 // Pointer coordinates are relative to the view that got the first finger. A value at or
		 // past the stored offset, or a negative one, gets the offset added; one from 0 up to the
		 // offset is kept. With left at 300: x 350 gives 650, x -200 gives 100, x 50 stays 50.
		 if(x < mOldX){
			 if (x < 0){
				 x = (int)(x + mOldX);
			 }
		 } else
		 {
			 x = (int)(x + mOldX);
		 }
		 int y = (int)(e.getY(pointerIndex));
		 if(y < mOldY){
			 if (y < 0){
				 y = (int)(y + mOldY);
			 }
		 } else
		 {
			 y = (int)(y + mOldY);
		 }

		 // Strict comparisons mean a point exactly on a button's edge misses it; both buttons are
		 // tested independently.
		 if ( mOne.getLeft() < x && mOne.getRight() > x && mOne.getTop() < y && mOne.getBottom() > y  )
		 {
				mOne.setPressed(true);
		 }
		 if ( mTwo.getLeft() < x && mTwo.getRight() > x && mTwo.getTop() < y && mTwo.getBottom() > y)
		 {
				
				mTwo.setPressed(true);
		 }
		
		 break;
		}
		
		case MotionEvent.ACTION_POINTER_UP:
		{
		

		final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		
		// A touchpoint was lifted; release the button under it.
		int  x = (int)e.getX(pointerIndex);
		 // Same offset rule as in ACTION_POINTER_DOWN, applied to the finger being lifted.
		 if(x < mOldX){
			 if (x < 0){
				 x = (int)(x + mOldX);
			 }
		 } else
		 {
			 x = (int)(x + mOldX);
		 }
		 int y = (int)(e.getY(pointerIndex));
		 if(y < mOldY){
			 if (y < 0){
				 y = (int)(y + mOldY);
			 }
		 } else
		 {
			 y = (int)(y + mOldY);
		 }
		 if ( mOne.getLeft() < x && mOne.getRight() > x && mOne.getTop() < y && mOne.getBottom() > y  )
					 {
							mOne.setPressed(false);
					 }
		 if ( mTwo.getLeft() < x && mTwo.getRight() > x && mTwo.getTop() < y && mTwo.getBottom() > y)
					 {
							mTwo.setPressed(false);
					 }
		
		 break;
		
		}
		
		case MotionEvent.ACTION_UP:
		{
		// ACTION_UP arrives only when the last finger lifts; it clears the offset and unpresses v,
		// the view the gesture started on.
		mOldY = 0;
		mOldX = 0;
		v.setPressed(false);
		break;
		
		}
		
		}

		Log.d("Video", "Event = " + e.getAction() + "V = " + v.getId());
		// Returning true consumes every event, so the ImageButtons' own touch and click handling
		// never runs; their pressed state comes only from this method.
		return true;
	}
	    
	/**
	 * Reads an integer stored as a string preference; any exception, such as parsing "abc", yields
	 * defaultValue, and a missing key parses the default's own text.
	 */
	public int getIntegerFromPreferences(String preference, int defaultValue) {
	    int checkedPrefInteger;
	    try {
	        checkedPrefInteger=Integer.parseInt(SolnoRel.myPreferences.getString(preference, Integer.toString(defaultValue)));
	    } catch (Exception e) {
	        checkedPrefInteger=defaultValue;
	    }
	    return checkedPrefInteger;
	}
	
	/**
	 * Receives only touches that no child view consumed; stores the down point in the shared
	 * mOldX/mOldY fields and returns false so the event is not reported as handled.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > MAX_TOUCHPOINTS)
		{
			
		}
     	int action = event.getAction();
    	
    	switch (action & MotionEvent.ACTION_MASK)
    	{
    	case MotionEvent.ACTION_DOWN :
    	{
            mActivePointerId = event.getPointerId(0);
    		mOldX = event.getX();
    		mOldY = event.getY();
    		break;
    	}

    	case MotionEvent.ACTION_UP:
    	{
    	mOldY = 0;
    	mOldX = 0;

    	break;
    	
    	}
    	}
     	return false;
    	
    }

}
