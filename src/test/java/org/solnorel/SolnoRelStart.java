package org.solnorel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android's launcher does, opens each tab and saves a
 * picture of each screen under target/screens. It asserts nothing: run it with
 * mvn -q test -Dtest=SolnoRelStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class SolnoRelStart {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("org.solnorel", SolnoRel.class.getName());
		SolnoRel main = Robolectric.buildActivity(SolnoRel.class, launch).setup().get();
		TabHost tabHost = main.getTabHost();
		for (String tag : new String[] {"welcome", "tennis", "rgp", "video"}) {
			tabHost.setCurrentTabByTag(tag);
			// Robolectric's TabHost only records the tabs: show the current pad view as Android's does
			main.findViewById(R.id.tennis_view).setVisibility(tag.equals("tennis") ? View.VISIBLE : View.GONE);
			main.findViewById(R.id.rgp_view).setVisibility(tag.equals("rgp") ? View.VISIBLE : View.GONE);
			Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
			Activity shown = content == null ? main
					: Robolectric.buildActivity((Class<? extends Activity>) Class.forName(content.getComponent().getClassName()), content).setup().get();
			save(shown.getWindow().getDecorView(), tag);
		}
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
