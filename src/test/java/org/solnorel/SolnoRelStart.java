package org.solnorel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android's launcher does, opens each tab and saves a
 * picture of each screen under target/screens. It asserts nothing: run it with
 * mvn -q test -Dtest=SolnoRelStart
 * With -Dsolnorel.host=ADDRESS it stores ADDRESS as the last host, presses the welcome tab's
 * NoticeHostConnect button and, once that host has connected, presses and lifts A on the first
 * pad and 1 on the second.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class SolnoRelStart {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("org.solnorel", SolnoRel.class.getName());
		ActivityController<SolnoRel> controller = Robolectric.buildActivity(SolnoRel.class, launch).setup();
		SolnoRel main = controller.get();
		TabHost tabHost = main.getTabHost();
		WelcomeTab welcome = null;
		for (String tag : new String[] {"welcome", "tennis", "rgp", "video"}) {
			tabHost.setCurrentTabByTag(tag);
			// Robolectric's TabHost only records the tabs: show the current pad view as Android's does
			main.findViewById(R.id.tennis_view).setVisibility(tag.equals("tennis") ? View.VISIBLE : View.GONE);
			main.findViewById(R.id.rgp_view).setVisibility(tag.equals("rgp") ? View.VISIBLE : View.GONE);
			Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
			Activity shown = content == null ? main
					: Robolectric.buildActivity((Class<? extends Activity>) Class.forName(content.getComponent().getClassName()), content).setup().get();
			if (shown instanceof WelcomeTab) {
				welcome = (WelcomeTab) shown;
			}
			save(shown.getWindow().getDecorView(), tag);
		}

		String host = System.getProperty("solnorel.host");
		if (host != null && !host.isEmpty()) {
			long lastedIp = SolnoRel.ip2long(InetAddress.getByName(host).getAddress());
			SolnoRel.myPreferences.edit().putLong("LASTED_CONNECT_DEVICE", lastedIp).commit();
			welcome.findViewById(R.id.NoticeHostConnect).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 50 && SolnoRel.mLink == null; i++) {
				Thread.sleep(100);
			}
			System.out.println(SolnoRel.mLink == null ? "no host connected from " + host : "host connected");
			press((YRTTennisImageView) main.findViewById(R.id.tennis_view), ((YRTTennisImageView) main.findViewById(R.id.tennis_view)).mButtonList[10].rcButton);
			press((YRTRGPImageView) main.findViewById(R.id.rgp_view), ((YRTRGPImageView) main.findViewById(R.id.rgp_view)).mButtonList[YRTRGPImageView.CONTROLLER_BUTTON1].rcButton);
			Thread.sleep(500);
		}
		controller.pause().stop().destroy();
	}

	private static void press(View pad, Rect button) {
		PadTest.touch(pad, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
		PadTest.touch(pad, MotionEvent.ACTION_UP, button.centerX(), button.centerY());
	}

	private static void save(View view, String name) throws Exception {
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(picture));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
