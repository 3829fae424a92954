/*
 * Unit checks of SolnoRel's static helpers and of the tabs that onCreate builds. SetButton's bits
 * are static, so each test starts with every bit released.
 */
package org.solnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SolnoRelTest {
	@Before
	public void clearButtons() {
		SolnoRel.SetButton(-1, false);
	}

	@Test
	public void startGivesFourTabsAndTheWelcomeTabStartsWelcomeTab() {
		ActivityController<SolnoRel> controller = Robolectric.buildActivity(SolnoRel.class).setup();
		SolnoRel main = controller.get();
		TabHost tabHost = main.getTabHost();
		// The pad tabs' content is a view, so only their specs can be checked; the welcome tab's
		// content is an intent, which is started below to see it fill in its text.
		assertNotNull(shadowOf(tabHost).getSpecByTag("tennis"));
		assertNotNull(shadowOf(tabHost).getSpecByTag("rgp"));
		assertNotNull(shadowOf(tabHost).getSpecByTag("video"));
		Intent welcome = shadowOf(shadowOf(tabHost).getSpecByTag("welcome")).getContentAsIntent();
		assertEquals(WelcomeTab.class.getName(), welcome.getComponent().getClassName());
		ActivityController<WelcomeTab> tab = Robolectric.buildActivity(WelcomeTab.class, welcome).setup();
		assertNotNull(((TextView) tab.get().findViewById(R.id.BtAddr_Text)).getText());
		// Pausing stops the tab's timer before the test ends.
		tab.pause();
		controller.destroy();
	}

	@Test
	public void computeAngleIsClockwiseFromUpInZeroTo360() {
		assertEquals(0, SolnoRel.ComputeAngle(0, 1), 1e-9);
		assertEquals(45, SolnoRel.ComputeAngle(1, 1), 1e-9);
		assertEquals(90, SolnoRel.ComputeAngle(1, 0), 1e-9);
		assertEquals(180, SolnoRel.ComputeAngle(0, -1), 1e-9);
		assertEquals(270, SolnoRel.ComputeAngle(-1, 0), 1e-9);
		// atan2 gets x before y, so it measures clockwise from up; (-1, 1) gives -45, which is
		// moved into range as 315.
		assertEquals(315, SolnoRel.ComputeAngle(-1, 1), 1e-9);
	}

	@Test
	public void setButtonKeepsThePressedBits() {
		SolnoRel.SetButton(1024, true);
		SolnoRel.SetButton(36864, true);
		assertEquals(1024 | 36864, SolnoRel.mButtonState);
		// releasing a diagonal clears both of its directions
		SolnoRel.SetButton(36864, false);
		// 36864 is 32768 plus 4096, so clearing it leaves 1024. The -1 below has every bit set, so
		// its complement clears them all.
		assertEquals(1024, SolnoRel.mButtonState);
		SolnoRel.SetButton(4096, true);
		SolnoRel.SetButton(-1, false);
		assertEquals(0, SolnoRel.mButtonState);
	}

	@Test
	public void long2ipReadsTheHighByteFirst() {
		// 2130706433 is 127 times 2^24 plus 1, and 3232235796 is 192*2^24 + 168*2^16 + 1*2^8 + 20.
		assertEquals("127.0.0.1", SolnoRel.long2ip(2130706433L));
		assertEquals("192.168.1.20", SolnoRel.long2ip(3232235796L));
	}
}
