/*
 * Shows a titled list of songs and opens the tune-in screen for a tapped song. All input comes
 * from the host activity's intent: the title and venue details come from query parameters of its
 * data URI, and the song list comes from a JSON string extra. On each resume the JSON is parsed
 * again. The result either goes to a new adapter, which is wrapped in a MergeRecyclerAdapter, or
 * is pushed into the existing adapter. Clicks come back through RecyclerAdapterOnClickListener,
 * which builds the tune-in intent from the tapped item and the URI parameters.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;

public class SongListDetails extends VallaRiaRecyclerViewFragment implements RecyclerAdapterOnClickListener {

    private String title;
    private TextView titleLabel;
    private JsonNode songs;
    private RecyclerJsonAdapter adapter;
    private final MergeRecyclerAdapter mergeAdapter = new MergeRecyclerAdapter();

    public SongListDetails() {
        super();
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // An empty arguments Bundle is created only when none is set, so getArguments is non-null
        // afterwards.
        if(getArguments() == null) {
            setArguments(new Bundle());
        }

        setLayout(R.layout.frag_songlist);
    }

    @Override
    public void onResume () {
        // This runs before super.onResume, so the list is rebuilt from the current intent every
        // time the fragment resumes.
        handleResponse();

        super.onResume();
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        Intent i = getActivity().getIntent();
        // The launching intent must carry a data URI, or the next line throws
        // NullPointerException; a missing title parameter gives a null title.
        Uri data = i.getData();
        title = data.getQueryParameter("title");

        setupViews(v);

        return v;
    }

    private String getStringExtra(Intent intent, String extraName)
    {
        String ret = "";

        // An empty string is returned only when the extra is absent; an extra stored as a
        // non-String comes back as null.
        if ( intent.hasExtra(extraName) )
        {
            ret = intent.getStringExtra(extraName);
        }

        return ret;
    }

    private void setupViews(View v) {
        findViews(v);

        titleLabel = (TextView)v.findViewById(R.id.title_label);

        // If the layout has no title label, the title is simply not shown.
        if(titleLabel != null) {
            titleLabel.setText(title);
        }
    }

    private void findViews(View v)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pData)
    {
        super.onActivityResult(requestCode, resultCode, pData);
    }

    /**
     * Parse the song list JSON passed in the Intent and show it in the list,
     * creating the adapter on first use.
     */
    protected void handleResponse() {
        Intent intent           = getActivity().getIntent();
        String json             = getStringExtra(intent, "JSON");

        //Convert JSON to node
        try {
            // A parse failure is not recovered from: the IOException is wrapped in a
            // RuntimeException that carries the raw JSON text.
            songs               = VallaRia.getContext().getObjectMapper().readValue(json, JsonNode.class);
        }
        catch ( IOException ioe ) {
            //rethrow as a runtime exception
            throw new RuntimeException("Json cannot be parsed: " + json, ioe);
        }

        if ( songs != null ) {
            // The adapter is created once and then reused; later resumes replace only its JSON, so
            // the merge adapter never receives the same list twice.
            if ( adapter == null ) {
                adapter = (RecyclerJsonAdapter) AdapterFactory.getRecyclerAdapter(getActivity(), songs, ItemTypes.SONG_ITEM, AdapterFactory.TEMPLATE_SONGLIST);
                adapter.setOnClickListener(this);
                mergeAdapter.addAdapter(adapter);
                setAdapter(mergeAdapter);
            }
            else {
                adapter.setJson(songs);
            }
        }
    }

    @Override
    public void onClick(RecyclerJsonAdapter pAdapter, View pCaller, View pButton, Long itemId, int pPosition) {
        JsonNode data   = pAdapter.getItem(pPosition);

        // A null item at the tapped position is ignored.
        if(data != null) {
            Intent intent               = getActivity().getIntent();
            Uri uri                     = intent.getData();
            String venue                = uri.getQueryParameter("venue");
            String venuename            = uri.getQueryParameter("venuename");
            String venuepromotionurl    = uri.getQueryParameter("venuepromotionurl");
            String machineControlMask = uri.getQueryParameter("machinecontrolmask");
            // The venue fields and masks come from the host activity's URI, not from the item, so
            // every song in the list gets the same venue context.
            ActionMask actionMask = new ActionMask(uri.getQueryParameter("actionmask"));
            Intent tuneIn =
                    VallaRia.getIntentFactory().getTuneIn(data,venue, venuename, venuepromotionurl, actionMask, machineControlMask);
            startActivity(tuneIn);
        }
    }

    /**
     * With an empty override, this hook does nothing for this list.
     */
    @Override
    protected void savePositionOnSetListAdapter() {
        //nothing here
    }


}
