package org.sellaza.vbox.core;

import java.io.File;
import java.io.IOException;

/**
 * A log shown on its own page: its title, its file name under Utils.getCacheDir() and the logger
 * that writes it.
 */
public class LogInfo {
	public String title;
	public String location;
	public Logger logger;

	public LogInfo() {
	}

	LogInfo(String title, String location) {
		this.title = title;
		this.location = location;
	}

	/**
	 * Closes the current logger and starts the file anew.
	 */
	public void createLogger() {
		try {
			setLogger(new Logger(new File(Utils.getCacheDir(), location).getAbsolutePath()));
		} catch (IOException e) {
			e.printStackTrace();
			setLogger(null);
		}
	}

	public void setLogger(Logger logger) {
		if (this.logger != null && this.logger != logger) {
			try {
				this.logger.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.logger = logger;
	}

	/**
	 * Reads the form that toString gives; null for any other text.
	 */
	public static LogInfo parse(String text) {
		int split = text != null ? text.indexOf('\n') : -1;
		if (split <= 0) {
			return null;
		}
		return new LogInfo(text.substring(split + 1), text.substring(0, split));
	}

	/**
	 * The location, a line break, then the title.
	 */
	@Override
	public String toString() {
		return location + "\n" + title;
	}
}
