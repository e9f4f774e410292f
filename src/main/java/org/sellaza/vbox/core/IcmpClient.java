package org.sellaza.vbox.core;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Checks that a host answers before an SSH connection is tried.
 */
public final class IcmpClient {
	private static final int TIME_OUT = 5000;

	/**
	 * The round trip in milliseconds, or -1 when the host doesn't answer or can't be resolved.
	 */
	public static int ping(String address) {
		try {
			long start = System.currentTimeMillis();
			if (InetAddress.getByName(address).isReachable(TIME_OUT)) {
				return (int) (System.currentTimeMillis() - start);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
