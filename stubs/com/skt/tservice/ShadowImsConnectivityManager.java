/*
 * Stand-in for the phone's IMS network, a device these machines lack: a Robolectric shadow of
 * ConnectivityManager where starting the "enableIMS" feature brings up a network of type 11
 * (TYPE_MOBILE_IMS), connected a moment later as on a phone, and a route requested to a host is
 * kept. Compiled for tests only.
 */
package com.skt.tservice;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

@Implements(ConnectivityManager.class)
public class ShadowImsConnectivityManager extends ShadowConnectivityManager {

	private static final int TYPE_MOBILE_IMS = 11;
	private static final int CONNECT_DELAY_MS = 300;
	private InetAddress route;

	@Implementation
	protected int startUsingNetworkFeature(int networkType, String feature) {
		if (networkType != ConnectivityManager.TYPE_MOBILE || !"enableIMS".equals(feature)) {
			return -1;
		}
		NetworkInfo current = getNetworkInfo(TYPE_MOBILE_IMS);
		if (current != null) {
			return current.isConnected() ? 0 : 1;
		}
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				TYPE_MOBILE_IMS, 0, true, NetworkInfo.State.CONNECTING);
		setNetworkInfo(TYPE_MOBILE_IMS, info);
		new Thread(() -> {
			try {
				Thread.sleep(CONNECT_DELAY_MS);
			} catch (InterruptedException e) {
				return;
			}
			ShadowNetworkInfo shadow = Shadow.extract(info);
			shadow.setDetailedState(NetworkInfo.DetailedState.CONNECTED);
			shadow.setConnectionStatus(NetworkInfo.State.CONNECTED);
		}).start();
		return 1;
	}

	/** The host address is an int with the address's first byte lowest, as Android takes it. */
	@Implementation
	protected boolean requestRouteToHost(int networkType, int hostAddress) throws Exception {
		NetworkInfo info = getNetworkInfo(networkType);
		if (info == null || !info.isConnected()) {
			return false;
		}
		route = InetAddress.getByAddress(new byte[] {(byte) hostAddress, (byte) (hostAddress >> 8),
				(byte) (hostAddress >> 16), (byte) (hostAddress >> 24)});
		return true;
	}

	public InetAddress getRoute() {
		return route;
	}
}
