/*
 * Searches a venue's songs as the user types, shows the matches in a recycler list and opens a
 * song's tune-in screen when one is tapped. Text edits are debounced through the shared handler:
 * each change cancels the pending refresh runnable and reposts it 200 ms later. refreshSongList
 * then either sends a music search or, for filters shorter than two characters, feeds an empty
 * array. Results come back through onVallaRiaApiSuccess into showFilteredSongs and setSongJson,
 * which store them in songSearchItems and send SONGSEARCH_UPDATED so the handler swaps the adapter
 * data and toggles the list against the background text. Offline and server-failure results reach
 * the same handler through showErrorDialog.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.Nearby;
import com.vallaria.activity.Search;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.dialogs.DialogManager;
import com.vallaria.factory.AdapterFactory;
import com.zendetra.loader.CompletedTask;

import org.codehaus.jackson.JsonNode;

/**
 * Acts as its own API listener for the music search and as click listener for the song adapter it
 * creates.
 */
public class SongSearch extends VallaRiaRecyclerViewFragment implements VallaRiaApiListener, RecyclerAdapterOnClickListener
{

	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Filters shorter than this are not sent to the server; the shown list is emptied instead.
	 */
	private static final int MIN_SONG_SEARCH_FILTER = 2;
	/**
	 * Delay between the last text change and the search request, so a burst of keystrokes yields
	 * one request.
	 */
	private static final int UPDATE_DEFER_IN_MS = 200;
	private EditText mSearchBox;

	private View mRootView;
	private TextView mBackground;

	private RecyclerView mListView;

	/**
	 * Cleared after the first dialog unless showErrorDialogsMoreThanOnce returns true, so by
	 * default each error dialog shows at most once per fragment instance.
	 */
	private boolean showOfflineDialog = true;
	private boolean showServerFailureDialog = true;

	/**
	 * Private handler codes: showErrorDialog sends the first two and setSongJson sends the third.
	 */
	private static final int OFFLINE_CODE = 10101;
	private static final int SERVER_FAILURE_CODE = 10201;
	private static final int SONGSEARCH_UPDATED = 10301;

	private MergeRecyclerAdapter mergeAdapter;
	private RecyclerJsonAdapter songSearchAdapter;

	/**
	 * Created without a looper argument, so it handles messages on the thread that built the
	 * fragment, and all view updates below happen there.
	 */
	private final Handler handler = new Handler()
	{
		public void handleMessage(Message message)
		{
			VallaRiaFragmentActivity activity = (VallaRiaFragmentActivity) getActivity();
			switch(message.what)
			{
				case OFFLINE_CODE:
					if (showOfflineDialog)
					{
						showOfflineDialog = showErrorDialogsMoreThanOnce();
						new DialogManager().showNoInternet(activity);
					}
					super.handleMessage(message);
					break;
				case SERVER_FAILURE_CODE:
					// No server-failure dialog appears while the host is Nearby, but the list is
					// still refreshed by the fall-through.
					if (showServerFailureDialog && !(activity instanceof Nearby))
					{
						showServerFailureDialog = showErrorDialogsMoreThanOnce();
						new DialogManager().showServerFailure(activity);
					}
					// falls through to refresh the displayed list
				case SONGSEARCH_UPDATED:
					// Empty results are never pushed into the adapter, so the old rows stay in it
					// and are only hidden by the visibility switch below. For example, filter "a"
					// yields an empty array, so the list goes GONE and the background text becomes
					// VISIBLE.
					if (songSearchAdapter != null && songSearchItems != null && songSearchItems.size() > 0)
					{
						songSearchAdapter.setJson(songSearchItems);
					}
					if (mRecyclerView != null)
					{
						mRecyclerView.setVisibility(songSearchItems != null && songSearchItems.size() > 0 ? TextView.VISIBLE : TextView.GONE);
					}
					if (mBackground != null)
					{
						mBackground.setVisibility(songSearchItems != null && songSearchItems.size() > 0 ? TextView.GONE : TextView.VISIBLE);
					}
				// SONGSEARCH_UPDATED also reaches here, and so does code 0, which showErrorDialog
				// sends for any other result.
				default:
					super.handleMessage(message);
					break;
			}
		}
	};

	/**
	 * Kept as a single instance so that removeCallbacks cancels exactly the pending debounced
	 * refresh.
	 */
	private Runnable refresh =
		() ->
		{
			refresh();
		};

