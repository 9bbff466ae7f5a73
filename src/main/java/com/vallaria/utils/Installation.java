/*
 * Provides a random identifier for this installation that persists across launches in a hidden
 * file inside the app's private files directory. The first getId call in a process reads that
 * file, creating it with a fresh UUID when it is absent, and caches the text in a static field;
 * later calls return the cache. All access goes through the synchronized getId, which also sets
 * the file path from the passed context.
 */
package com.vallaria.utils;

import android.content.Context;

import com.zendetra.utils.ExternalStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {

	private static final String INSTALLATION_FILE_NAME = ".d-6897d42a3ede7cb7db6668d5254c747b";
	private static String sID = null;
	private static File internalInstallationFile;
	private static File externalInstallationFile;
	private static ExternalStorage externalStorage = new ExternalStorage();

	public synchronized static String getId(Context context) {
		internalInstallationFile = new File(context.getFilesDir(), INSTALLATION_FILE_NAME);
		
		if (sID == null) {
			try {
				manageInternalStorageId();
			} catch (Exception x) {
				// File errors are rethrown unchecked, and sID stays null, so the next call tries
				// again.
				throw new RuntimeException(x);
			}
		}
		return sID;
	}

	private static void manageInternalStorageId() throws IOException {
		if (!internalInstallationFile.exists()) {
			writeInstallationFile(internalInstallationFile, generateUniqueId());
		}
		sID = readInstallationFile(internalInstallationFile);
	}
	
	private static void manageExternalAndInternalStorageId() throws IOException {
		String id;
		
		if (!externalInstallationFile.exists() && internalInstallationFile.exists()) {
			savePreviousInternallyStoredIdToExternalStore();
			id = readInstallationFile(externalInstallationFile);
		} else if (!externalInstallationFile.exists() && !internalInstallationFile.exists()) {
			id = generateUniqueId();
			writeInstallationFile(externalInstallationFile, id);
			writeInstallationFile(internalInstallationFile, id);
		} else if (!internalInstallationFile.exists()) {
			id = readInstallationFile(externalInstallationFile);
			writeInstallationFile(internalInstallationFile, id);
		} else {
			id = readInstallationFile(externalInstallationFile);
		}

		sID = id;
	}

	private static void savePreviousInternallyStoredIdToExternalStore() throws IOException {
		String id = readInstallationFile(internalInstallationFile);
		writeInstallationFile(externalInstallationFile, id);
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = null;
		byte[] bytes;
		try {
			f = new RandomAccessFile(installation, "r");
			// The buffer is sized from the file length, so the whole file is read, and an empty
			// file yields an empty string.
			bytes = new byte[(int) f.length()];
			f.readFully(bytes);
		} finally {
			if (f != null)
				f.close();
		}
		
		// Bytes are decoded with the platform default charset, matching the getBytes call in
		// writeInstallationFile.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation, String id) throws IOException {
		FileOutputStream out = null;
		try {
			// Opening without append truncates any existing file, so a write replaces the stored
			// id.
			out = new FileOutputStream(installation);
			out.write(id.getBytes());
		} finally {
			if (out != null)
				out.close();
		}
	}

	protected static String generateUniqueId() {
		return UUID.randomUUID().toString();
	}

}
