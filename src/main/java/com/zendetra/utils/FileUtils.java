/*
 * File helpers over the app's private storage: writeToFile saves text on a background thread,
 * clearFiles deletes the files under a directory tree, and readFile and readJsonFile parse a
 * stored file into a JsonNode. Errors never reach callers as exceptions; they are printed only in
 * debug mode and show up as a FAILURE status or a null node.
 */
package com.zendetra.utils;

import android.content.Context;

import com.zendetra.loader.CompletedTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class FileUtils {
	public static void writeToFile(final Context context, final String fileName, final String data,
			final boolean isInDebugMode) {
		// The write runs on its own thread, so the method returns before the data is saved and the
		// caller never learns whether it failed.
		Thread innerThread = new Thread() {
			@Override
			public void run() {
				FileOutputStream fos = null;
				OutputStreamWriter writer = null;
				try {
					// MODE_PRIVATE replaces any existing content instead of appending to it.
					fos = context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
					writer = new OutputStreamWriter(fos);
					writer.write(data);
					writer.flush();

				} catch (Exception e) {
					if (isInDebugMode) {
						e.printStackTrace();
					}
				} finally {
					try {
						if (writer != null) {
							writer.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						if (isInDebugMode) {
							e.printStackTrace();
						}
					}
				}

			}

		};
		innerThread.start();
	}

	public static void clearFiles(File file) {
		clearFiles(file.listFiles());
	}

	/**
	 * Only regular files are deleted; subdirectories are emptied recursively but kept.
	 */
	private static void clearFiles(File[] files) {
		for (File file : files) {
			if (file.isDirectory()) {
				clearFiles(file.listFiles());
			} else {
				file.delete();
			}
		}
	}

	public static CompletedTask readFile(final Context context, final String fileName, final ObjectMapper objectMapper,
			final boolean isInDebugMode) {
		FileInputStream fis = null;
		JsonNode node = null;
		CompletedTask.Result result = CompletedTask.Result.SUCCESS;
		try {
			Context applicationContext = context.getApplicationContext();
			File path = context.getFileStreamPath(fileName);
			// A file that does not exist yet counts as success and yields an empty object node
			// parsed from "{}".
			if (!path.exists()) {
				return new CompletedTask(CompletedTask.Result.SUCCESS, objectMapper.readValue("{}", JsonNode.class));

			}
			fis = applicationContext.openFileInput(fileName);
			node = objectMapper.readValue(fis, JsonNode.class);
		} catch (Exception e) {
			if (isInDebugMode) {
				e.printStackTrace();
			}
			// Any error while opening or parsing yields FAILURE with a null node.
			return new CompletedTask(CompletedTask.Result.FAILURE, (JsonNode) null);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				if (isInDebugMode) {
					e.printStackTrace();
				}
				// a failed close still reports the parsed node, but as a failure
				result = CompletedTask.Result.FAILURE;
			}
		}
		return new CompletedTask(result, node);

	}

	/**
	 * Follows the same rules as readFile, but errors show up only as a null return, while a
	 * missing file still gives an empty object node.
	 */
	public static JsonNode readJsonFile(final String fileName, final Context context,
			final ObjectMapper objectMapper, final boolean isInDebugMode) {
		FileInputStream fis = null;
		JsonNode node = null;
		try {
			File path = context.getFileStreamPath(fileName);
			if (!path.exists()) {
				return objectMapper.readValue("{}", JsonNode.class);
			}
			fis = context.openFileInput(fileName);
			node = objectMapper.readValue(fis, JsonNode.class);
		} catch (Exception e) {
			if (isInDebugMode) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				if (isInDebugMode) {
					e.printStackTrace();
				}
			}
		}
		return node;

	}
}
