/*
 * Drives the two pad views inside a set-up SolnoRel with synthetic touch events and checks the
 * button bits they pass to SetButton. This pins down which rectangle or circle sector each point
 * falls in, and what a second finger presses and releases. The helpers touch, twoFingers and
 * pressAndLift are also used by the other tests in this package. Because SolnoRel.mButtonState is
 * static and compared exactly, each test first releases all bits.
 */
package org.solnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PadTest {
	private ActivityController<SolnoRel> controller;
	private SolnoRel main;

	@Before
	public void startMain() {
		SolnoRel.SetButton(-1, false);
		controller = Robolectric.buildActivity(SolnoRel.class).setup();
		main = controller.get();
	}

	@After
	public void destroyMain() {
		controller.destroy();
	}

	static void touch(View pad, int action, int x, int y) {
		// This is a single pointer at (x, y) with both times 0; it is recycled after dispatch
		// because obtain takes events from a pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		pad.dispatchTouchEvent(event);
		event.recycle();
	}

	/** An event of two fingers, the first at (x0, y0), the second at (x1, y1); action names the second. */
	static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids 0 and 1 keep the two fingers apart across the down and up events.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = i == 0 ? y0 : y1;
		}
		// Shifting 1 into the pointer index bits makes the action apply to index 1, the second
		// finger. The trailing arguments are zero meta and button states, precision 1, and zero
		// device, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Presses at (x, y), checks the state that reaches SetButton, lifts and checks it is cleared. */
	static void pressAndLift(View pad, int x, int y, int code) {
		touch(pad, MotionEvent.ACTION_DOWN, x, y);
		// Exact equality holds only if no other bit is held, which startMain ensures.
		assertEquals(code, SolnoRel.mButtonState);
		touch(pad, MotionEvent.ACTION_UP, x, y);
		assertEquals(0, SolnoRel.mButtonState);
	}

	@Test
	public void tennisPadPressesTheButtonOrSectorUnderTheTouch() {
		YRTTennisImageView pad = (YRTTennisImageView) main.findViewById(R.id.tennis_view);
		Rect a = pad.mButtonList[10].rcButton;
		pressAndLift(pad, a.centerX(), a.centerY(), 1024);
		// the circle's UP sector ends at 22.5 degrees, where RIGHT UP begins
		pressAndLift(pad, pad.mXOffset + 34, pad.mYOffset - 94, 4096);
		// Points are offsets from the circle's centre, with screen y downward. The press above, at
		// (34, -94), is about 19.9 degrees clockwise from up and falls in UP (4096). This one, at
		// (42, -91), is about 24.8 degrees, in RIGHT UP, whose 36864 is 32768 and 4096 together.
		pressAndLift(pad, pad.mXOffset + 42, pad.mYOffset - 91, 36864);
	}

	@Test
	public void rgpPadPressesTheButtonOrSectorUnderTheTouch() {
		YRTRGPImageView pad = (YRTRGPImageView) main.findViewById(R.id.rgp_view);
		Rect one = pad.mButtonList[YRTRGPImageView.CONTROLLER_BUTTON1].rcButton;
		// CONTROLLER_BUTTON1 sets bit 2.
		pressAndLift(pad, one.centerX(), one.centerY(), 2);
		// straight up on the screen is the pad's DOWN
		pressAndLift(pad, pad.mXOffset, pad.mYOffset - 50, 16384);
	}

	@Test
	public void tennisSecondFingerLiftedFromTheCircleShowsItsArrowUp() {
		YRTTennisImageView pad = (YRTTennisImageView) main.findViewById(R.id.tennis_view);
		Rect a = pad.mButtonList[10].rcButton;
		touch(pad, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		// The first finger stays on A while the second lands 50 units straight up from the
		// circle's centre, which shows the UP arrow as pressed.
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, a.centerX(), a.centerY(), pad.mXOffset, pad.mYOffset - 50));
		assertEquals(1, pad.mButtonList[YRTTennisImageView.ARROW_UP].mButtonState);
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, a.centerX(), a.centerY(), pad.mXOffset, pad.mYOffset - 50));
		// Lifting only the second finger clears the arrow's shown state and its bits, while the
		// first finger keeps A's 1024.
		assertEquals(0, pad.mButtonList[YRTTennisImageView.ARROW_UP].mButtonState);
		assertEquals(1024, SolnoRel.mButtonState);
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp")
	public void rgpSecondFingerLiftedFromAnArrowReleasesWhatItPressed() {
		YRTRGPImageView pad = (YRTRGPImageView) main.findViewById(R.id.rgp_view);
		Rect one = pad.mButtonList[YRTRGPImageView.CONTROLLER_BUTTON1].rcButton;
		Rect down = pad.mButtonList[YRTRGPImageView.CONTROLLER_DOWN].rcButton;
		touch(pad, MotionEvent.ACTION_DOWN, one.centerX(), one.centerY());
		// each sector of the circle in turn, then DOWN's rectangle where this narrow screen puts it outside the circle
		int[][] arrows = {{0, -50}, {35, -35}, {50, 0}, {35, 35}, {0, 50}, {-35, 35}, {-50, 0}, {-35, -35},
				{down.left + 1 - pad.mXOffset, down.top + 1 - pad.mYOffset}};
		// Each point is an offset from the circle's centre. The first eight lie 50 or about 49.5
		// units out at 45-degree steps, and the last is one unit inside DOWN's top-left corner.
		for (int[] arrow : arrows) {
			int x = pad.mXOffset + arrow[0];
			int y = pad.mYOffset + arrow[1];
			pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, one.centerX(), one.centerY(), x, y));
			// The second finger must add some bit to BUTTON1's 2.
			assertNotEquals(2, SolnoRel.mButtonState);
			pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, one.centerX(), one.centerY(), x, y));
			// After the lift only BUTTON1's bit is left, and each arrow from CONTROLLER_UP to
			// CONTROLLER_RIGHT_UP shows released, whichever one the point pressed.
			assertEquals(2, SolnoRel.mButtonState);
			for (int i = YRTRGPImageView.CONTROLLER_UP; i <= YRTRGPImageView.CONTROLLER_RIGHT_UP; i++) {
				assertEquals(0, pad.mButtonList[i].mButtonState);
			}
		}
	}

	@Test
	public void padsMadeInCodeDrawTheirButtons() {
		// These views are built from a Context alone, with no layout inflation, and drawn on a
		// bitmap of the pads' 480 by 800 layout units; the test passes if neither draw throws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		new YRTTennisImageView(main).draw(canvas);
		new YRTRGPImageView(main).draw(canvas);
	}
}
