package com.zendetra.utils;

/**
 * Access to the shared external storage, where files that outlive the app are kept.
 */
public class ExternalStorage {

	public ExternalStorage() {
	}
}
