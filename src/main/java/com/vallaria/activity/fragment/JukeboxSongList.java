/*
 * Shows a jukebox's song list in a recycler view, built from a JSON response kept in the fragment
 * arguments. On resume, handleResponse reads the JSON lazily through getJson and picks the first
 * song section with getSection, which also records the item type and template id. It then merges
 * an optional header adapter with a song adapter. Clicking a song hands the item to the header
 * helper to start the tune-in screen. The JSON string has to be in the arguments, under the key
 * set by setJson, by the time the fragment resumes.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.vallaria.R;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.activity.adapters.header.JukeboxHeaderJsonAdapter;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.JukeboxHeaderHelper;
import com.vallaria.images.ImageInfo;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class JukeboxSongList extends VallaRiaRecyclerViewFragment implements RecyclerAdapterOnClickListener
{
	/**
	 * Argument key under which setJson stores the JSON text, so getJson can parse it again when
	 * the field is empty, for instance in a recreated fragment.
	 */
	private static final String KEY_JSON_STRING = "key json string";
	private final JukeboxHeaderHelper jukeboxHeaderHelper = new JukeboxHeaderHelper();
	private JukeboxHeaderJsonAdapter header;
	private RecyclerAdapter songs;
	private JsonNode json;
	
	/**
	 * templateId and itemTypeId are filled in by getSection and then passed to AdapterFactory, so
	 * they hold real values only after getSection has found a song section.
	 */
	private int templateId;
	private long itemTypeId;
	private ImageInfo jukeboxImageInfo;
	
	@Override
	public void onAttach(Activity context)
	{
		super.onAttach(context);
		Intent intent = context.getIntent();
		jukeboxImageInfo = intent.getParcelableExtra("imageinfo");
		jukeboxHeaderHelper.init(context);
	}
	
	@Override
	public void onResume()
	{
		// Builds the adapters before the superclass resume runs; the songs null check in
		// handleResponse keeps later resumes from rebuilding them.
		handleResponse();
		super.onResume();
	}
	
	/**
	 * Stores the JSON and saves it in the fragment arguments when it has changed
	 */
	public void setJson(JsonNode json)
	{
		// The arguments are rewritten only when the new tree differs by equals from the held one,
		// so passing the same JSON again changes nothing.
		if (this.json == null || (!this.json.equals(json)))
		{
			this.json = json;
			Bundle argums = getArguments();
			argums.putString(KEY_JSON_STRING, json.toString());
		}
	}
	
	private JsonNode getJson()
	{
		// Parses lazily: the held tree is used if present, and only when it is null is the stored
		// string read back from the arguments and parsed with the application's ObjectMapper; a
		// parse failure becomes an unchecked exception carrying the raw text.
		if (json == null)
		{
			Bundle argums = getArguments();
			String jsonString = argums.getString(KEY_JSON_STRING);
			
			try
			{
				ObjectMapper mapper = VallaRia.getContext().getObjectMapper();
				json = mapper.readValue(jsonString, JsonNode.class);
				
			}
			catch (IOException e)
			{
				throw new RuntimeException("Json cannot be parsed: " + jsonString, e);
			}
		}
		return json;
		
	}


	@Override
	public void onClick(RecyclerJsonAdapter adapter, View parent, View v, Long id, int position)
	{
		JsonNode item = adapter.getItem(position);
		jukeboxHeaderHelper.startTuneInActivity(item);
		
	}

	protected boolean shouldShowSplitLayout()
	{
		// Split layout needs both landscape orientation and the landscape_split_layout resource
		// flag; in that case handleResponse leaves out the header adapter.
		return isLandscape() && getResources().getBoolean(R.bool.landscape_split_layout);
	}
	
	protected boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
	}
	
	
	/**
	 * Builds the adapters for our section if it exists
	 */
	
	protected void handleResponse()
	{
		JsonNode section = getSection();
		
		// Builds at most once per fragment instance: once songs is set, later calls still look up
		// the section, and may show the message toast again, but create no adapters.
		if (section != null && songs == null)
		{
		    
		MergeRecyclerAdapter mergeAdapter = new MergeRecyclerAdapter();

		
		
		// Set the adapter
		JsonNode items = section.get("Items");
		
		
		if (!shouldShowSplitLayout())
		{
			header = AdapterFactory.getJukeboxHeaderAdapter(getActivity(), section, items, jukeboxHeaderHelper, itemTypeId);
			mergeAdapter.addAdapter(header);
			
		}
		
		// itemTypeId and templateId were set by the getSection call at the top of this method,
		// which is why that call must come first.
		songs = AdapterFactory.getRecyclerAdapter(getActivity(), items, itemTypeId, templateId);
		songs.setOnClickListener(this);
		mergeAdapter.addAdapter(songs);

		this.setAdapter(mergeAdapter);
		
		}
		
	}
	
	
	private JsonNode getSection()
	{
		// Finds the jukebox songs section in the JSON
		
		JsonNode json = getJson();
		
		// Without a Sections array the response is treated as a message: the first Message field
		// found anywhere in the tree is shown as a toast and null is returned.
		if (!json.has("Sections"))
		{
			
			String message = json.findValue("Message").getTextValue();
			
			VallaRiaToast toast = new VallaRiaToast(message);
			toast.show(getFragmentManager());
		}
		else
		{
			JsonNode sections = json.get("Sections");
			for (int i = 0; i < sections.size(); i++)
			{
				
				JsonNode section = sections.get(i);
				// Check if this section is jukebox songs list
				long sectionItemTypeId = section.path("ItemTypeId").asLong();
				// The first section whose ItemTypeId equals SONG_ITEM wins; its template list
				// decides templateId, and later sections are not examined.
				if ( sectionItemTypeId ==  ItemTypes.SONG_ITEM)
				{
					itemTypeId = sectionItemTypeId;
					JsonNode templatesArray = sections.get(i).findValue("Templates");
					templateId = AdapterFactory.canRenderTemplate(templatesArray);
					return section;
				}
				
			}

				
		}
		return null;
		
	}
	
	
	

	/**
	 * Left empty, so setting the adapter does not save a list position here.
	 */
	@Override
	protected void savePositionOnSetListAdapter()
	{
	}
	

}
