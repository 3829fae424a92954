package org.solnorel;

import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The launcher: a TabActivity holding the welcome tab, the two pad views and the video tab. Its
 * static members are shared with the tabs and the pad views.
 */
public class SolnoRel extends TabActivity {
	private static final int MENU_SETTINGS = 1;
	/**
	 * The port that PC hosts connect to over WiFi. A host's connect notice listener waits on the
	 * same number, over UDP.
	 */
	public static final int HOST_PORT = 12580;
	// The serial port profile that hosts connect to over Bluetooth
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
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
	// The stream to the host that connected last, or null
	static OutputStream mLink;
	// Writes the button states to the link in their order, off the main thread
	private static final ExecutorService mSender = Executors.newSingleThreadExecutor();
	ServerSocket mWifiServer;
	BluetoothServerSocket mBluetoothServer;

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
				else if (msg.what == 10)
				{
					final long lastedIp = myPreferences.getLong("LASTED_CONNECT_DEVICE", 0L);
					if (lastedIp != 0)
					{
						new Thread()
						{
							@Override
							public void run()
							{
								sendConnectNotice(long2ip(lastedIp));
							}
						}.start();
					}
				}
			}
		};
		waitForHosts();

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
	protected void onDestroy()
	{
		closeQuietly(mWifiServer);
		closeQuietly(mBluetoothServer);
		setLink(null);
		super.onDestroy();
	}

	/**
	 * Listens for PC hosts on WiFi and on Bluetooth; each accepts on a thread of its own until
	 * onDestroy closes its server socket.
	 */
	private void waitForHosts()
	{
		try
		{
			mWifiServer = new ServerSocket(HOST_PORT);
			final ServerSocket server = mWifiServer;
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						while (true)
						{
							Socket host = server.accept();
							byte[] ip = host.getInetAddress().getAddress();
							if (ip.length == 4)
							{
								myPreferences.edit().putLong("LASTED_CONNECT_DEVICE", ip2long(ip)).commit();
							}
							setLink(host.getOutputStream());
						}
					}
					catch (IOException e)
					{
						Log.d("SolnoRel", "WiFi server closed: " + e);
					}
				}
			}.start();
		}
		catch (IOException e)
		{
			Log.w("SolnoRel", "no WiFi server on port " + HOST_PORT + ": " + e);
		}
		try
		{
			mBluetoothServer = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("SolnoRel", SERIAL_PORT_UUID);
			final BluetoothServerSocket server = mBluetoothServer;
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						while (true)
						{
							setLink(server.accept().getOutputStream());
						}
					}
					catch (IOException e)
					{
						Log.d("SolnoRel", "Bluetooth server closed: " + e);
					}
				}
			}.start();
		}
		catch (IOException e)
		{
			Log.w("SolnoRel", "no Bluetooth server: " + e);
		}
	}

	// Sends the connect notice, upon which the host at address connects to HOST_PORT.
	private static void sendConnectNotice(String address)
	{
		try (DatagramSocket socket = new DatagramSocket())
		{
			byte[] notice = "CONNECT".getBytes("US-ASCII");
			socket.send(new DatagramPacket(notice, notice.length, InetAddress.getByName(address), HOST_PORT));
		}
		catch (IOException e)
		{
			Log.w("SolnoRel", "connect notice to " + address + " failed: " + e);
		}
	}

	// A newer host replaces the link; null drops it.
	private static void setLink(OutputStream link)
	{
		OutputStream old;
		synchronized (SolnoRel.class)
		{
			old = mLink;
			mLink = link;
		}
		closeQuietly(old);
	}

	private static void closeQuietly(Closeable closeable)
	{
		try
		{
			if (closeable != null)
			{
				closeable.close();
			}
		}
		catch (IOException e)
		{
			Log.d("SolnoRel", "close: " + e);
		}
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
	 * every button. The new state goes to the host's link, where there is one.
	 */
	public static synchronized void SetButton(int code, boolean pressed)
	{
		if (pressed)
		{
			mButtonState |= code;
		}
		else
		{
			mButtonState &= ~code;
		}
		final OutputStream link = mLink;
		if (link != null)
		{
			// One line of text a change: the whole state of the buttons in decimal
			final byte[] message = (mButtonState + "\n").getBytes();
			mSender.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						link.write(message);
						link.flush();
					}
					catch (IOException e)
					{
						// A write that fails drops the link, unless a newer host replaced it.
						synchronized (SolnoRel.class)
						{
							if (mLink == link)
							{
								mLink = null;
							}
						}
						closeQuietly(link);
					}
				}
			});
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
	 * An IPv4 address kept as a*2^24 + b*2^16 + c*2^8 + d, the form that long2ip reads.
	 */
	static long ip2long(byte[] ip)
	{
		return ((ip[0] & 0xffL) << 24) | ((ip[1] & 0xff) << 16) | ((ip[2] & 0xff) << 8) | (ip[3] & 0xff);
	}

	/**
	 * The dotted text of an address kept as a*2^24 + b*2^16 + c*2^8 + d.
	 */
	public static String long2ip(long ip)
	{
		return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
	}
}
