/*
 * Lets the user browse a venue's artists, filter them by typing in a search box, and pick one to
 * see that artist's songs. onViewCreated wires the listeners and the letter shortcuts, then starts
 * loading. The artist list arrives in onVallaRiaApiSuccess and goes through setArtistsAvailable
 * into refreshArtistList, which filters and rebinds the list on every keystroke. Picking an artist
 * starts a music search, and the reply opens either one song or a song list. One Handler on the
 * fragment serializes overlay visibility, load retries and error dialogs, and the focus, touch and
 * background listeners share the keyboardMaybeOpen flag to decide when the shortcut overlay may
 * show.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.Nearby;
import com.vallaria.activity.Search;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.adapters.ArtistsJsonAdapter;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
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

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;

/**
 * This Fragment shows artists you can search for.
 *
 */
public class ArtistSearch extends VallaRiaRecyclerViewFragment implements VallaRiaApiListener, RecyclerAdapterOnClickListener
{
    /**
     * One letter-range shortcut label over the list: it remembers the first list position whose
     * artist name starts inside its range, and scrolls there when tapped.
     */
    private class SearchShortcut
    {
        /**
         * Inclusive range bounds in lower case, taken from the label's first and last characters
         * after trimming; a label reading "A - E" gives 'a' to 'e'.
         */
        private char   firstCh_, lastCh_;
        /**
         * The list position to scroll to, or INVALID_SHORTCUT when no shown artist falls in range;
         * refreshArtistList resets and refills it.
         */
        private int    row_     = INVALID_SHORTCUT;
        private TextView control_;
        private RecyclerView recyclerView;

