package org.solnorel;

import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

/**
 * The launcher: a TabActivity holding the welcome tab, the two pad views and the video tab. Its
 * static members are shared with the tabs and the pad views.
 */
public class SolnoRel extends TabActivity {
	private static final int MENU_SETTINGS = 1;
	// Seconds of Bluetooth discoverable mode asked for by message 7
	private static final int DISCOVERABLE_DURATION = 120;

	public static SharedPreferences myPreferences;
	// Screen size over the 480 by 800 layout units of the pad views
	public static float mWidthRatio = 1;
	public static float mHeightRatio = 1;
	public static Vibrator mVibrator;
	public static boolean mEnableVibration = false;
	public static Handler mThisHandle;
	// Read and counted down by WelcomeTab while discoverable mode lasts
	public static boolean bEnableScanTimingBegins = false;
	public static int nTimingCount = 0;
	public static String mLocalIpAddress;
	private static WifiManager mWifiManager;
	// Bits of the buttons held down
	static int mButtonState = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// The pad views read the ratios when they are inflated, so they are set before the layout.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidthRatio = dm.widthPixels / 480f;
		mHeightRatio = dm.heightPixels / 800f;

		mThisHandle = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 7)
				{
					Intent discoverable = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					discoverable.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_DURATION);
					startActivity(discoverable);
					nTimingCount = DISCOVERABLE_DURATION;
					bEnableScanTimingBegins = true;
				}
			}
		};

		setContentView(R.layout.main);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("welcome").setIndicator("欢迎")
				.setContent(new Intent(this, WelcomeTab.class)));
		tabHost.addTab(tabHost.newTabSpec("tennis").setIndicator("网球").setContent(R.id.tennis_view));
		tabHost.addTab(tabHost.newTabSpec("rgp").setIndicator("手柄").setContent(R.id.rgp_view));
		tabHost.addTab(tabHost.newTabSpec("video").setIndicator("视频")
				.setContent(new Intent(this, VideoTab.class)));
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on every resume so a changed setting applies on return from the settings screen.
		mEnableVibration = myPreferences.getBoolean("SETTINGS_VIBRATION", true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "设置");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == MENU_SETTINGS)
		{
			startActivity(new Intent(this, Settings.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static Bitmap resizeImage(Bitmap bitmap, int w, int h)
	{
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * The direction of (x, y), y pointing up, in degrees clockwise from straight up, in [0, 360).
	 */
	public static double ComputeAngle(int x, int y)
	{
		double angle = Math.toDegrees(Math.atan2(x, y));
		return angle < 0 ? angle + 360 : angle;
	}

	/**
	 * A press sets the bits of code and a release clears them, so SetButton(-1, false) releases
	 * every button.
	 */
	public static void SetButton(int code, boolean pressed)
	{
		if (pressed)
		{
			mButtonState |= code;
		}
		else
		{
			mButtonState &= ~code;
		}
	}

	public static boolean checkWifiConnection()
	{
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * This device's WiFi IPv4 address as dotted text, or null while WiFi has no address.
	 */
	public static String GetHostIp()
	{
		// WifiInfo keeps the first octet in the lowest byte.
		int ip = mWifiManager.getConnectionInfo().getIpAddress();
		if (ip == 0)
		{
			return null;
		}
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
	}

	/**
	 * Refreshes mLocalIpAddress, the address last given, from the WiFi connection.
	 */
	public static String GetHostIp(String lastAddress)
	{
		mLocalIpAddress = GetHostIp();
		return mLocalIpAddress;
	}

	/**
	 * The dotted text of an address kept as a*2^24 + b*2^16 + c*2^8 + d.
	 */
	public static String long2ip(long ip)
	{
		return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
	}
}
