/*
 * Checks the welcome tab's texts for each state of Bluetooth and WiFi, their refresh on state
 * broadcasts, and the discoverable countdown that the tab runs on SolnoRel's static
 * bEnableScanTimingBegins and nTimingCount. Robolectric's shadows set the adapter's address and
 * state and the WiFi connection info before each tab starts, because a tab fills in its texts when
 * it starts. A SolnoRel is set up first because its handler and static members serve the tab. The
 * countdown fields are reset by hand because, being static, they outlive each test.
 */
package org.solnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTabTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private ActivityController<SolnoRel> controller;
	private SolnoRel main;
	private WifiManager wifi;

	@Before
	public void startMain() {
		SolnoRel.bEnableScanTimingBegins = false;
		SolnoRel.nTimingCount = 0;
		controller = Robolectric.buildActivity(SolnoRel.class).setup();
		main = controller.get();
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// A fixed address lets the tests compare the whole Bluetooth text.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(ADDRESS);
	}

	// Each tab's timer posts to the newest tab's handler: every tab started is paused after the test.
	private final List<ActivityController<WelcomeTab>> started = new ArrayList<>();

	@After
	public void pauseTabsAndDestroyMain() {
		for (ActivityController<WelcomeTab> tab : started) {
			tab.pause();
		}
		// SolnoRel's servers are closed for the next test
		controller.destroy();
	}

	/**
	 * Each tab goes into started so that the teardown pauses it.
	 */
	private WelcomeTab startWelcome() {
		ActivityController<WelcomeTab> tab = Robolectric.buildActivity(WelcomeTab.class).setup();
		started.add(tab);
		return tab.get();
	}

	private static String text(WelcomeTab tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/**
	 * GetHostIp reads the address from the WiFi connection info, so the test replaces that info.
	 */
	private static void setWifiAddress(WifiManager wifi, String address) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void bluetoothOnShowsItsAddressAndOffSaysSo() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		WelcomeTab tab = startWelcome();
		// With Bluetooth on, the text is the address followed by the page note.
		assertEquals("蓝牙地址：" + ADDRESS + tab.getString(R.string.welcome_page_note), text(tab, R.id.WaitingConnect_Text));

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// A fresh tab is needed because the texts are filled in when a tab starts.
		tab = startWelcome();
		assertEquals(tab.getString(R.string.bluetooth_not_enabled), text(tab, R.id.WaitingConnect_Text));
	}

	@Test
	public void wifiOffOnWithoutAddressAndWithOne() throws Exception {
		wifi.setWifiEnabled(false);
		assertEquals("WiFi没有打开，不能使用WiFi体感。", text(startWelcome(), R.id.BtAddr_Text));

		wifi.setWifiEnabled(true);
		setWifiAddress(wifi, "0.0.0.0");
		assertTrue(text(startWelcome(), R.id.BtAddr_Text).startsWith("WiFi没有连接"));

		setWifiAddress(wifi, "192.168.1.20");
		assertEquals("WiFi地址：192.168.1.20", text(startWelcome(), R.id.BtAddr_Text));
	}

	@Test
	public void stateBroadcastsRefreshTheTexts() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		wifi.setWifiEnabled(false);
		WelcomeTab tab = startWelcome();

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The tab's receivers refresh the texts only when the main looper runs, which is why the
		// looper is idled before each check.
		tab.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(tab, R.id.WaitingConnect_Text).startsWith("蓝牙地址：" + ADDRESS));

		wifi.setWifiEnabled(true);
		setWifiAddress(wifi, "192.168.1.20");
		tab.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The WiFi text begins with the address and a newline. With no stored host, the notice
		// button shows its label alone, with no bracketed address.
		assertTrue(text(tab, R.id.BtAddr_Text).startsWith("WiFi地址：192.168.1.20\n"));
		assertEquals(tab.getString(R.string.notice_host_connect), text(tab, R.id.NoticeHostConnect));
		// The refresh went through GetHostIp(String), which keeps the address in mLocalIpAddress.
		assertEquals(SolnoRel.GetHostIp(), SolnoRel.mLocalIpAddress);
	}

	@Test
	public void onlyAResumedTabListensForStateBroadcasts() {
		ActivityController<WelcomeTab> tab = Robolectric.buildActivity(WelcomeTab.class).setup();
		Intent wifiState = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		tab.pause().resume();
		// The receiver is registered on resume and unregistered on pause, so there is one and then
		// none.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(wifiState).size());
		tab.pause();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(wifiState).size());
	}

	@Test
	public void enableScanableCountsDownTheDiscoverableMode() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<WelcomeTab> controller = Robolectric.buildActivity(WelcomeTab.class).setup();
		WelcomeTab tab = controller.get();
		// the tab's own timer is stopped so that the test gives each tick
		controller.pause();
		Thread.sleep(100);
		Button scan = (Button) tab.findViewById(R.id.EnableScanable);

		// The click reaches SolnoRel's handler, which starts the discoverable request from
		// SolnoRel itself, so the intent is looked for on main. The handler also sets the
		// countdown to the same duration.
		scan.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, asked.getAction());
		int duration = asked.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
		assertEquals(duration, SolnoRel.nTimingCount);
		assertTrue(SolnoRel.bEnableScanTimingBegins);

		// The adapter is put into discoverable mode, as granting the request would, before a tick
		// is run by hand.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		tab.new WaitingConnectTimer().run();
		shadowOf(Looper.getMainLooper()).idle();
		// One tick lowers the count from duration to duration - 1, shows it, and keeps the scan
		// button disabled while counting.
		assertTrue(text(tab, R.id.WaitingConnect_Text).endsWith((duration - 1) + " " + tab.getString(R.string.waiting_connect_value)));
		assertFalse(scan.isEnabled());

		// At a count of 1, the next tick ends the countdown: the text returns to the address and
		// note, and the button is enabled again.
		SolnoRel.nTimingCount = 1;
		tab.new WaitingConnectTimer().run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("蓝牙地址：" + ADDRESS + tab.getString(R.string.welcome_page_note), text(tab, R.id.WaitingConnect_Text));
		assertTrue(scan.isEnabled());
	}
}
