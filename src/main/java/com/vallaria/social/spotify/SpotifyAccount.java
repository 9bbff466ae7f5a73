/*
 * Keeps the credentials as a JSON object with User and Blob fields in credentials.json, inside a
 * spotify folder under the app's cache folder; they count as stored exactly when that file exists.
 */
package com.vallaria.social.spotify;

import com.vallaria.application.VallaRia;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;

/**
 * The Spotify sign-in that the app keeps, as a JSON file in Spotify's cache folder.
 */
public class SpotifyAccount {

	private static final String CREDENTIALS = "credentials.json";

	private final File cacheDirectory;
	private final ObjectMapper mapper;

	public SpotifyAccount(VallaRia context, ObjectMapper mapper) {
		this.cacheDirectory = new File(context.getCacheDir(), "spotify");
		this.mapper = mapper;
	}

	public String getCacheDirectory() {
		// Creates the folder when it is missing, so callers can use the path at once; the result
		// of mkdirs is ignored.
		cacheDirectory.mkdirs();
		return cacheDirectory.getPath();
	}

	public boolean credentialsAreStored() {
		return credentials().exists();
	}

	public void storeUserCredentials(String user, String blob) throws IOException {
		ObjectNode node = mapper.createObjectNode();
		node.put("User", user);
		node.put("Blob", blob);
		// Called for its folder-creating side effect, so the write below has a folder to go into.
		getCacheDirectory();
		mapper.writeValue(credentials(), node);
	}

	public void clearStoredUserCredentials() {
		// A missing file is not an error: delete just returns false.
		credentials().delete();
	}

	private File credentials() {
		return new File(cacheDirectory, CREDENTIALS);
	}
}
