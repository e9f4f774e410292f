/*
 * Looks up the IP address for a Host's address string on an AsyncTask worker thread and stores it
 * in that host's ip field, which is set to null when the name cannot be resolved.
 */
package org.sellaza.vbox.core;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class HostResolver extends AsyncTask {
    final Host host;

    HostResolver(final Host host) {
        this.host = host;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return resolveAddress();
    }

    private Void resolveAddress() {
        try {
            host.ip = InetAddress.getByName(host.address);
        } catch (final UnknownHostException e) {
            host.ip = null;
            e.printStackTrace();
        }
        return null;
    }
}