        SearchShortcut(TextView control, RecyclerView recyclerView)
        {
            control_ = control;
            this.recyclerView = recyclerView;
            if (control_ != null)
            {
                // The label text must be non-empty after trimming, because charAt(0) is read next.
                String s = control_.getText().toString().trim().toLowerCase();

                firstCh_ = s.charAt(0);
                lastCh_  = s.substring(s.length() - 1).charAt(0);

                control.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is checked against the adapter's current item count because the
                        // row was set for the full list and the adapter may have been replaced
                        // since.
                        if (SearchShortcut.this.recyclerView != null)
                        {
                            RecyclerView.Adapter adapter = SearchShortcut.this.recyclerView.getAdapter();

                            if (adapter != null)
                            {
                                if (row_ != INVALID_SHORTCUT && row_ < adapter.getItemCount())
                                {
                                    SearchShortcut.this.recyclerView.scrollToPosition(row_);
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Compares raw char values, so only characters whose codes lie between the two bounds
         * match; names starting with a digit fall outside a range like 'a' to 'e'.
         */
        private boolean inRange(char ch)
        {
            return ((ch >= firstCh_) && (ch <= lastCh_));
        }

        private void setRow(int row)
        {
            row_ = row;
        }

        private int getRow()
        {
            return row_;
        }
    }

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final int    KEYBOARD_HIDE_DELAY_MS = 500;
    private static final int    INVALID_SHORTCUT = -1;

	/**
	 * Shortcuts keyed by the lower-case first letter of each label; two labels that start with the
	 * same letter would leave only the later one in the map.
	 */
	private Map<String, SearchShortcut> shortcutMap_;
    private TextView mBackground;
    private LinearLayout mShortcutOverlay;
    private View mRootView;
    private EditText mSearchBox;
	private RecyclerView	mRecyclerView;
    /**
     * The full "Artists" array from the last successful load; refreshArtistList does nothing while
     * it is null.
     */
    private JsonNode artists;
    /**
     * The array currently bound to the list: the full list, the last non-empty filter result, or
     * the full list again when nothing has matched yet.
     */
    private JsonNode filteredArtists;

    private boolean  showOfflineDialog            = true;
    private boolean  showServerFailureDialog      = true;

    /**
     * True while the search box holds focus, which means the keyboard may be covering the screen;
     * the overlay is kept hidden while it is set.
     */
    private boolean    keyboardMaybeOpen = false;

    /**
     * SHOW_SHORTCUT_OVERLAY and HIDE_SHORTCUT_OVERLAY show and hide the shortcut overlay,
     * INITIAL_LOAD_ARTISTS retries the artist load, and showErrorDialog posts the dialog codes.
     */
    private final Handler handler = new Handler(){
        // Runs on the looper of the thread that built the fragment, so dialogs and visibility
        // changes posted from other paths land there in order.
        @Override
        public void handleMessage(Message msg)
        {
            VallaRiaFragmentActivity activity = (VallaRiaFragmentActivity) getActivity();

            switch (msg.what)
            {
                // Offline dialog
                case OFFLINE_CODE:
                    if (showOfflineDialog)
                    {
                        // After the first dialog, whether later offline errors show again depends
                        // on showErrorDialogsMoreThanOnce.
                        showOfflineDialog = showErrorDialogsMoreThanOnce();
                        new DialogManager().showNoInternet(activity);
                    }
                    break;

                // Server failure dialog
                case SERVER_FAILURE_CODE:
                    // The server failure dialog is never shown when the host is a Nearby activity,
                    // but the overlay below is still made visible in every case.
                    if (showServerFailureDialog && !(activity instanceof Nearby))
                    {
                        showServerFailureDialog = showErrorDialogsMoreThanOnce();
                        new DialogManager().showServerFailure(activity);
                    }

                    if (mShortcutOverlay != null)
                    {
                        mShortcutOverlay.setVisibility(View.VISIBLE);
                    }
                    break;

                // Show shortcut overlay
                case SHOW_SHORTCUT_OVERLAY:
                    if (mShortcutOverlay != null)
                    {
                        mShortcutOverlay.setVisibility(View.VISIBLE);
                    }
                    break;

                // Delayed load of artists
                case INITIAL_LOAD_ARTISTS:
                    beginLoadArtists();
                    break;

                // Hide shortcut overlay
                case HIDE_SHORTCUT_OVERLAY:
                    if (mShortcutOverlay != null)
                    {
                        mShortcutOverlay.setVisibility(View.GONE);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

	public ArtistSearch()
	{
		setLayout(R.layout.frag_artistsearch);
	}

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ArtistSearch newInstance(int sectionNumber)
    {
        // The section number is stored in the arguments Bundle rather than a field, so it is kept
        // when the system recreates the fragment.
        ArtistSearch fragment = new ArtistSearch();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Keeps the root view so initShortcutMap can look up the shortcut labels later; the three
     * views stay null if the superclass returns no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        if (mRootView != null)
        {
            mSearchBox         = (EditText)   mRootView.findViewById(R.id.artist_search_filter);
            mBackground        = (TextView)   mRootView.findViewById(R.id.artist_background);
            mShortcutOverlay   = (LinearLayout) mRootView.findViewById(R.id.shortcut_overlay);
        }

        return mRootView;
    }

	/**
	 * Needs mRootView from onCreateView and the list from addListeners. Each of the six labels
	 * must exist in the layout and have text, or the lookup or substring throws.
	 */
	private void initShortcutMap(RecyclerView recyclerView)
	{
		shortcutMap_ 					= new HashMap<String, SearchShortcut>();
		TextView searchShortcut1 		= (TextView) mRootView.findViewById(R.id.search_shortcut_1);
		String shortcutKeyValue 		= searchShortcut1.getText().toString().trim().substring(0, 1).toLowerCase();
		SearchShortcut searchShortcut	= new SearchShortcut(searchShortcut1, recyclerView);
		// This starting row is cleared by refreshArtistList before any list is shown, so the first
		// label only scrolls once an artist falls in its range.
		searchShortcut.setRow(0);
		shortcutMap_.put(shortcutKeyValue, searchShortcut);

		TextView searchShortcut2	= (TextView) mRootView.findViewById(R.id.search_shortcut_2);
		shortcutKeyValue 			= searchShortcut2.getText().toString().trim().substring(0, 1).toLowerCase();
		searchShortcut 				= new SearchShortcut(searchShortcut2, recyclerView);
		shortcutMap_.put(shortcutKeyValue, searchShortcut);


		TextView searchShortcut3	= (TextView) mRootView.findViewById(R.id.search_shortcut_3);
		shortcutKeyValue 			= searchShortcut3.getText().toString().trim().substring(0, 1).toLowerCase();
		searchShortcut 				= new SearchShortcut(searchShortcut3, recyclerView);
		shortcutMap_.put(shortcutKeyValue, searchShortcut);

		TextView searchShortcut4	= (TextView) mRootView.findViewById(R.id.search_shortcut_4);
		shortcutKeyValue 			= searchShortcut4.getText().toString().trim().substring(0, 1).toLowerCase();
		searchShortcut 				= new SearchShortcut(searchShortcut4, recyclerView);
		shortcutMap_.put(shortcutKeyValue, searchShortcut);

		TextView searchShortcut5	= (TextView) mRootView.findViewById(R.id.search_shortcut_5);
		shortcutKeyValue 			= searchShortcut5.getText().toString().trim().substring(0, 1).toLowerCase();
		searchShortcut 				= new SearchShortcut(searchShortcut5, recyclerView);
		shortcutMap_.put(shortcutKeyValue, searchShortcut);

		TextView searchShortcut6	= (TextView) mRootView.findViewById(R.id.search_shortcut_6);
		shortcutKeyValue 			= searchShortcut6.getText().toString().trim().substring(0, 1).toLowerCase();
		searchShortcut 				= new SearchShortcut(searchShortcut6, recyclerView);
		shortcutMap_.put(shortcutKeyValue, searchShortcut);
    }

    /**
     * Marks every shortcut as pointing nowhere; it runs before each rebuild so that rows from an
     * older list are never used.
     */
    private void clearShortcutMap()
    {
        if (shortcutMap_ != null)
        {
            for (Map.Entry<String, SearchShortcut> shortcutEntry : shortcutMap_.entrySet())
            {
                shortcutEntry.getValue().setRow(INVALID_SHORTCUT);
            }
        }
    }

    /**
     * With a delay, only a show is queued. Any hide, and any call with delay 0, applies at once
     * and cancels pending shows. For example, the search box gaining focus hides the overlay
     * immediately, and losing it with an empty box shows it 500 ms later.
     */
    private void setShortcutOverlayVisible(int msDelay)
    {
        int textBoxLength = 0;
        if (mShortcutOverlay != null)
        {
            boolean shouldShow = false;

            if (mSearchBox != null)
            {
                String filterText = mSearchBox.getText().toString();

                textBoxLength = filterText.length();
            }

            // The overlay shows only when the keyboard is not thought open and the box is empty,
            // because the letter rows are only filled for the unfiltered list.
            shouldShow = !keyboardMaybeOpen && (textBoxLength == 0);

            if (msDelay != 0 && shouldShow)
            {
                int messageToSend = shouldShow ? SHOW_SHORTCUT_OVERLAY : HIDE_SHORTCUT_OVERLAY;

                handler.sendEmptyMessageDelayed(messageToSend, msDelay);
            }
            else
            {
                // A show still waiting would undo this.
                handler.removeMessages(SHOW_SHORTCUT_OVERLAY);
                mShortcutOverlay.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets mRecyclerView as a side effect, so it must run before initShortcutMap and before any
     * refreshArtistList call.
     */
    private void addListeners()
    {
        if (mSearchBox != null)
        {
            mSearchBox.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Each edit refilters the whole list and rebuilds the adapter; no debounce is
                    // applied.
                    refreshArtistList();
                }
            });

            mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Focus is used as a sign of the keyboard state, since the keyboard itself is
                    // not queried.
                    keyboardMaybeOpen = hasFocus;
                    setShortcutOverlayVisible(KEYBOARD_HIDE_DELAY_MS);
                }
            });
        }

        // The list of the view just made; a view made again has a new one.
        mRecyclerView = getRecyclerView();

        if (mRecyclerView != null)
        {
            mRecyclerView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    // A touch on the list while the search box has focus closes the keyboard and
                    // lets the overlay come back after the delay.
                    if (keyboardMaybeOpen)
                    {
                        keyboardMaybeOpen = false;
                        mSearchBox.clearFocus();
                        hideSoftKeyboard();
                        setShortcutOverlayVisible(KEYBOARD_HIDE_DELAY_MS);
                    }

                    // Returning false leaves the touch unconsumed, so the list still scrolls and
                    // taps still reach the items.
                    return false;
                }
            });
        }

        if (mBackground != null)
        {
            // The background text shows only when the list is empty; tapping it closes the
            // keyboard the same way a touch on the list does.
            mBackground.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (keyboardMaybeOpen)
                    {
                        keyboardMaybeOpen = false;
                        mSearchBox.clearFocus();
                        hideSoftKeyboard();
                        setShortcutOverlayVisible(KEYBOARD_HIDE_DELAY_MS);
                    }

                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
	{
        super.onViewCreated(view, savedInstanceState);
        // Order matters: addListeners fills mRecyclerView, which initShortcutMap passes to every
        // shortcut, and only then is loading started.
        addListeners();
		initShortcutMap(mRecyclerView);
        beginLoadArtists();
    }

    /**
     * This waits for hasRefreshMenu, retrying every 250 ms through message INITIAL_LOAD_ARTISTS,
     * with no limit on retries.
     */
    public void beginLoadArtists()
    {
        // Loading waits on hasRefreshMenu, probably so that startRefreshAnimation in
        // getAvailableArtists has something to animate.
        if (hasRefreshMenu())
        {
            getAvailableArtists();
        }
        else
        {
            handler.sendEmptyMessageDelayed(INITIAL_LOAD_ARTISTS, 250);
        }
    }

    private void setArtistsAvailable(JsonNode artists)
    {
        if (artists != null)
        {
            // A reply without an "Artists" field makes this null, so the list is left empty and
            // later refreshes return early.
            this.artists = artists.get("Artists");
            refreshArtistList();
        }
    }

    /**
     * Rebuilds the adapter from scratch each time, using the current box text. A filter keeps
     * artists whose lower-cased name contains the lower-cased text; an empty box shows all artists
     * and fills the shortcut rows.
     */
    @SuppressWarnings("unchecked")
    private void refreshArtistList()
    {
        if ((artists == null) || (mSearchBox == null))
        {
            return;
        }

        int    filteredArtistCount = 0;
        String filterText          = mSearchBox.getText().toString();
        int    textBoxLength       = filterText.length();

        // Called with delay 0, so the overlay is shown or hidden at once to match the box as it is
        // now.
        setShortcutOverlayVisible(0);

        clearShortcutMap();

        if (textBoxLength > 0)
        {
            filterText = filterText.toLowerCase();

            ArrayNode filterArtists = VallaRia.getContext().getObjectMapper().createArrayNode();

            for (int i = 0; i < artists.size(); i++)
            {
                JsonNode artist = artists.get(i);
                String   name   = artist.get("Name").asText().toLowerCase();

                if (name.contains(filterText))
                {
                    filterArtists.add(artist);
                }

                // The count is taken inside the loop, so it holds the final match count once the
                // loop ends.
                filteredArtistCount = filterArtists.size();
            }

            // A filter with no matches keeps the previous non-empty result on screen. For example,
            // with Abba and Blur loaded, typing "bl" shows Blur, and typing "blx" keeps Blur
            // shown. Only when no earlier result exists does the full list appear.
            if (filteredArtistCount > 0)
            {
                filteredArtists = filterArtists;
            }
            else if (filteredArtists == null || (filteredArtists.size() == 0))
            {
                filteredArtists = artists;
            }
        }
        else
        {
            // The shortcut rows are only computed here, for the unfiltered list, so they match
            // adapter positions one to one.
            filteredArtists = artists;

            if (shortcutMap_ != null)
            {
                // (char) -1 is U+FFFF, which a name's first letter is unlikely to equal, so the
                // first artist starts a new letter group.
                char currentAlpha = (char) -1;

                for (int i = 0; i < artists.size(); i++)
                {
                    JsonNode artist = artists.get(i);
                    String   name = artist.get("Name").asText();
                    name = name.trim().toLowerCase();
                    // Each name must be non-empty after trimming, because its first character is
                    // read directly.
                    char firstCharacter = name.charAt(0);

                    if (firstCharacter != currentAlpha)
                    {
                        currentAlpha = firstCharacter;

                        for (Map.Entry<String, SearchShortcut> shortcutEntry : shortcutMap_.entrySet())
                        {
                            SearchShortcut shortcut = shortcutEntry.getValue();
                            // A shortcut takes the index of the first artist whose initial falls
                            // in its range and then keeps it. With names abba, blur and coldplay
                            // and a shortcut for a to c, the row is 0; a shortcut for d to f stays
                            // INVALID_SHORTCUT.
                            if (shortcut.inRange(currentAlpha) && (shortcut.getRow() == INVALID_SHORTCUT))
                            {
                                shortcut.setRow(i);
                            }
                        }
                    }
                }
            }
        }

        // A new adapter is made on every refresh and the click listener is set again, so that
        // onClick receives taps from the current list.
        ArtistsJsonAdapter        artistAdapter = AdapterFactory.getArtistListAdapter(getActivity(), filteredArtists, ItemTypes.ARTIST_ITEM);
		artistAdapter.setOnClickListener(this);
		mRecyclerView.setAdapter(artistAdapter);

        if (mBackground != null)
        {
            // Because of the fallback above, the background shows only when the loaded artist
            // array itself is empty.
            mBackground.setVisibility(filteredArtists.size() > 0 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Reruns the filter over the loaded artists only; no new request is sent, so the animation
     * starts and stops within the same call.
     */
    public void refresh()
    {
        startRefreshAnimation();

        refreshArtistList();

        stopRefreshAnimation();
    }

    private void showSingleSongByArtists(JsonNode songsByArtist)
    {
        // Only the first item is used; the caller passes this path only when the section holds
        // exactly one song.
        JsonNode song = songsByArtist.get(0);

        if (song != null)
        {
            // The venue details come from query parameters on the host activity's launch URI,
            // which must be present; the same parameters are forwarded to the next screen.
            Uri    intentUri                  = getActivity().getIntent().getData();
            String venueUrlKey                = intentUri.getQueryParameter("venue");
            String venueName                  = intentUri.getQueryParameter("venuename");
            String venuePromotionUrl          = intentUri.getQueryParameter("venuepromotionurl");
            String venueMachineControlMask    = intentUri.getQueryParameter("machinecontrolmask");
            String venueActionMaskValue       = intentUri.getQueryParameter("actionmask");
            ActionMask actionMask             = new ActionMask(venueActionMaskValue);

            // Whatever the venue's mask allows, the next screen may request songs and may not
            // search.
            actionMask.allowRequestSong(true);
            actionMask.allowSearch(false);

            Intent intent = VallaRia.getIntentFactory().getTuneIn(song, venueUrlKey, venueName, venuePromotionUrl, actionMask, venueMachineControlMask);
            startActivity(intent);

        }
    }

    /**
     * Opens the song list for an artist under the section title, passing along the same venue
     * parameters and mask changes as the single-song path.
     */
    private void showMultipleSongsByArtists(String title, JsonNode items)
    {
        if (items != null)
        {
            Uri    intentUri                  = getActivity().getIntent().getData();
            String venueUrlKey                = intentUri.getQueryParameter("venue");
            String venueName                  = intentUri.getQueryParameter("venuename");
            String venuePromotionUrl          = intentUri.getQueryParameter("venuepromotionurl");
            String venueMachineControlMask    = intentUri.getQueryParameter("machinecontrolmask");
            String venueActionMaskValue       = intentUri.getQueryParameter("actionmask");
            ActionMask actionMask             = new ActionMask(venueActionMaskValue);

            actionMask.allowRequestSong(true);
            actionMask.allowSearch(false);

            Intent intent = VallaRia.getIntentFactory().getSongsByArtist(title, items, venueUrlKey, venueName, venuePromotionUrl, actionMask, venueMachineControlMask);
            startActivity(intent);
        }
    }

    /**
     * Uses the first song-type section that has an "Items" node. The title comes from the last
     * song-type section read, which is that same one when it was found.
     */
    private void showSongsByArtist(JsonNode result)
    {
        // Search result should be a valid object
        if (result != null)
        {
            JsonNode resultsSections = result.get("Sections");

            if (resultsSections != null)
            {
                JsonNode itemsByArtistNode = null;
                String   title             = "";

                // Sections might be an array
                for (int i = 0; i < resultsSections.size(); i++)
                {
                    JsonNode section = resultsSections.get(i);

                    // Item type 2 is a song section
                    if (section != null
                    &&  section.get("ItemTypeId").asInt() == ItemTypes.SONG_ITEM)
                    {
                        title            = section.get("Title").asText();
                        itemsByArtistNode = section.get("Items");

                        if (itemsByArtistNode != null)
                        {
                            break;
                        }
                    }
                }

                if (itemsByArtistNode != null)
                {
                    int size = itemsByArtistNode.size();

                    // One song opens its tune-in screen directly, several open a list, and an
                    // empty section does nothing.
                    if (size == 1)
                    {
                        showSingleSongByArtists(itemsByArtistNode);
                    }
                    else if (size > 0)
                    {
                        showMultipleSongsByArtists(title, itemsByArtistNode);
                    }
                }
            }
        }
    }

	/**
	 * The host activity must be a Search, or the cast throws. The reply arrives as code
	 * SAO_ARTISTSAVAILABLE.
	 */
	private void getAvailableArtists()
	{
        // The animation is stopped by whichever callback, success, failure or error, arrives with
        // this request's code.
        startRefreshAnimation();

        Search search           = (Search) getActivity();
        String venueUrlKey      = search.getVenueId();
        VallaRiaApiService service = VallaRiaApiService.getInstanceOf();

        // The request is added to the shared disposable so it can be cancelled together with the
        // fragment's other requests.
        disposable.add(service.getArtistsAvailable(venueUrlKey, search.getApplicationContext(), this));
	}

    /**
     * Looks up songs by artist name at the same venue; the reply arrives as SAO_MUSICSEARCH and
     * goes to showSongsByArtist.
     */
    private void getSongsByArtists(String value)
    {
        startRefreshAnimation();

        Search     search                   = (Search) getActivity();
        String     venueUrlKey              = search.getVenueId();
        VallaRiaApiService service          = VallaRiaApiService.getInstanceOf();
        disposable.add(service.getMusicSearch(venueUrlKey, ItemTypes.ARTIST_ITEM, value, 0, search.getApplicationContext(), this));
    }

    /**
     * Replies are told apart by the what code. A reply without a JSON body only stops the
     * animation.
     */
    @Override
    public void onVallaRiaApiSuccess(int what, VallaRiaApiResponse result)
    {
        if (what == VallaRiaApiObserver.SAO_ARTISTSAVAILABLE)
        {
            stopRefreshAnimation();

            JsonNode jsonNode = result.getJsonNode();

            if (jsonNode != null)
            {
                setArtistsAvailable(jsonNode);
            }
        }
        else if (what == VallaRiaApiObserver.SAO_MUSICSEARCH)
        {
            stopRefreshAnimation();

            JsonNode jsonNode = result.getJsonNode();

            if (jsonNode != null)
            {
                showSongsByArtist(jsonNode);
            }
        }
    }

    /**
     * A failed load or search only stops the animation; no message is shown from here.
     */
    @Override
    public void onVallaRiaApiFailure(int what, VallaRiaApiResponse result)
    {
        if (what == VallaRiaApiObserver.SAO_ARTISTSAVAILABLE ||
            what == VallaRiaApiObserver.SAO_MUSICSEARCH)
        {
            stopRefreshAnimation();
        }
    }

    @Override
    public void onVallaRiaApiError(int what, Throwable error)
    {
        // The superclass handles the error first, and then the animation stops for the two
        // requests started by this fragment.
        super.onVallaRiaApiError(what, error);

        if (what == VallaRiaApiObserver.SAO_ARTISTSAVAILABLE ||
            what == VallaRiaApiObserver.SAO_MUSICSEARCH)
        {
            stopRefreshAnimation();
        }
    }

    @Override
    public void onClick(RecyclerJsonAdapter adapter, View view, View itemView, Long id, int position)
    {
        // The artist's display name is used as the search value, not an id.
        JsonNode artist = adapter.getItem(position);

        if (artist != null)
        {
            String title = artist.get("Name").asText();
            getSongsByArtists(title);
        }
    }

    private void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm)
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                // Any focused view in the window supplies the token. If nothing holds focus after
                // clearFocus, the keyboard is left open.
                View view = activity.getCurrentFocus();
                if (view != null)
                {
                    IBinder binder = view.getWindowToken();
                    if (binder != null)
                    {
                        imm.hideSoftInputFromWindow(binder, 0);
                    }
                }
            }
        }
    }

    /**
     * Posted through the handler rather than shown directly, so the once-only dialog flags are
     * only read and changed inside handleMessage.
     */
    @Override
    public void showErrorDialog(CompletedTask.Result errorResult)
    {
        // Results other than offline and server failure send what 0.
        int errorDialogToShow = 0;

        if (errorResult == CompletedTask.Result.OFFLINE)
        {
            errorDialogToShow = OFFLINE_CODE;
        }
        else if (errorResult == CompletedTask.Result.SERVER_FAILURE)
        {
            errorDialogToShow = SERVER_FAILURE_CODE;
        }

        handler.sendEmptyMessage(errorDialogToShow);
    }
}
