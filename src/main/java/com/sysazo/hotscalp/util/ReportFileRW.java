/*
 * Reads and writes the scores in one report folder's report.properties through ConfigUtil's load
 * and store.
 */
package com.sysazo.hotscalp.util;

import android.content.Context;

import java.io.File;
import java.util.Properties;

/**
 * The scores of one saved report, kept in report.properties inside the report's folder under the
 * detect type as key.
 */
public class ReportFileRW {
	private static final String REPORT_FILE = "report.properties";
	private final File mFile;

	public ReportFileRW(Context context, String folder) {
		mFile = new File(folder, REPORT_FILE);
	}

	public void writeDataToLocalFile(String key, String value) {
		// Read, change, rewrite: the other keys survive, e.g. setting "1" keeps "0".
		Properties properties = ConfigUtil.load(mFile);
		properties.setProperty(key, value);
		ConfigUtil.store(properties, mFile);
	}

	/**
	 * Returns the score kept under key, or 0 when the report has none.
	 */
	public int getConfigProperties(String key) {
		// A missing file gives 0, like a missing key; a value that is not an integer throws
		// NumberFormatException.
		return Integer.parseInt(ConfigUtil.load(mFile).getProperty(key, "0"));
	}
}
