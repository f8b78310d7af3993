/*
 * Copies the bundled settings from assets into files/settings/ and reads and writes single keys of
 * those properties files. Every public method locks on ConfigUtil.class, so all instances on all
 * threads take turns, and a read through this class never overlaps a copy in progress. load and
 * store are package-private so ReportFileRW can reuse them for its own file.
 */
package com.sysazo.hotscalp.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings files (report texts, compare data and their reference images) kept in the app's
 * files/settings/ folder. The defaults ship in assets/settings/.
 */
public class ConfigUtil {
	private static final String SETTING_FOLDER = "settings";
	private final Context mContext;
	private final File mSettingDir;

	public ConfigUtil(Context context) {
		mContext = context;
		mSettingDir = new File(context.getFilesDir(), SETTING_FOLDER);
	}

	/**
	 * Copies the shipped settings files. With bOverwrite false only the missing ones are copied;
	 * with true every file is copied again over the user's changes. Asset names must be ASCII, so
	 * the reference picture of entry i of a compare category ships as <category>_<i>.jpg and is
	 * copied under that entry's name in each language, the name CompareActivity looks up.
	 */
	public void copyImg2SD(boolean bOverwrite) {
		synchronized (ConfigUtil.class) {
			try {
				// Creates the folder on first use; on later runs it already exists and the call
				// does nothing.
				mSettingDir.mkdirs();
				for (String name : mContext.getAssets().list(SETTING_FOLDER)) {
					if (!name.endsWith(".properties"))
						continue;
					copyAsset(name, name, bOverwrite);
					// The copied file, not the asset, is read: without overwrite, a user-edited
					// counts or entry name decides which pictures are copied and what they are
					// called.
					Properties properties = load(new File(mSettingDir, name));
					String counts = properties.getProperty("counts");
					if (counts == null)
						continue;
					// The category is the name up to its last underscore, e.g.
					// "maonang_en.properties" gives "maonang".
					String category = name.substring(0, name.lastIndexOf('_'));
					// With counts 3 this copies maonang_0.jpg to maonang_2.jpg; each language file
					// of the category repeats the loop with its own entry names.
					for (int i = 0; i < Integer.parseInt(counts); i++) {
						copyAsset(category + "_" + i + ".jpg",
								properties.getProperty("result[" + i + "][0]") + ".jpg", bOverwrite);
					}
				}
			} catch (IOException e) {
				// An I/O error stops the copy at that file and is only logged; files copied before
				// it stay.
				e.printStackTrace();
			}
		}
	}

	private void copyAsset(String asset, String targetName, boolean bOverwrite) throws IOException {
		File target = new File(mSettingDir, targetName);
		// Without overwrite, an existing file, possibly edited, is left as it is.
		if (!bOverwrite && target.exists())
			return;
		try (InputStream in = mContext.getAssets().open(SETTING_FOLDER + "/" + asset);
			 OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the asset, which ends the loop.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
	}

	/**
	 * Returns the value of key in files/settings/fileName, or null when the file or key is absent.
	 */
	public String getConfigProperties(String fileName, String key) {
		synchronized (ConfigUtil.class) {
			return load(new File(mSettingDir, fileName)).getProperty(key);
		}
	}

	/**
	 * Sets one key in files/settings/fileName, keeping the others.
	 */
	public void writeDataToLocalFile(String fileName, String key, String value) {
		synchronized (ConfigUtil.class) {
			File file = new File(mSettingDir, fileName);
			Properties properties = load(file);
			properties.setProperty(key, value);
			store(properties, file);
		}
	}

	/**
	 * Reads a UTF-8 properties file; a missing file gives no keys.
	 */
	static Properties load(File file) {
		Properties properties = new Properties();
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				// A read error is only logged, and the keys read before it are returned.
				e.printStackTrace();
			}
		}
		return properties;
	}

	static void store(Properties properties, File file) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			properties.store(writer, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
