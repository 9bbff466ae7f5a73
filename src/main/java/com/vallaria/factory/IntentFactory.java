package com.vallaria.factory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.vallaria.actions.ActionMask;
import com.vallaria.activity.ChangeMood;
import com.vallaria.activity.Checkin;
import com.vallaria.activity.CreditsTopUpActivity;
import com.vallaria.activity.Dashboard;
import com.vallaria.activity.Directions;
import com.vallaria.activity.FacebookAuthorisation;
import com.vallaria.activity.Login;
import com.vallaria.activity.MusicDigest;
import com.vallaria.activity.MusicSelection;
import com.vallaria.activity.Nearby;
import com.vallaria.activity.News;
import com.vallaria.activity.PlayHistory;
import com.vallaria.activity.Profile;
import com.vallaria.activity.ProfileEditButtons;
import com.vallaria.activity.Rabbit;
import com.vallaria.activity.ResetPassword;
import com.vallaria.activity.Search;
import com.vallaria.activity.Settings;
import com.vallaria.activity.SignUp;
import com.vallaria.activity.SongsByArtist;
import com.vallaria.activity.SpotifyLogin;
import com.vallaria.activity.TuneIn;
import com.vallaria.activity.Venue;
import com.vallaria.activity.WebPromo;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.constants.Actions;
import com.vallaria.constants.ItemTypes;

import org.codehaus.jackson.JsonNode;

public class IntentFactory implements Actions {
	/**
	 * Source of the package name for each explicit intent built here; held for the factory's
	 * lifetime.
	 */
	private Context context;
	public static final String JUST_LOGGED_IN = "JustLoggedIn";
	/**
	 * Keys into adapter rows: DATA and USER form the nested path to a person's id, while VENUE and
	 * URL are read through RecyclerJsonAdapter.getValue.
	 */
	private static final String USER = "User";
	private static final String DATA = "Data";
	private static final String VENUE = "Venue";
	private static final String URL = "Url";

	public IntentFactory(final Context context) {
		this.context = context;
	}

	/**
	 * build deep uri from the generic http one
	 * falls back to the plain url when the facebook app cannot be looked up
	 */
	private Uri convertFacebookUri(final String url) {
		Uri intentUri;
		try {
			final PackageManager packageManager = VallaRia.getContext().getPackageManager();
			final ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
			// An installed but disabled app yields null, and callers must cope:
			// getViewInFacebookIntent passes it straight to setData, leaving the intent without
			// data. When the package is absent, getApplicationInfo throws. The href value is
			// appended without encoding.
			if (applicationInfo.enabled) {
				intentUri = Uri.parse("fb://facewebmodal/f?href=" + url);
			} else {
				//facebook app installed but disabled
				intentUri = null;
			}
		} catch (final Exception e) {
			intentUri = Uri.parse(url);
		}

		return intentUri;
	}

	public Intent getProfile(final String userId) {
		final Intent intent = new Intent(this.context, Profile.class);
		// Uri.Builder percent-encodes the id, so ids with reserved characters still round-trip as
		// the person query parameter.
		final Uri data = Uri.parse("content://vallaria.com/persondetails").buildUpon()
				.appendQueryParameter("person", userId).build();
		intent.setData(data);
		return intent;
	}

	public Intent getProfileEdit(final String userId) {
		final Intent intent = new Intent(this.context, ProfileEditButtons.class);
		// Same persondetails Uri as getProfile; only the target activity differs.
		final Uri data = Uri.parse("content://vallaria.com/persondetails").buildUpon()
				.appendQueryParameter("person", userId).build();
		intent.setData(data);
		return intent;
	}


	public Intent getLoggedInUserProfile(final Context context) {
		final VallaRiaAccount account = new VallaRiaAccount(context);
		// Without a logged-in account the literal "LoggedInUser" is sent as the person id. The
		// account is read from the context argument, not the factory's field.
		final String userId = account.isLoggedIn() ? account.getUserId() : "LoggedInUser";
		return this.getProfile(userId);
	}

