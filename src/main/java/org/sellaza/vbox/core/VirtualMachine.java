/*
 * Data holder for one guest: its name and uuid come from the VM listing, its OS type and family
 * from showvminfo, plus a running flag and log info whose title and location generateLogInfo
 * builds; close closes that log's logger.
 */
package org.sellaza.vbox.core;

import java.io.IOException;

/**
 * @see OSType
 */
public class VirtualMachine {
    public long id;
    public long sid;
    public long memory_size;
    public String name;
    public String uuid;
    public boolean isRunning = false;
    public int os_type;
    public int os_family;
    public LogInfo log;

    public void close() {
        if ((log != null) && (log.logger != null)) {
            try {
                log.logger.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void generateLogInfo() {
        log = new LogInfo();
        log.title = "VBox.log (" + name + ")";
        log.location = uuid + ".vbox.log";
    }
}