	public static SongSearch newInstance(int sectionNumber)
	{
		SongSearch fragment = new SongSearch();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public SongSearch()
	{
		setLayout(R.layout.frag_songsearch);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		// Reset here and looked up again in onViewCreated, which also attaches the listeners.
		mSearchBox = null;
		return mRootView;
	}

	@Override
	public void onResume()
	{
		// Searches with whatever text the box already holds, so results are refetched on returning
		// to the fragment.
		refreshSongList();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Cancels a debounced search that is still pending so it cannot fire while paused.
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Latest results handed over by setSongJson and read by the handler on SONGSEARCH_UPDATED.
	 */
	private JsonNode songSearchItems;

	private void addListeners()
	{
		if (mSearchBox != null)
		{
			mSearchBox.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable arg0)
				{
					// Remove, then repost: typing "abc" quickly leaves one refresh, 200 ms after
					// the "c".
					handler.removeCallbacks(refresh);
					handler.postDelayed(refresh, UPDATE_DEFER_IN_MS);
				}

				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{
				}

				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{
				}
			});

			// Only tracks focus; the touch and click listeners below use it to decide whether to
			// hide the keyboard.
			mSearchBox.setOnFocusChangeListener((view, hasFocus) ->
				{
					keyboardMaybeOpen = hasFocus;
				});
		}
		if (mListView == null)
		{
			mListView = getRecyclerView();
		}
		if (mListView != null)
		{
			mListView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					// Returns false so the list still gets the touch and scrolls. The first touch
					// while the box has focus also drops that focus and hides the keyboard.
					if (keyboardMaybeOpen)
					{
						keyboardMaybeOpen = false;
						mSearchBox.clearFocus();
						hideSoftKeyboard();
					}
					return false;
				}

			});
		}
		if (mBackground != null)
		{
			mBackground.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (keyboardMaybeOpen)
					{
						keyboardMaybeOpen = false;
						mSearchBox.clearFocus();
						hideSoftKeyboard();
					}
				}
			});
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		mSearchBox = (EditText) mRootView.findViewById(R.id.song_search_filter);
		mBackground = (TextView) mRootView.findViewById(R.id.song_background);
		addListeners();
	}

	/**
	 * The first call only builds the merge adapter around a song adapter made from the given JSON
	 * and installs it. Later calls store the JSON and let the handler update the existing song
	 * adapter. A null argument is ignored.
	 */
	private void setSongJson(JsonNode songSearchJson)
	{
		if (songSearchJson != null)
		{
			if (mergeAdapter == null)
			{
				mergeAdapter = new MergeRecyclerAdapter();
			}
			// Sub-adapter 0 is the song adapter once it exists, so its presence marks whether
			// setup already ran.
			RecyclerAdapter jsonAdapter = mergeAdapter.getSubAdapterCount() > 0 ? mergeAdapter.getSubAdapter(0) : null;
			if (jsonAdapter == null)
			{
				jsonAdapter = AdapterFactory.getRecyclerAdapter(getActivity(), songSearchJson, ItemTypes.SONG_ITEM, AdapterFactory.TEMPLATE_SONGLIST);
				if (jsonAdapter != null)
				{
					jsonAdapter.setOnClickListener(this);
					songSearchAdapter = (RecyclerJsonAdapter) jsonAdapter;
				}
				mergeAdapter.addAdapter(jsonAdapter);
				setAdapter(mergeAdapter);
			}
			else
			{
				songSearchItems = songSearchJson;
				Message message = Message.obtain();
				message.what = SONGSEARCH_UPDATED;
				if (handler != null)
				{
					handler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Does nothing until onViewCreated has found the search box.
	 */
	private void refreshSongList()
	{
		if (mSearchBox != null)
		{
			String filter = mSearchBox.getText().toString();
			if (filter.length() >= MIN_SONG_SEARCH_FILTER)
			{
				// The host activity must be a Search; its venue id scopes the search.
				Search searchActivity = (Search) getActivity();
				String venueId = searchActivity.getVenueId();
				VallaRiaApiService songSearchService = VallaRiaApiService.getInstanceOf();
				// The answer arrives in onVallaRiaApiSuccess under request code SAO_MUSICSEARCH.
				disposable.add(songSearchService.getMusicSearch(venueId, ItemTypes.SONG_ITEM, filter, 0, searchActivity.getApplicationContext(), this));
			}
			else
			{
				// Clears the shown list without a request. The filter length is counted untrimmed,
				// so two spaces still trigger a search.
				setSongJson(VallaRia.getContext().getObjectMapper().createArrayNode());
			}
		}
	}

	/**
	 * Picks the song items out of a response's Sections and passes them on. A response without
	 * Sections, or without a matching section, changes nothing, because setSongJson ignores null.
	 */
	private void showFilteredSongs(JsonNode resultJson)
	{
		JsonNode sections = resultJson.get("Sections");
		if (sections != null)
		{
			JsonNode foundSongs = null;
			// Each section must carry ItemTypeId. Only the first type-2 section with Items is
			// used, the same SONG_ITEM type passed to the search and the adapter factory.
			for (int sectionIdx = 0; sectionIdx < sections.size(); sectionIdx++)
			{
				JsonNode object = sections.get(sectionIdx);
				int itemTypeId = object.get("ItemTypeId").asInt();
				if (itemTypeId == ItemTypes.SONG_ITEM)
				{
					JsonNode songs = object.get("Items");
					if (songs != null)
					{
						foundSongs = songs;
						break;
					}
				}
			}
			boolean updateDisplayedJson = true;
			if (foundSongs != null && mSearchBox != null)
			{
				String searchTerm = mSearchBox.getText().toString().trim();
				long numFoundSongs = foundSongs.size();
				// A non-empty term with zero hits keeps the previous list on screen. Zero hits
				// replace it only when the trimmed term is empty, for example a filter of two
				// spaces.
				updateDisplayedJson = (numFoundSongs != 0 || searchTerm.length() <= 0);
			}
			if (updateDisplayedJson)
			{
				setSongJson(foundSongs);
			}
		}
	}

	/**
	 * Builds the tune-in screen from the song plus venue details read from query parameters of the
	 * host activity's intent data, which must therefore be present.
	 */
	private void showSong(JsonNode song)
	{
		if (song != null)
		{
			Uri venueIntentData = getActivity().getIntent().getData();
			String venueId = venueIntentData.getQueryParameter("venue");
			String venueName = venueIntentData.getQueryParameter("venuename");
			String promoWebsite = venueIntentData.getQueryParameter("venuepromotionurl");
			String controlKey = venueIntentData.getQueryParameter("machinecontrolmask");
			String venueActionMask = venueIntentData.getQueryParameter("actionmask");
			ActionMask actionMask = new ActionMask(venueActionMask);
			// The opened screen may request a song but not search.
			actionMask.allowRequestSong(true);
			actionMask.allowSearch(false);

			Intent showIntent = VallaRia.getIntentFactory().getTuneIn(song, venueId, venueName, promoWebsite, actionMask, controlKey);
			startActivity(showIntent);
		}
	}

	/**
	 * Public entry point that the debounced runnable also uses; it drops any other pending refresh
	 * before searching.
	 */
	public void refresh()
	{
		Log.e("Handlers", "Doing songsearch refresh");
		handler.removeCallbacks(refresh);
		refreshSongList();
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response)
	{
		switch(requestCode)
		{
			case VallaRiaApiObserver.SAO_MUSICSEARCH:
				// Every outcome of the music search, whether success, failure or error, stops the
				// refresh animation.
				stopRefreshAnimation();
				JsonNode resultJson = response.getJsonNode();
				if (resultJson != null)
				{
					showFilteredSongs(resultJson);
				}
				break;
		}
	}

	@Override
	public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response)
	{
		switch(requestCode)
		{
			case VallaRiaApiObserver.SAO_MUSICSEARCH:
				stopRefreshAnimation();
				break;
		}
	}

	@Override
	public void onVallaRiaApiError(int requestCode, Throwable t)
	{
		super.onVallaRiaApiError(requestCode, t);
		switch(requestCode)
		{
			case VallaRiaApiObserver.SAO_MUSICSEARCH:
				stopRefreshAnimation();
				break;
		}
	}

	/**
	 * The position is looked up in the adapter that reported the click.
	 */
	public void onClick(RecyclerJsonAdapter adapter, View v, View targetView, Long id, int position)
	{
		JsonNode jsonItem = adapter.getItem(position);
		if (jsonItem != null)
		{
			showSong(jsonItem);
		}
	}

	private boolean keyboardMaybeOpen = false;

	/**
	 * Returns false here, so each error dialog shows once. A subclass can override this to show
	 * the dialog every time.
	 */
	protected boolean showErrorDialogsMoreThanOnce()
	{
		return false;
	}

	/**
	 * Hides the keyboard for whichever view has focus, and does nothing when the input service,
	 * the focused view or its window token is missing.
	 */
	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			Activity activity = getActivity();
			if (activity != null)
			{
				View currentFocus = activity.getCurrentFocus();
				if (currentFocus != null)
				{
					IBinder windowToken = currentFocus.getWindowToken();
					if (windowToken != null)
					{
						imm.hideSoftInputFromWindow(windowToken, 0);
					}
				}
			}
		}
	}

	/**
	 * Maps a task result to a handler code. Anything other than OFFLINE or SERVER_FAILURE sends 0,
	 * which only reaches the default branch.
	 */
	public void showErrorDialog(CompletedTask.Result result)
	{
		int resultCode = 0;
		if (result == CompletedTask.Result.OFFLINE)
		{
			resultCode = OFFLINE_CODE;
		}
		else if (result == CompletedTask.Result.SERVER_FAILURE)
		{
			resultCode = SERVER_FAILURE_CODE;
		}
		handler.sendEmptyMessage(resultCode);
	}
}