	public Intent getSignUp(final Parcelable forwardIntent) {
		final Intent intent = new Intent(this.context, SignUp.class);
		// The forwarding intent is stored as a Parcelable extra under forwarding_intent, the same
		// key getLogin uses.
		intent.putExtra("forwarding_intent", forwardIntent);
		return intent;
	}

	public Intent getPlayHistory(final String venueId, final String venueName, final String venuePromotionUrl, final ActionMask actionMask, final String machineControlMask) {
		final Intent intent = new Intent(this.context, PlayHistory.class);
		// Each buildUpon().build() pair appends one parameter to the previous Uri, which gives the
		// same result as a single builder chain: venue, venuename, venuepromotionurl, actionmask
		// and machinecontrolmask, in that order. A null actionMask throws from toString.
		final Uri data = Uri.parse("content://vallaria.com/playhistory").buildUpon()
				.appendQueryParameter("venue", venueId).build()
				.buildUpon().appendQueryParameter("venuename", venueName).build()
				.buildUpon().appendQueryParameter("venuepromotionurl", venuePromotionUrl).build()
				.buildUpon().appendQueryParameter("actionmask", actionMask.toString()).build()
				.buildUpon().appendQueryParameter("machinecontrolmask", machineControlMask).build();
		intent.setData(data);
		return intent;
	}

	public Intent getMusicDigest(final String venueId, final String venueName, final String venuePromotionUrl, final ActionMask actionMask, final int machineControlMask) {
		final Intent intent = new Intent(this.context, MusicDigest.class);
		// Same parameters as getPlayHistory, but machineControlMask arrives as an int and is sent
		// as its decimal string, e.g. 3 becomes "3".
		final Uri data = Uri.parse("content://vallaria.com/musicdigest").buildUpon()
				.appendQueryParameter("venue", venueId).build()
				.buildUpon().appendQueryParameter("venuename", venueName).build()
				.buildUpon().appendQueryParameter("venuepromotionurl", venuePromotionUrl).build()
				.buildUpon().appendQueryParameter("actionmask", actionMask.toString()).build()
				.buildUpon().appendQueryParameter("machinecontrolmask", String.valueOf(machineControlMask)).build();
		intent.setData(data);
		return intent;
	}

	public Intent getMusicSelection(final String venueId, final String venueName, final String venuePromotionUrl, final String artist, final String genre, final ActionMask actionMask) {
		final Intent intent = new Intent(this.context, MusicSelection.class);
		// The artist argument is sent as item and the genre argument as type. getGotoItem relies
		// on this to pass an item id and a type id, so the query keys, not the parameter names,
		// describe what arrives.
		final Uri data = Uri.parse("content://vallaria.com/musicselection").buildUpon()
				.appendQueryParameter("venue", venueId).build()
				.buildUpon().appendQueryParameter("venuename", venueName).build()
				.buildUpon().appendQueryParameter("venuepromotionurl", venuePromotionUrl).build()
				.buildUpon().appendQueryParameter("item", artist).build()
				.buildUpon().appendQueryParameter("type", genre).build()
				.buildUpon().appendQueryParameter("actionmask", actionMask.toString()).build();
		intent.setData(data);
		return intent;
	}

	public Intent getChangeMood(final String jukeboxId, final String venueId, final String venueName, final String venuePromotionUrl) {
		final Intent intent = new Intent(this.context, ChangeMood.class);
		// The action mask is fixed to new ActionMask(true, true, false) rather than taken from the
		// caller, and the jukebox id travels as item.
		final Uri data = Uri.parse("content://vallaria.com/changemood").buildUpon()
				.appendQueryParameter("venue", venueId).build()
				.buildUpon().appendQueryParameter("venuename", venueName).build()
				.buildUpon().appendQueryParameter("venuepromotionurl", venuePromotionUrl).build()
				.buildUpon().appendQueryParameter("item", jukeboxId).build()
				.buildUpon().appendQueryParameter("actionmask", new ActionMask(true, true, false).toString()).build();
		intent.setData(data);
		return intent;
	}

