/*
 * Stand-in for the PC host program, which can't be had here: not that program, only what the
 * phone app needs of it. Given the phone's address and port, it connects to the app and prints
 * each button state that arrives, as it comes (one line of decimal text a change). It also waits
 * for the app's connect notice (a UDP datagram "CONNECT" on the same port number) and then
 * connects to the notice's sender.
 *
 *   java stubs/HostStandIn.java <phone address> [port, 12580 by default]
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class HostStandIn {
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/HostStandIn.java <phone address> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 12580;
		DatagramSocket notices = new DatagramSocket(port);
		System.out.println("waiting for connect notices on UDP port " + port);
		new Thread(() -> connect(args[0], port)).start();
		byte[] buffer = new byte[64];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			notices.receive(packet);
			String notice = new String(packet.getData(), 0, packet.getLength(), "US-ASCII");
			InetAddress sender = packet.getAddress();
			System.out.println("notice \"" + notice + "\" from " + sender.getHostAddress());
			if (notice.equals("CONNECT")) {
				new Thread(() -> connect(sender.getHostAddress(), port)).start();
			}
		}
	}

	// Connects to the phone and prints the button states until the phone closes the link.
	private static void connect(String phone, int port) {
		try (Socket link = new Socket(phone, port)) {
			System.out.println("connected to " + phone + ":" + port);
			BufferedReader states = new BufferedReader(new InputStreamReader(link.getInputStream(), "US-ASCII"));
			String state;
			while ((state = states.readLine()) != null) {
				System.out.println("buttons: " + state);
			}
			System.out.println("link to " + phone + " closed");
		} catch (IOException e) {
			System.out.println("no link to " + phone + ":" + port + " (" + e.getMessage() + ")");
		}
	}
}
