/*
 * Base for a venue's music digest screen: it reads the venue from the launching intent, polls the
 * venue's play history and keeps a live now-playing section current. refresh sends a play-history
 * request unless one is in flight. The reply feeds updatePlayHistory, which posts new now-playing
 * items through the handler to the cached live adapter, and onPlayHistoryRequestEnded schedules
 * the next refresh on a timer. Subclasses build the section list in onSuccess by calling
 * resetAdapter, then addAdapter and addSectionSeparator per section, then setAdapter and
 * beginNowPlayingUpdatesIfRequired. Clicks on the live song go to machine control when the mask
 * allows it; other clicks run the item's actions.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallaria.actions.ActionHandler;
import com.vallaria.activity.Refreshable;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.RecyclerSectionSeparator;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.machinecontrol.MachineControl;

import org.codehaus.jackson.JsonNode;

abstract class MusicDigestFragment extends VallaRiaRecyclerViewFragment implements RecyclerAdapterOnClickListener,
	VallaRiaApiListener, Refreshable
{
	private String venueId;
	
	/**
	 * Counts of sections added so far; resetAdapter zeroes them and subclasses increment them in
	 * addAdapter, and numSecondarySections feeds isPrimarySection.
	 */
	int numPrimarySections;
	int numSecondarySections;
	protected MergeRecyclerAdapter mergeAdapter;

	/**
	 * Polling delays: the boosted delay is used for up to BOOST_COUNT scheduled refreshes after a
	 * resume with a known song, then the default applies.
	 */
	private final int DEFAULT_REFRESH_DELAY = 7000; //ms
	private final int BOOSTED_REFRESH_DELAY = 3000; //ms
	private final int BOOST_COUNT = 10;
	/**
	 * Set by refresh and cleared in onPlayHistoryRequestEnded, so a new play-history request is
	 * not sent while one is outstanding.
	 */
	private boolean loading = false;
	private int boostRefreshCount = 0;
	private boolean isSingleFragmentLayout = true;
	/*Machine control stuff*/
	protected int machineControlMask = 0;
	/**
	 * Digest hash from the last response, compared and replaced by musicDigestChanged.
	 */
	private String lastDigestHash = "";
	private final static int NOWPLAYING_UPDATED = (1<<13);
	/**
	 * Created with the default constructor, so messages run on the looper of the thread that
	 * builds the fragment; the live adapter gets its new items there when updatePlayHistory posts
	 * NOWPLAYING_UPDATED.
	 */
	protected Handler handler=new Handler() {
		@Override
		public void handleMessage(Message message)
		{
			if( message.what == NOWPLAYING_UPDATED ) {
				if(  nowPlayingItems != null  && liveNowPlayingAdapter != null)
				{
					liveNowPlayingAdapter.setJson(nowPlayingItems);
				}
			}
			super.handleMessage(message);
		}	
    };
    View rootView;
    //Live Now Playing
    private JsonNode nowPlayingItems;
    private RecyclerJsonAdapter liveNowPlayingAdapter;
    private String lastSongId;
    private String venueName;
    private String venuePromotionUrl;
    
    /**
     * Posted with a delay by requestDelayedNowPlayingRefresh and removed by onPause, resetAdapter
     * and refresh.
     */
    private final Runnable refreshPlayHistory = new Runnable(){
		@Override
		public void run()
		{
			refresh();
		}
    };
    
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if(context instanceof Activity)
			loadIntentArguments((Activity) context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(handler!=null)
		    handler.removeCallbacks(refreshPlayHistory);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resuming with a known song turns on the boosted polling rate.
		if( lastSongId != null &&
			lastSongId.length() > 0 ) {
			boostRefreshCount = BOOST_COUNT;
		}
		refresh();
	}

	private void loadIntentArguments(Activity activity)
	{
		Intent intent = activity.getIntent();
		Uri data = intent.getData();
		// All parameters come from the intent's data URI; machinecontrolmask must be an integer
		// string or parseInt throws, and an empty venue id aborts attach with an exception.
		this.venueId = data.getQueryParameter("venue");
		this.venueName = data.getQueryParameter("venuename");
		this.venuePromotionUrl = data.getQueryParameter("venuepromotionurl");

		String machineControlMaskStr = data.getQueryParameter("machinecontrolmask");
		this.machineControlMask = Integer.parseInt(machineControlMaskStr);


		if (TextUtils.isEmpty(venueId))
		{
			throw new RuntimeException("Venue Id must be set in the intent's query uri");
		}

	}

	boolean isPrimarySection(int templateId)
	{
		// Every section counts as primary in a single-fragment layout or once secondary sections
		// exist; otherwise the two matrix templates are excluded, e.g. a matrix-small section in a
		// split layout with no secondary sections is not primary.
		boolean isPrimarySection = isSingleFragmentLayout || numSecondarySections > 0;
		if (!isPrimarySection)
		{
			// templates 201 and 202 are left to the secondary layout
			isPrimarySection = templateId != AdapterFactory.TEMPLATE_SONGLIST_MATRIX_SMALL && templateId != AdapterFactory.TEMPLATE_SONGLIST_MATRIX_MEDIUM;
		}
		
		return isPrimarySection;
	}
	
	/**
	 * Must run before sections are added, as it creates the merge adapter that addAdapter and
	 * addSectionSeparator fill; it also cancels polling and forgets the live adapter and last
	 * song, so a rebuilt list starts its now-playing tracking afresh.
	 */
	void resetAdapter()
	{
		if(handler!=null)
		    handler.removeCallbacks(refreshPlayHistory);
		liveNowPlayingAdapter = null;
		lastSongId = "";
		this.setAdapter(null);
		mergeAdapter = new MergeRecyclerAdapter();

		numPrimarySections = 0;
		numSecondarySections = 0;
	}
	
	void setAdapter()
	{
		this.setAdapter(mergeAdapter);
		// Attaches the filled merge adapter, then restores the saved list position.
		restoreListPosition();
	}

	void addSectionSeparator(RecyclerSectionSeparator separator, RecyclerAdapter sectionAdapter)
	{
		addRecyclerSectionSeparator(mergeAdapter, separator, sectionAdapter);
	}
	
	protected void refresh()
	{
		// Calls made while a request is outstanding do nothing; otherwise any pending delayed
		// refresh is cancelled so the timer restarts from this reply.
		if (!loading)
		{
			loading = true;
			startRefreshAnimation();
			VallaRiaApiService api = VallaRiaApiService.getInstanceOf();
			disposable.add(api.getPlayHistory(venueId, 1, vallaRia.getApplicationContext(), this));
			if(handler!=null)
			    handler.removeCallbacks(refreshPlayHistory);
		}
	}
	/**
	 * 
	 * @param json
	 * @return true if json.get("Hash") is missing or has changed.
	 */
	boolean musicDigestChanged(JsonNode json){
		boolean digestChanged = false;
		// A present Hash is trimmed, compared with the previous one and stored, so a new hash
		// yields true and the same hash on the next response yields false.
		if ( json.has("Hash") == true){
			String newHash = json.get("Hash").asText().trim();
			digestChanged = !newHash.equals(lastDigestHash);
			lastDigestHash = newHash;
		}
		else {
			//no hash so only way to be sure is always to update.
			digestChanged = true;
		}
		return digestChanged;
	}
	
	
	void cacheAdapterIfNowPlaying(long itemType, JsonNode section, RecyclerAdapter adapter){
		// Check if this section is "Now Playing"
		if(itemType == ItemTypes.SONG_ITEM)
		{
			JsonNode custom = section.findValue("Custom");
			// Only a song section whose Custom object has Live set to true becomes the live
			// adapter; it is cast to RecyclerJsonAdapter so its items can be replaced later.
			if (custom != null && custom.has("Live") && custom.findValue("Live").asBoolean() == true) {
				liveNowPlayingAdapter = (RecyclerJsonAdapter) adapter;
			}
		}
		
	}
	
	private void updatePlayHistory(JsonNode json)
	{
		//check the Live Now Playing Items
		if(liveNowPlayingAdapter != null) {
			JsonNode newNowPlayingItems = null; //set in for loop
			if ( json.has("Sections") ) {
				for (JsonNode section : json.get("Sections")){
					// The first section whose ItemTypeId is SONG_ITEM supplies the new now-playing
					// items, and its top item's Data.SongId identifies the song.
					if(section.findValue("ItemTypeId").asLong() == ItemTypes.SONG_ITEM) {
						newNowPlayingItems = section.findValue("Items");
						break;
					}
				}

				if( newNowPlayingItems != null && newNowPlayingItems.size() > 0 ) {
					JsonNode topItem = newNowPlayingItems.get(0);
					if( topItem != null && topItem.has("Data") ) {
						JsonNode data = topItem.findValue("Data");
						String songId = data.findValue("SongId").asText().trim();
						
						// A change of song, compared ignoring case, replaces the items and posts
						// NOWPLAYING_UPDATED; if a song was already known the boost is cancelled,
						// so polling returns to the default delay once the change is seen.
						if( !songId.equalsIgnoreCase(lastSongId) ) {
							if( lastSongId.length() > 0 ) {
								boostRefreshCount = 0;
							}
							lastSongId = songId;
							nowPlayingItems = newNowPlayingItems;
							Message msg = Message.obtain();
							msg.what = NOWPLAYING_UPDATED;
							if( handler != null ) {
								handler.sendMessage(msg);
							}
						}
					}
				}
				
			} else {
				return;
			}
		}
	}
	
	private void requestDelayedNowPlayingRefresh() {
		//If we have a live now playing song start the refresh logic
		if( liveNowPlayingAdapter != null && handler!=null ) {
			int delayMs = DEFAULT_REFRESH_DELAY;
			// Each boosted scheduling uses one unit of boostRefreshCount, e.g. 10 units give ten
			// 3000 ms waits before delays return to 7000 ms.
			if( boostRefreshCount > 0 ){
				delayMs = BOOSTED_REFRESH_DELAY;
				Log.d("NOWPLAYING", "boostRefreshCount=" + boostRefreshCount + " using delay=" + delayMs);
				boostRefreshCount--;
			} else {
				Log.d("NOWPLAYING", "boostRefreshCount=" + 0 + " using delay=" + delayMs);
			}
			handler.postDelayed(refreshPlayHistory, delayMs);
		}
	}
	
	void beginNowPlayingUpdatesIfRequired() {
		// Only when a live section exists: fetches at once and also schedules a delayed refresh.
		if( liveNowPlayingAdapter != null ){
			refresh();
			requestDelayedNowPlayingRefresh();
		}
	}
	//Returns true if the click was handled as a now playing machine control click
	private boolean seeIfClickedOnNowPlayingSong(RecyclerAdapter adapter, int position) {
		//Do this only if machine control is allowed
		if( machineControlMask > 0 ) {
			//Only interested if this is the live now playing adapter
			if( adapter == liveNowPlayingAdapter ) {
				JsonNode item = ((RecyclerJsonAdapter)adapter).getItem(position);
				if( item != null ) {
					MachineControl control = new MachineControl( machineControlMask );
					control.onNowPlayingClick(getActivity(), item, venueId, venueName, venuePromotionUrl);
					return true;
				} else {
					// Returning false for a null item lets onClick fall back to the item's
					// actions.
					return false;
				}
				
			} else {
				return false;
			}
		} else{
			return false;
		}
	}
	
	private void onPlayHistoryRequestEnded()
	{
		// Schedules the next poll before clearing loading; failures and errors also end here, so
		// polling continues after a failed request.
		requestDelayedNowPlayingRefresh();
		stopRefreshAnimation();
		loading = false;
	}
	
	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse result)
	{
		// Only play-history replies are handled; the now-playing update runs before the request is
		// marked ended.
		if(requestCode == VallaRiaApiObserver.SAO_PLAYHISTORY){
			JsonNode json = result.getJsonNode();
			if (json!= null)
			{
				updatePlayHistory(json);
				onPlayHistoryRequestEnded();
				Log.d("SAPI", json.toString());
				
			}
			else
			{
				Log.d("SAPI", "Venue::onVallaRiaApiSuccess - got success but JSON node empty");
			}
		}

	}

	@Override
	public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response)
	{
		super.onVallaRiaApiFailure(requestCode, response);
		// Runs whatever the request code, so the loading flag is cleared after any failed request.
		onPlayHistoryRequestEnded();
		
	}

	@Override
	public void onVallaRiaApiError(int requestCode, Throwable t)
	{
		super.onVallaRiaApiError(requestCode, t);
		onPlayHistoryRequestEnded();
		
	}

	@Override
	public abstract void onSuccess(JsonNode json);
	
	@Override
	public void onClick(RecyclerJsonAdapter adapter, View parent, View v, Long typeId, int position)
	{
		JsonNode item = adapter.getItem(position);

		boolean handled = false;
		//If this is a song section, check if it was a click on the live now playing song
		if (typeId == ItemTypes.SONG_ITEM) {
			handled = seeIfClickedOnNowPlayingSong(adapter, position);
		}

		if( !handled ) {
			ActionHandler handler = new ActionHandler(item);

			if (handler.numActions() > 0)
			{
				handler.performActions(getActivity());
			}
		}
	}
	
	public void setIsSingleFragmentLayout(boolean isSingleFragmentLayout)
	{
		this.isSingleFragmentLayout = isSingleFragmentLayout;
	}

	protected abstract void addAdapter(RecyclerAdapter adapter);
}