	public Intent getVenueDetails(final String venueId) {
		final Intent intent = new Intent(this.context, Venue.class);
		final Uri data = Uri.parse("content://vallaria.com/venuedetails").buildUpon()
				.appendQueryParameter("venue", venueId).build();
		intent.setData(data);
		return intent;
	}

	public Intent getLogin(final Intent forwardIntent) {
		final Intent intent = new Intent(this.context, Login.class);
		intent.putExtra("forwarding_intent", forwardIntent);
		return intent;
	}

	public Intent getDashboard() {
		final Intent intent = new Intent(this.context, Dashboard.class);
		intent.setData(Uri.parse("content://vallaria.com/dashboard"));
		// If a Dashboard is already in the task, CLEAR_TOP finishes the activities above it, so
		// the back stack is unwound to the dashboard rather than growing.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public Intent getResetPassword() {
		final Intent intent = new Intent(this.context, ResetPassword.class);
		intent.setData(Uri.parse("content://vallaria.com/resetpassword"));
		return intent;
	}

	public Intent getNearby() {
		final Intent intent = new Intent(this.context, Nearby.class);
		intent.setData(Uri.parse("content://vallaria.com/nearby"));
		return intent;
	}

	public Intent getNews() {
		final Intent intent = new Intent(this.context, News.class);
		intent.setData(Uri.parse("content://vallaria.com/newsfeed"));
		return intent;
	}

	public Intent getRabbit() {
		final Intent intent = new Intent(this.context, Rabbit.class);
		// Rabbit is opened with the eventhistory path.
		intent.setData(Uri.parse("content://vallaria.com/eventhistory"));
		return intent;
	}

	public Intent getSearch(final String venueId, final String venueName, final String venuePromotionUrl, final ActionMask actionMask, final String machineControlMask) {
		final Intent intent = new Intent(this.context, Search.class);
		final Uri data = Uri.parse("content://vallaria.com/search").buildUpon()
				.appendQueryParameter("venue", venueId).build()
				.buildUpon().appendQueryParameter("venuename", venueName).build()
				.buildUpon().appendQueryParameter("venuepromotionurl", venuePromotionUrl).build()
				.buildUpon().appendQueryParameter("actionmask", actionMask.toString()).build()
				.buildUpon().appendQueryParameter("machinecontrolmask", machineControlMask).build();
		intent.setData(data);
		return intent;
	}

	public Intent getSongsByArtist(final String artist, final JsonNode jsonArray, final String venueId, final String venueName, final String venuePromotionUrl, final ActionMask actionMask, final String machineControlMask) {
		final Intent intent = new Intent(this.context, SongsByArtist.class);
		// The artist goes in the title parameter, and the song list is serialised into the JSON
		// extra, so jsonArray must be non-null.
		final Uri data = Uri.parse("content://vallaria.com/songsbyartist").buildUpon()
				.appendQueryParameter("title", artist).build()
				.buildUpon().appendQueryParameter("venue", venueId).build()
				.buildUpon().appendQueryParameter("venuename", venueName).build()
				.buildUpon().appendQueryParameter("venuepromotionurl", venuePromotionUrl).build()
				.buildUpon().appendQueryParameter("actionmask", actionMask.toString()).build()
				.buildUpon().appendQueryParameter("machinecontrolmask", machineControlMask).build();
		intent.setData(data);
		intent.putExtra("JSON", jsonArray.toString());
		return intent;
	}

	public Intent getSettings() {
		final Intent intent = new Intent(this.context, Settings.class);
		intent.setData(Uri.parse("content://vallaria.com/settings"));
		return intent;
	}

