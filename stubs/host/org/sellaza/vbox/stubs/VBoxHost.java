// Stand-in for a VirtualBox host (see the README): an SSH server on 127.0.0.1.
package org.sellaza.vbox.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Stand-in for a VirtualBox host, which is not rebuilt here: an SSH server (Apache MINA SSHD) on
 * 127.0.0.1 with one user, running each command through /bin/sh -c with this folder's VBoxManage
 * first on the PATH and HOME at the given folder, where VBoxManage keeps its guests.
 */
public final class VBoxHost {
	private static final File STUBS = new File("stubs/host").getAbsoluteFile();
	private final SshServer mServer;

	/**
	 * Port 0 takes a free one; getPort() tells which.
	 */
	public VBoxHost(int port, final String user, final String password, final File home) throws IOException {
		mServer = SshServer.setUpDefaultServer();
		mServer.setHost("127.0.0.1");
		mServer.setPort(port);
		mServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		mServer.setPasswordAuthenticator((name, secret, session) -> user.equals(name) && password.equals(secret));
		mServer.setCommandFactory((channel, command) -> new ShellCommand(command, home));
		mServer.start();
	}

	public int getPort() {
		return mServer.getPort();
	}

	/**
	 * One command: its output and errors on their own streams, then its exit status.
	 */
	private static final class ShellCommand implements Command, Runnable {
		private final String mCommand;
		private final File mHome;
		private OutputStream mOut;
		private OutputStream mErr;
		private ExitCallback mExit;

		ShellCommand(String command, File home) {
			mCommand = command;
			mHome = home;
		}

		@Override
		public void setInputStream(InputStream in) {
		}

		@Override
		public void setOutputStream(OutputStream out) {
			mOut = out;
		}

		@Override
		public void setErrorStream(OutputStream err) {
			mErr = err;
		}

		@Override
		public void setExitCallback(ExitCallback callback) {
			mExit = callback;
		}

		@Override
		public void start(ChannelSession channel, Environment env) {
			new Thread(this).start();
		}

		@Override
		public void destroy(ChannelSession channel) {
		}

		@Override
		public void run() {
			int status = 255;
			try {
				ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", mCommand);
				builder.environment().put("PATH", STUBS + File.pathSeparator + System.getenv("PATH"));
				builder.environment().put("HOME", mHome.getAbsolutePath());
				builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
				Process process = builder.start();
				Thread err = new Thread(() -> copy(process.getErrorStream(), mErr));
				err.start();
				copy(process.getInputStream(), mOut);
				err.join();
				status = process.waitFor();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
			mExit.onExit(status);
		}

		private static void copy(InputStream in, OutputStream out) {
			try {
				in.transferTo(out);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
