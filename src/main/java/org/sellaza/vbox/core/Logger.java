package org.sellaza.vbox.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes one log file, each line behind its level: 0 plain, 1 info, 2 warning, 3 error.
 * convertToHtml turns such a file into the log template's HTML.
 */
public class Logger {
	public static final int LEVEL_PLAIN = 0;
	public static final int LEVEL_INFO = 1;
	public static final int LEVEL_WARNING = 2;
	public static final int LEVEL_ERROR = 3;

	private final Writer mWriter;

	public Logger(String path) throws IOException {
		mWriter = new FileWriter(path);
	}

	/**
	 * Each line of the message gets the level; the file is flushed so a reader sees it at once.
	 */
	public synchronized void log(int level, String message) {
		try {
			for (String line : message.split("\n", -1)) {
				mWriter.write(level + ":" + line + "\n");
			}
			mWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void d(String message) {
		log(LEVEL_PLAIN, message);
	}

	public void i(String message) {
		log(LEVEL_INFO, message);
	}

	public void e(String message) {
		log(LEVEL_ERROR, message);
	}

	public synchronized void close() throws IOException {
		mWriter.close();
	}

	/**
	 * Each line becomes a div of class level0 to level3, its text HTML-escaped, put into the log
	 * template at ${LOG}.
	 */
	public static void convertToHtml(String logPath, String htmlPath) throws IOException {
		StringBuilder html = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(logPath));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int level = LEVEL_PLAIN;
				if (line.length() > 1 && line.charAt(1) == ':' && line.charAt(0) >= '0' && line.charAt(0) <= '3') {
					level = line.charAt(0) - '0';
					line = line.substring(2);
				}
				html.append("<div class=\"level").append(level).append("\">").append(escape(line)).append("</div>\n");
			}
		} finally {
			reader.close();
		}
		Utils.writeToFile(htmlPath, Utils.getLogTemplate().replace("${LOG}", html));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
