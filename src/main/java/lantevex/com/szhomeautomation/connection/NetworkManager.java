/*
 * Answers connectivity questions through Android's ConnectivityManager and finds the device's
 * local IPv4 address. getNetworkState reports one of the TYPE constants, while the two boolean
 * checks look at the active network and at Wi-Fi only. The address lookup walks every network
 * interface and filters the addresses with a regular expression.
 */
package lantevex.com.szhomeautomation.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class NetworkManager {
	public static final int TYPE_NONE = -1;
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;

	public static int getNetworkState(Context context) {
		return getNetwork(context);
	}

	/**
	 * Returns true only when the active network is in the CONNECTED state; a null service or no
	 * active network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		final ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			final NetworkInfo mNetworkInfo = conn.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				final NetworkInfo.State State = mNetworkInfo.getState();
				if (State == NetworkInfo.State.CONNECTED) {
					System.out.println("20160120_state = " + State.name());
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isWifiConnected(Context context) {
		final ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			final NetworkInfo mNetworkInfo = conn
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mNetworkInfo != null) {
				final NetworkInfo.State State = mNetworkInfo.getState();
				if (State == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Mobile is checked before Wi-Fi, so when both report CONNECTED the result is TYPE_MOBILE; a
	 * null service or neither being connected gives TYPE_NONE.
	 */
	private static int getNetwork(Context context) {
		final ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			final NetworkInfo mNetwork = conn
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mNetwork != null) {
				final NetworkInfo.State netState = mNetwork.getState();
				if (netState == NetworkInfo.State.CONNECTED) {
					System.out.println("20160120_netState = "
							+ netState.name());
					return TYPE_MOBILE;
				}
			}

			final NetworkInfo mWifi = conn
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi != null) {
				final NetworkInfo.State wifiState = mWifi.getState();
				if (wifiState == NetworkInfo.State.CONNECTED) {
					System.out.println("20160120_wifiState = "
							+ wifiState.name());
					return TYPE_WIFI;
				}
			}
		}
		return TYPE_NONE;
	}

	/**
	 * Keeps overwriting ipAddress, so the result is the last non-loopback IPv4 address in
	 * enumeration order, not the first. An empty string means none was found or the interface
	 * listing threw SocketException.
	 */
	public static String getLocalIPAddress() {
		String ipAddress = "";
		try {
			Enumeration<NetworkInterface> netfaces = NetworkInterface
					.getNetworkInterfaces();
			while (netfaces.hasMoreElements()) {
				NetworkInterface nif = netfaces.nextElement();// 获得每一个网络接口信息
				Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();// 得到每一个网络接口绑定的所有ip
				while (inetAddresses.hasMoreElements()) {
					InetAddress ip = inetAddresses.nextElement();
					if (!ip.isLoopbackAddress() && isIPv4Address(ip.getHostAddress())) {
						ipAddress = ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ipAddress;
	}

	private static final Pattern IPV4_PATTERN = Pattern.compile(
			"^(" + "([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}" +
					"([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])" +
					"$");

	public static boolean isIPv4Address(String input) {
		return IPV4_PATTERN.matcher(input).matches();
	}
}
