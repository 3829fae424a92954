/*
 * Checks that each of the video tab's two buttons follows the finger over it, even when the event
 * for a second finger goes to the button under the first. SolnoRel is started first so that the
 * static members the tab reads are in place. It is destroyed after each test to close its servers.
 */
package org.solnorel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
	private ActivityController<SolnoRel> main;
	private VideoTab tab;

	@Before
	public void startTab() {
		main = Robolectric.buildActivity(SolnoRel.class).setup();
		tab = Robolectric.buildActivity(VideoTab.class).setup().get();
	}

	@After
	public void destroyMain() {
		main.destroy();
	}

	@Test
	public void eachFingerPressesTheButtonUnderIt() {
		int y = tab.mOne.getHeight() / 2;
		// The second finger's x is mTwo's centre measured from mTwo's left edge, given in the
		// event sent to mOne.
		int overTwo = tab.mTwo.getLeft() + tab.mTwo.getWidth() / 2;
		PadTest.touch(tab.mOne, MotionEvent.ACTION_DOWN, 10, y);
		assertTrue(tab.mOne.isPressed());
		tab.mOne.dispatchTouchEvent(PadTest.twoFingers(MotionEvent.ACTION_POINTER_DOWN, 10, y, overTwo, y));
		assertTrue(tab.mTwo.isPressed());
		tab.mOne.dispatchTouchEvent(PadTest.twoFingers(MotionEvent.ACTION_POINTER_UP, 10, y, overTwo, y));
		// Lifting the second finger releases only mTwo, and mOne stays pressed under the first.
		assertFalse(tab.mTwo.isPressed());
		assertTrue(tab.mOne.isPressed());
		PadTest.touch(tab.mOne, MotionEvent.ACTION_UP, 10, y);
		assertFalse(tab.mOne.isPressed());
	}

	@Test
	public void aFingerLeftOfTheSecondButtonPressesTheFirst() {
		int y = tab.mTwo.getHeight() / 2;
		PadTest.touch(tab.mTwo, MotionEvent.ACTION_DOWN, 10, y);
		// A negative x lies left of mTwo's own edge; going half of mOne's width to the left lands
		// on mOne.
		tab.mTwo.dispatchTouchEvent(PadTest.twoFingers(MotionEvent.ACTION_POINTER_DOWN, 10, y, -tab.mOne.getWidth() / 2, y));
		assertTrue(tab.mOne.isPressed());
		assertTrue(tab.mTwo.isPressed());
	}
}
