package org.sellaza.vbox.core;

import android.os.Bundle;
import android.util.Patterns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.sellaza.vbox.HoneycombCompat;

/**
 * A VirtualBox host reached over SSH, as kept in the database. Creating one starts a HostResolver,
 * which fills ip in the background.
 */
public class Host {
	public long id;
	public String hostname;
	public String address;
	public int port;
	public String username;
	public String password;
	public InetAddress ip;
	public List<VirtualMachine> guests;
	public final ServerLogs server_logs;

	/**
	 * The host's own logs: the SSH session, VBoxSVC.log and the metrics.
	 */
	public static class ServerLogs {
		public final LogInfo ssh;
		public final LogInfo svc;
		public final LogInfo metrics;

		ServerLogs(String prefix) {
			ssh = new LogInfo("SSH", prefix + ".ssh.log");
			svc = new LogInfo("VBoxSVC.log", prefix + ".svc.log");
			metrics = new LogInfo("Metrics", prefix + ".metrics.log");
		}
	}

	public Host(long id, String hostname, String address, int port, String username, String password) {
		this.id = id;
		this.hostname = hostname;
		this.address = address;
		this.port = port;
		this.username = username;
		this.password = password;
		server_logs = new ServerLogs(address + "-" + port);
		HoneycombCompat.execute(new HostResolver(this));
	}

	public String getIpAddress() {
		return ip != null ? ip.getHostAddress() : address;
	}

	public boolean isAddressValidIp() {
		return address != null && Patterns.IP_ADDRESS.matcher(address).matches();
	}

	public Bundle save(Bundle bundle) {
		bundle.putLong("host_id", id);
		bundle.putString("host_hostname", hostname);
		bundle.putString("host_address", address);
		bundle.putInt("host_port", port);
		bundle.putString("host_username", username);
		bundle.putString("host_password", password);
		return bundle;
	}

	/**
	 * Returns null when the bundle holds no host.
	 */
	public static Host load(Bundle bundle) {
		if (bundle == null || !bundle.containsKey("host_address")) {
			return null;
		}
		return new Host(bundle.getLong("host_id"), bundle.getString("host_hostname"), bundle.getString("host_address"),
				bundle.getInt("host_port"), bundle.getString("host_username"), bundle.getString("host_password"));
	}

	/**
	 * The logs to show, each in LogInfo's string form: the SSH log, VBoxSVC.log, the metrics while
	 * they are logged, and each guest's VBox.log.
	 */
	public ArrayList<String> getLogList() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(server_logs.ssh.toString());
		list.add(server_logs.svc.toString());
		if (server_logs.metrics.logger != null) {
			list.add(server_logs.metrics.toString());
		}
		if (guests != null) {
			for (VirtualMachine vm : guests) {
				if (vm.log != null) {
					list.add(vm.log.toString());
				}
			}
		}
		return list;
	}
}
