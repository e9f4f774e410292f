/*
 * Runs shell commands on a remote host over SSH with password login, using JSch. connect opens one
 * Session, which execute reuses. execute opens a new exec channel for each command and reconnects
 * first if the session has dropped. Each command's stdout and stderr come back together in a
 * CommandResult and are also written to the Logger when one is set. disconnect closes both the
 * session and the Logger.
 */
package org.sellaza.vbox.core;

import android.util.Log;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SshClient {
    private static final String TAG = "SshClient";
    private static final int TIME_OUT = 30000;
    private String mHost;
    private int mPort;
    private String mUsername;
    private String mPassword;
    private Session mSession;
    private Logger mLogger;
    
    public SshClient(String host, int port, String username, String password) {
        mHost = host;
        mPort = port;
        mUsername = username;
        mPassword = password;
        mLogger = null;
    }
    
    /**
     * Does nothing while a live session exists. Otherwise it creates an empty known_hosts file
     * under Utils.getFilesDir() if none exists, so Utils.init must have run first, and then
     * connects with the stored credentials.
     */
    public void connect() throws JSchException, IOException {
        if(mSession == null || !mSession.isConnected()) {
            JSch jsch = new JSch();
            // The first connection to a host records its key; later ones must show that key.
            File knownHosts = new File(Utils.getFilesDir(), "known_hosts");
            knownHosts.createNewFile();
            jsch.setKnownHosts(knownHosts.getAbsolutePath());
            mSession = jsch.getSession(mUsername, mHost, mPort);
            mSession.setPassword(mPassword);
            // Known-hosts entries name a host on port 22 by the bare host and a host on any other
            // port as "[host]:port", e.g. port 2222 gives "[host]:2222". The keys found under that
            // name decide the setting: none gives "no", one or more gives "yes".
            String name = (mPort == 22) ? mHost : "[" + mHost + "]:" + mPort;
            mSession.setConfig("StrictHostKeyChecking", jsch.getHostKeyRepository().getHostKey(name, null).length == 0 ? "no" : "yes");
            mSession.connect();
            
            log("[Connected to '" + mHost + ":" + mPort + "']");
        }
    }
    
    public boolean isConnected() {
        return (mSession != null && mSession.isConnected());
    }
    
    /**
     * Connects if needed, runs one command and returns once stdout is fully read; the session
     * stays open for the next call.
     */
    public CommandResult execute(String command) throws JSchException, IOException {
        if(!isConnected()) {
            connect();
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ChannelExec channel = (ChannelExec)mSession.openChannel("exec");
        Log.i(TAG, command);
        channel.setCommand(command);
        channel.setInputStream(null);
        // stderr collects in memory and is decoded only after stdout has been read to its end.
        channel.setErrStream(baos);
        InputStream in = channel.getInputStream();
        try {
            channel.connect();
            CommandResult result = new CommandResult();
            result.output = readAllInputStream(in);
            result.error = baos.toString("UTF-8").trim();
            log(command, result);
            return result;
        } finally {
            // The channel is closed even if reading fails, but the session is left connected.
            channel.disconnect();
        }
    }

    private String readAllInputStream(InputStream stream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "utf-8"), 16384);
        StringBuilder result = new StringBuilder();
        String str = "";
        while((str = in.readLine()) != null) {
            // Lines are joined with '\n' and no trailing newline is added, so CRLF output comes
            // back with LF only and an empty stdout gives "".
            if(result.length() > 0) {
                result.append('\n');
            }
            result.append(str);
        }
        return result.toString();
    }
    
    public void disconnect() {
        if(mSession != null && mSession.isConnected()) {
            mSession.disconnect();
            log("[Disconnected from '" + mHost + ":" + mPort + "']");
        }
        
        // The logger is closed and dropped here, so a later session logs nothing until setLogger
        // is called again.
        if(mLogger != null) {
            try {
                mLogger.close();
                mLogger = null;
            } catch (IOException e) {
                Log.e(TAG, "Cannot close log writer. [" + e.getMessage() + "]");
            }
        }
    }
    
    public void setLogger(Logger logger) {
        // A null argument is ignored, so a logger stays set until disconnect closes it.
        if(logger != null) {
            mLogger = logger;
        }
    }
    
    protected void log(String message) {
        if(mLogger != null) {
            mLogger.d(message);
        }
    }
    
    protected void log(String command, CommandResult result) {
        if(mLogger != null) {
            mLogger.i(command);
            if(result.output != null && result.output.length() > 0) {
                mLogger.d(result.output);
            }
            if(result.error != null && result.error.length() > 0) {
                mLogger.e(result.error);
            }
        }
    }
    
    public class CommandResult {
        public String output;
        public String error;
        
        @Override
        public String toString() {
            // output must be non-null here; stderr is appended on a new line only when it is
            // non-empty.
            StringBuilder sb = new StringBuilder(output);
            if(error != null && error.length() > 0) {
                if(sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(error);
            }
            return sb.toString();
        }
        
        public boolean isError() {
            return (error != null && error.length() > 0);
        }
    }
}
