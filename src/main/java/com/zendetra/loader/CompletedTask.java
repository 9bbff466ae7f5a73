/*
 * Immutable result of a background load: a Result status plus at most one payload (a message, a
 * Throwable, a parsed JsonNode or a Bitmap), chosen by which constructor is called, with the other
 * payload fields left null.
 */
package com.zendetra.loader;

import android.graphics.Bitmap;

import org.codehaus.jackson.JsonNode;

public class CompletedTask {

	public enum Result {
		SUCCESS, ERROR, FAILURE, OFFLINE, SERVER_FAILURE
	}

	public final String message;
	public final Result result;
	public final Throwable exception;
	public final JsonNode node;
	public final Bitmap bitmap;

	public CompletedTask(final Result result) {
		this.result = result;
		message = null;
		exception = null;
		node = null;
		bitmap = null;
	}

	public CompletedTask(final Result result, final String message) {
		this.result = result;
		this.message = message;
		exception = null;
		node = null;
		bitmap = null;
	}

	public CompletedTask(final Result result, final Throwable exception) {
		this.result = result;
		this.exception = exception;
		message = null;
		node = null;
		bitmap = null;
	}

	/**
	 * A bare null is ambiguous among the one-argument overloads, so callers cast it, as FileUtils
	 * does with (JsonNode) null.
	 */
	public CompletedTask(final Result result, final JsonNode node) {
		this.result = result;
		this.exception = null;
		message = null;
		this.node = node;
		bitmap = null;
	}

	public CompletedTask(final Result result, final Bitmap bitmap) {
		this.result = result;
		this.exception = null;
		message = null;
		this.node = null;
		this.bitmap = bitmap;
	}

}
