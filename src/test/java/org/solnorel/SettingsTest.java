/*
 * Checks that a check box changed on the Settings screen reaches the code that reads it, opening
 * the screen from SolnoRel's options menu as a user would. Settings are read again on resume, so
 * each test pauses and resumes the affected activity after changing one.
 */
package org.solnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ActivityController<SolnoRel> controller;
	private SolnoRel main;

	@Before
	public void startMain() {
		controller = Robolectric.buildActivity(SolnoRel.class).setup();
		main = controller.get();
	}

	@After
	public void destroyMain() {
		controller.destroy();
	}

	/** Opens the settings screen from the options menu and sets the check box of key. */
	private void set(String key, boolean checked) {
		// Item 1 is the settings entry that SolnoRel adds to its options menu; the click only
		// records the started intent, so the screen is then built from that intent.
		assertTrue(shadowOf(main).clickMenuItem(1));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
		// Checking the box writes its key to the default SharedPreferences, which
		// SolnoRel.myPreferences reads.
		Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
		((CheckBoxPreference) settings.findPreference(key)).setChecked(checked);
	}

	@Test
	public void rotateScreenSettingChoosesTheTabsOrientation() {
		ActivityController<VideoTab> tab = Robolectric.buildActivity(VideoTab.class).setup();
		// With the key unset, the tab asks for portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tab.get().getRequestedOrientation());
		set("SETTINGS_ROTATE_SCREEN", false);
		tab.pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, tab.get().getRequestedOrientation());
	}

	@Test
	public void vibrationSettingDecidesWhetherAPadPressVibrates() {
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		YRTTennisImageView pad = (YRTTennisImageView) main.findViewById(R.id.tennis_view);
		Rect a = pad.mButtonList[10].rcButton;
		PadTest.pressAndLift(pad, a.centerX(), a.centerY(), 1024);
		// Vibration is on while the key is unset, so the first press vibrates.
		assertTrue(shadowOf(vibrator).isVibrating());

		set("SETTINGS_VIBRATION", false);
		controller.pause().resume();
		// The resume above made onResume read SETTINGS_VIBRATION as false. Cancelling clears the
		// vibration left from the first press, so the check below sees only the second press.
		vibrator.cancel();
		PadTest.pressAndLift(pad, a.centerX(), a.centerY(), 1024);
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