	public Intent getTuneIn(final JsonNode songDetails, final ActionMask actionMask, final String machineControlMask) {
		final Intent intent = new Intent(this.context, TuneIn.class);
		// This overload has no venue, so the venue parameters are sent as empty strings.
		// String.valueOf turns a null actionMask into "null", where the other overload would
		// throw.
		final Uri data = Uri.parse("content://vallaria.com/tunein").buildUpon()
				.appendQueryParameter("venue", "").build()
				.buildUpon().appendQueryParameter("venuename", "").build()
				.buildUpon().appendQueryParameter("venuepromotionurl", "").build()
				.buildUpon().appendQueryParameter("actionmask", String.valueOf(actionMask)).build()
				.buildUpon().appendQueryParameter("machinecontrolmask", machineControlMask).build();
		intent.setData(data);
		// The song node is serialised to text under song_details; a null node throws here.
		intent.putExtra("song_details", songDetails.toString());
		return intent;
	}

	public Intent getTuneIn(final JsonNode songDetails, final String venueId, final String venueName, final String venuePromotionUrl, final ActionMask actionMask, final String machineControlMask) {
		final Intent intent = new Intent(this.context, TuneIn.class);
		final Uri data = Uri.parse("content://vallaria.com/tunein").buildUpon()
				.appendQueryParameter("venue", venueId).build()
				.buildUpon().appendQueryParameter("venuename", venueName).build()
				.buildUpon().appendQueryParameter("venuepromotionurl", venuePromotionUrl).build()
				.buildUpon().appendQueryParameter("actionmask", actionMask.toString()).build()
				.buildUpon().appendQueryParameter("machinecontrolmask", machineControlMask).build();
		intent.setData(data);
		intent.putExtra("song_details", songDetails.toString());
		return intent;
	}

	public Intent getCheckinIntent(final JsonNode venueDetails, final String whatsHappening) {
		final Intent intent = new Intent(this.context, Checkin.class);
		intent.setData(Uri.parse("content://vallaria.com/checkin"));
		// whatsHappening is stored as given, unlike getDirectionsIntent, which takes a JsonNode
		// and turns it into text.
		intent.putExtra("venue_details", venueDetails.toString());

		intent.putExtra("custom_node", whatsHappening);
		return intent;
	}

	public Intent getDirectionsIntent(final JsonNode venueDetails, final JsonNode whatsHappening) {
		final Intent intent = new Intent(this.context, Directions.class);
		intent.setData(Uri.parse("content://vallaria.com/directions"));
		intent.putExtra("venue_details", venueDetails.toString());
		// "null" when the venue has no what's-happening section
		intent.putExtra("custom_node", String.valueOf(whatsHappening));
		return intent;
	}


	public Intent getItemIdIntent(final long itemTypeId, final RecyclerJsonAdapter dataAdapter, final int position,
	                              final ActionMask actionMask, final String machineControlMask) {
		Intent intent;
		// The item type picks the target: an event opens an external URL, a person a profile, a
		// song TuneIn and a venue its details. Any other type throws.
		if (itemTypeId == ItemTypes.EVENT_ITEM) {
			try {
				// The ACTION_VIEW intent is made first so each failure below can replace it with
				// null; a null return means there is nothing to open.
				intent = new Intent(Intent.ACTION_VIEW);
				final String url = dataAdapter.getValue(position, IntentFactory.URL);
				// Uri.parse throws on a null URL, so a missing URL ends in the catch below; only
				// an empty string reaches the length check.
				Uri builtUri = Uri.parse(url);
				if (url == null || url.length() <= 0) {
					intent = null;
					if (VallaRia.isInDebugMode()) {
						Log.e("VallaRia", "Null URL passed through to be opened");
					}
				} else {
					if (url.toLowerCase().contains("facebook")) {
						builtUri = this.convertFacebookUri(url);
					}
					// A disabled Facebook app leaves builtUri null; the intent is then returned
					// with its action but no data.
					if (builtUri != null) {
						intent.setData(builtUri);
					}
				}
			} catch (final Exception ex) {
				intent = null;
				if (VallaRia.isInDebugMode()) {
					Log.e("VallaRia", "Bad URL passed through to be opened");
				}
			}

		} else if (itemTypeId == ItemTypes.PERSON_ITEM) {
			final JsonNode item = dataAdapter.getItem(position);
			// The row must hold a Data object with a User field; if either is missing, get returns
			// null and the next call throws.
			final String userId = item.get(IntentFactory.DATA).get(IntentFactory.USER).asText();
			intent = this.getProfile(userId);
		} else if (itemTypeId == ItemTypes.SONG_ITEM) {
			// The whole row node becomes the song details, and with no venue given the venue-less
			// getTuneIn overload is used.
			intent = this.getTuneIn(dataAdapter.getItem(position), actionMask, machineControlMask);
		} else if (itemTypeId == ItemTypes.VENUE_ITEM) {
			final String venueId = dataAdapter.getValue(position, IntentFactory.VENUE);
			intent = this.getVenueDetails(venueId);
		} else {
			throw new RuntimeException("Item id does not exist!");
		}
		return intent;
	}

