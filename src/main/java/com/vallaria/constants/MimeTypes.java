/*
 * MIME type strings in Android's content form: cursor.item types describe a single row, cursor.dir
 * types a set of rows, each with a vnd.vallaria subtype.
 */
package com.vallaria.constants;

public interface MimeTypes {
	
	public static final String DASHBOARD = "vnd.android.cursor.item/vnd.vallaria.dashboard";
	public static final String RABBIT    = "vnd.android.cursor.dir/vnd.vallaria.rabbit";
	public static final String NEARBY    = "vnd.android.cursor.dir/vnd.vallaria.nearby";
	public static final String NEWS      = "vnd.android.cursor.dir/vnd.vallaria.news";
	public static final String PROFILE   = "vnd.android.cursor.item/vnd.vallaria.user";
}
