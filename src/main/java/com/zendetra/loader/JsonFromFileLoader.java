/*
 * Loader that reads and parses a JSON file off the main thread by handing the work to
 * FileUtils.readFile and delivering the CompletedTask it returns.
 */
package com.zendetra.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.zendetra.utils.FileUtils;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonFromFileLoader extends AsyncTaskLoader<CompletedTask> {

	private ObjectMapper objectMapper;
	private Context context;
	private String fileName;
	private boolean isInDebugMode;

	public JsonFromFileLoader(final Context context, final String fileName, final ObjectMapper objectMapper,
			final boolean isInDebugMode) {
		super(context);
		// Keeps the application context so the loader does not hold on to a shorter-lived one.
		this.context = context.getApplicationContext();
		this.fileName = fileName;
		this.objectMapper = objectMapper;
		this.isInDebugMode = isInDebugMode;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// No result is cached, so each start reads the file again.
		forceLoad();
	}
	
	@Override
	public CompletedTask loadInBackground() {
		return FileUtils.readFile(context, fileName, objectMapper, isInDebugMode);
	}

}