	public Intent getGotoItem(final int itemId, final int itemTypeId, final String venueId, final String venueName, final String venuePromotionUrl, final ActionMask actionMask) {
		Intent intent = null;
		// Only a jukebox item yields an intent; every other type returns null. itemId is
		// sent as "item" and itemTypeId as "type".
		if (itemTypeId == ItemTypes.JUKEBOX_ITEM) {
			intent = this.getMusicSelection(venueId, venueName, venuePromotionUrl, String.valueOf(itemId), String.valueOf(itemTypeId), actionMask);
		}
		return intent;
	}

	/**
	 * View in facebook
	 */
	public Intent getViewInFacebookIntent(final String url) {
		// Unlike getItemIdIntent, this never returns null: an empty URL gives an ACTION_VIEW
		// intent with no data, and a null URL makes Uri.parse throw out of the method.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		final Uri builtUri = Uri.parse(url);
		if (url == null || url.length() <= 0 || builtUri == null) {
			if (VallaRia.isInDebugMode()) {
				Log.e("VallaRia", "Null URL passed through to be opened");
			}
		} else {
			if (url.toLowerCase().contains("facebook")) {
				// Facebook links go through convertFacebookUri; a disabled app makes it return
				// null, which leaves the intent with no data.
				intent.setData(this.convertFacebookUri(url));
			} else {
				intent.setData(builtUri);
			}
		}
		return intent;
	}

	/**
	 * View in twitter
	 */
	public Intent getViewInTwitterIntent(final String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		final Uri builtUri = Uri.parse(url);
		// Same checks and outcome as getViewIntent; Twitter links get no app-specific rewriting.
		if (url == null || url.length() <= 0 || builtUri == null) {
			if (VallaRia.isInDebugMode()) {
				Log.e("VallaRia", "Null URL passed through to be opened");
			}
		} else {
			intent.setData(builtUri);
		}
		return intent;
	}

	/**
	 * Just View
	 */
	public Intent getViewIntent(final String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Parsing happens before the emptiness check, so a null url throws here, while an empty
		// url passes and returns the intent without data.
		final Uri builtUri = Uri.parse(url);
		if (url == null || url.length() <= 0 || builtUri == null) {
			if (VallaRia.isInDebugMode()) {
				Log.e("VallaRia", "Null URL passed through to be opened");
			}
		} else {
			intent.setData(builtUri);
		}
		return intent;
	}

	public Intent getWebPromo(final String url, final String toastMessage) {
		final Intent intent = new Intent(this.context, WebPromo.class);
		// The promotion URL becomes the data Uri, and the message is stored under the extra key
		// "key toast message", spaces included.
		intent.setData(Uri.parse(url));
		intent.putExtra("key toast message", toastMessage);
		return intent;
	}

	/**
	 * intent for the facebook authorisation screen
	 */
	public Intent getFacebookAuth() {
		return new Intent(this.context, FacebookAuthorisation.class);
	}

	public Intent getSpotifyLogin() {
		return new Intent(this.context, SpotifyLogin.class);
	}

	public Intent getInAppPurchase(final int topUpContext) {
		// putExtra returns the same intent, so the top-up context int is attached in one
		// expression under com.vallaria.TopUpContext.
		return new Intent(this.context, CreditsTopUpActivity.class).putExtra("com.vallaria.TopUpContext", topUpContext);
	}
}
