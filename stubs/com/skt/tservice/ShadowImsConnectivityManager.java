/*
 * Stand-in for the phone's IMS network, a device these machines lack: a Robolectric shadow of
 * ConnectivityManager where starting the "enableIMS" feature brings up a connected network of
 * type 11 (TYPE_MOBILE_IMS), and a route requested to a host is kept. Compiled for tests only.
 */
package com.skt.tservice;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

@Implements(ConnectivityManager.class)
public class ShadowImsConnectivityManager extends ShadowConnectivityManager {

	private static final int TYPE_MOBILE_IMS = 11;
	private InetAddress route;

	@Implementation
	protected int startUsingNetworkFeature(int networkType, String feature) {
		if (networkType != ConnectivityManager.TYPE_MOBILE || !"enableIMS".equals(feature)) {
			return -1;
		}
		setNetworkInfo(TYPE_MOBILE_IMS, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				TYPE_MOBILE_IMS, 0, true, NetworkInfo.State.CONNECTED));
		return 0;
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
