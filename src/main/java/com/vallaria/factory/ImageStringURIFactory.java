/*
 * Builds absolute https image URLs on one fixed host from an item type, a size segment and an item
 * path. getBasePathForType maps the type id to a folder prefix, the size and path are appended to
 * it, and prepareUri puts the scheme and host in front and an optional query after. buildSmallURI
 * takes the size from the caller and always adds an imagecache query. buildDefaultServerUri fixes
 * the size to large/ and adds no query.
 */
package com.vallaria.factory;

import com.vallaria.constants.ItemTypes;

import okhttp3.HttpUrl;

public class ImageStringURIFactory {

	private static final String DEFAULT_ENCODING = "UTF-8";
	private static final String SCHEME = "https";
	private static final String HOST = "media.example";
	private static final int DEFAULT_PORT = -1;

	private static final String JUKEBOX = "jukeboxes/";
	private static final String IMAGE_CACHE = "imagecache";
	private static final String GENRE = "genres/";
	private static final String ALBUM_COVERS = "albumcovers/";
	private static final String SONG_COVERS = "songcovers/";
	private static final String VENUES = "venues/";
	private static final String NEWS_ARTICLE = "newsimages/";
	private static final String PROMOTIONS = "promotions/";
	private static final String USER_AVATARS = "useravatars/";
	private static final String PRODUCTS = "products/";

	public static String buildSmallURI(final int typeId, final String path, final String imageCache, final String sizeString) {
		final String typePath = ImageStringURIFactory.getBasePathForType(typeId);
		return ImageStringURIFactory.buildURI(typePath, sizeString, path, imageCache);
	}

	private static String buildURI(final String typePath, final String sizeString, final String path, final String imageCache) {
		// Segments are joined as given with no slash inserted, so sizeString must end with "/" and
		// path must not start with one.
		final StringBuilder stringBuilder = new StringBuilder(typePath).append(sizeString).append(path);
		// A null imageCache is concatenated as the text null, so on this path the query is always
		// present.
		final String cacheParams = IMAGE_CACHE + "=" + imageCache;
		return ImageStringURIFactory.prepareUri(stringBuilder.toString(), cacheParams);
	}

	/**
	 * Each known type maps to one folder prefix ending in "/"; any other id throws a
	 * RuntimeException, so callers must pass one of these nine types.
	 */
	private static String getBasePathForType(final long typeId) {
		String typePath;
		if (typeId == ItemTypes.ALBUM_ITEM) {
			typePath = ImageStringURIFactory.ALBUM_COVERS;
		} else if (typeId == ItemTypes.SONG_ITEM) {
			typePath = ImageStringURIFactory.SONG_COVERS;
		} else if (typeId == ItemTypes.VENUE_ITEM) {
			typePath = ImageStringURIFactory.VENUES;
		} else if (typeId == ItemTypes.PERSON_ITEM) {
			typePath = ImageStringURIFactory.USER_AVATARS;
		} else if (typeId == ItemTypes.PROMOTION_ITEM) {
			typePath = ImageStringURIFactory.PROMOTIONS;
		} else if (typeId == ItemTypes.NEWS_ITEM) {
			typePath = ImageStringURIFactory.NEWS_ARTICLE;
		} else if (typeId == ItemTypes.JUKEBOX_ITEM) {
			typePath = ImageStringURIFactory.JUKEBOX;
		} else if (typeId == ItemTypes.GENRE_ITEM) {
			typePath = ImageStringURIFactory.GENRE;
		} else if (typeId == ItemTypes.PRODUCT_ITEM) {
			typePath = ImageStringURIFactory.PRODUCTS;
		} else {
			throw new RuntimeException("Unknown typeId!");
		}
		return typePath;
	}

	private static String prepareUri(final String uriPath, final String cacheParams) {
		// With only scheme and host set, the built URL has the root path, so its string ends in
		// "/" and the relative uriPath can be appended directly; uriPath is added as raw text and
		// HttpUrl does not percent-encode it.
		final HttpUrl baseUrl = new HttpUrl.Builder()
				.scheme(ImageStringURIFactory.SCHEME)
				.host(ImageStringURIFactory.HOST)
				.build();

		final String urlString = baseUrl.url().toString() + uriPath;
		// cacheParams goes after "?" exactly as given; without it there is no query.
		return cacheParams == null ? urlString : urlString + "?" + cacheParams;
	}

	public static String buildDefaultServerUri(final long typeId, final String path) {
		final String typePath = ImageStringURIFactory.getBasePathForType(typeId);
		final String sizeString = "large/";
		final String uriPath = typePath + sizeString + path;
		return ImageStringURIFactory.prepareUri(uriPath, null);
	}
}
