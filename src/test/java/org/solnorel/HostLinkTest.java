/*
 * Runs SolnoRel in Robolectric and plays the PC host against its real listeners. A loopback TCP
 * socket and a shadow Bluetooth device each become the link, and a pad touch must reach them as
 * one decimal line of the button bits. The welcome tab must show the stored host, and its notice
 * must go to that host. Each test builds a fresh SolnoRel and destroys it afterwards, because
 * onDestroy closes the servers and the next onCreate has to bind HOST_PORT again.
 */
package org.solnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HostLinkTest {
	private ActivityController<SolnoRel> controller;
	private YRTTennisImageView pad;
	private Rect a;

	@Before
	public void startMain() {
		// mButtonState is static, so bits still held from another test would add to the 1024
		// expected here; -1 has every bit set, so this clears them all.
		SolnoRel.SetButton(-1, false);
		controller = Robolectric.buildActivity(SolnoRel.class).setup();
		pad = (YRTTennisImageView) controller.get().findViewById(R.id.tennis_view);
		// Index 10 of the tennis pad is A, whose press sets bit 1024.
		a = pad.mButtonList[10].rcButton;
	}

	@After
	public void destroyMain() {
		controller.destroy();
	}

	/**
	 * Accepting runs on SolnoRel's own server threads, so the link appears some time after the
	 * host connects; this polls every 10 ms for up to about 5 s before failing.
	 */
	private static void awaitLink() throws InterruptedException {
		for (int i = 0; i < 500 && SolnoRel.mLink == null; i++) {
			Thread.sleep(10);
		}
		assertNotNull(SolnoRel.mLink);
	}

	@Test
	public void wifiHostReceivesEachStateAndIsShownAsTheLastHost() throws Exception {
		try (Socket host = new Socket("127.0.0.1", SolnoRel.HOST_PORT)) {
			host.setSoTimeout(5000);
			BufferedReader states = new BufferedReader(new InputStreamReader(host.getInputStream()));
			// Without this wait the press could find mLink still null and send nothing.
			awaitLink();
			PadTest.touch(pad, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
			// SolnoRel's single sender thread writes the whole state in decimal plus a newline for
			// each change, so pressing A gives 1024 and lifting it gives 0, in that order.
			assertEquals("1024", states.readLine());
			PadTest.touch(pad, MotionEvent.ACTION_UP, a.centerX(), a.centerY());
			assertEquals("0", states.readLine());
		}
		// The accept thread stored the host's IPv4 address in ip2long's form, and long2ip turns it
		// back into 127.0.0.1.
		assertEquals("127.0.0.1", SolnoRel.long2ip(SolnoRel.myPreferences.getLong("LASTED_CONNECT_DEVICE", 0L)));

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf((WifiManager) controller.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ActivityController<WelcomeTab> tab = Robolectric.buildActivity(WelcomeTab.class).setup();
		// The broadcast makes the resumed tab refresh its texts, and idling the main looper
		// delivers it before the button is read; pausing then stops the tab's timer.
		tab.get().sendBroadcast(new android.content.Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		tab.pause();
		Button notice = (Button) tab.get().findViewById(R.id.NoticeHostConnect);
		// With a stored host, the notice button shows that address in brackets after its label.
		assertEquals(tab.get().getString(R.string.notice_host_connect) + "(127.0.0.1)", notice.getText().toString());
	}

	@Test
	public void bluetoothHostReceivesTheState() throws Exception {
		// Robolectric's shadow of the server socket lets the test connect a device, which the
		// accept loop then takes as the link.
		ShadowBluetoothServerSocket server = Shadow.extract(controller.get().mBluetoothServer);
		BluetoothSocket host = server.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
		awaitLink();
		PadTest.touch(pad, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		InputStream sink = shadowOf(host).getOutputStreamSink();
		// The write happens on the sender thread, so the test polls until the five bytes of 1024
		// and a newline are available.
		for (int i = 0; i < 500 && sink.available() < 5; i++) {
			Thread.sleep(10);
		}
		byte[] state = new byte[5];
		assertEquals(5, sink.read(state));
		assertEquals("1024\n", new String(state, "US-ASCII"));
	}

	@Test
	public void noticeGoesToTheStoredHostAndNowhereWithoutOne() throws Exception {
		// Binding UDP HOST_PORT on loopback plays the host's notice listener; it doesn't clash
		// with SolnoRel's TCP server on the same number, and it must exist before the click
		// because the notice is sent only once.
		try (DatagramSocket listener = new DatagramSocket(SolnoRel.HOST_PORT, InetAddress.getByName("127.0.0.1"))) {
			listener.setSoTimeout(5000);
			ActivityController<WelcomeTab> tab = Robolectric.buildActivity(WelcomeTab.class).setup();
			tab.pause();
			Button notice = (Button) tab.get().findViewById(R.id.NoticeHostConnect);
			SolnoRel.myPreferences.edit().putLong("LASTED_CONNECT_DEVICE", 2130706433L).commit();
			notice.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			listener.receive(packet);
			assertEquals("CONNECT", new String(packet.getData(), 0, packet.getLength(), "US-ASCII"));

			// With no stored host, getLong yields 0, which SolnoRel's handler treats as no host;
			// the shorter timeout makes the absence of a packet pass quickly.
			SolnoRel.myPreferences.edit().remove("LASTED_CONNECT_DEVICE").commit();
			notice.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			listener.setSoTimeout(500);
			try {
				listener.receive(packet);
				throw new AssertionError("a notice was sent with no host stored");
			} catch (SocketTimeoutException expected) {
				// nothing sent
			}
		}
	}
}
