/*
 * Builds the primary column of the music digest from a successful response, rebuilding only when
 * the digest hash changes. Each renderable primary section gets an adapter from AdapterFactory, a
 * title separator when its title changes, and this fragment as click listener. With machine
 * control on, each added section is also checked as the live now-playing section. An unsuccessful
 * response shows its Message as a toast.
 */
package com.vallaria.activity.fragment;

import android.text.TextUtils;
import android.widget.Toast;

import com.vallaria.activity.adapters.RecyclerSectionSeparator;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.factory.AdapterFactory;

import org.codehaus.jackson.JsonNode;

public class MusicDigestPrimary extends MusicDigestFragment
{

	@Override
	public void onSuccess(JsonNode json)
	{
		// A missing Success reads as false through path, so such a response is shown as a message.
		if (json.path("Success").asBoolean() == true)
		{
			//there was a valid response from the server OK!
			//rebuild the section list only when the digest hash has changed
			
			boolean digestHashChanged = musicDigestChanged(json);
			// musicDigestChanged also stores the new hash, so an unchanged response leaves the
			// current list and polling untouched.
			if( digestHashChanged == true ){
				resetAdapter();
				if (json.has("Sections"))
				{
					String lastTitle = "";
					JsonNode sections = json.get("Sections");
					for (int i = 0; i < sections.size(); i++)
					{
						JsonNode section = sections.get(i);
						String title = section.path("Title").asText();
						long itemTypeId = section.path("ItemTypeId").asLong();
						JsonNode templatesArray = section.findValue("Templates");
						// A template id of 0 or less means AdapterFactory cannot render the
						// section, and the check below skips it.
						int templateId = AdapterFactory.canRenderTemplate(templatesArray);
						
						// Check if this section is primary
						if (templateId > 0 && isPrimarySection(templateId))
						{
							JsonNode items = section.get("Items");
							RecyclerAdapter adapter = AdapterFactory.getRecyclerAdapter(getActivity(), items, itemTypeId, templateId);
							// Titles are compared ignoring case with the last one that got a
							// separator, e.g. titles Top, top, New give separators before the
							// first and third sections.
							if (adapter != null)
							{
								// Add a separator when the section title changes
								if (!(TextUtils.isEmpty(title)) && !title.equalsIgnoreCase(lastTitle))
								{
									if (!TextUtils.isEmpty(title))
									{
										RecyclerSectionSeparator adapterSectionTitle = AdapterFactory.getRecyclerSectionSeperator(getActivity(), title);
										addSectionSeparator(adapterSectionTitle, adapter);
									}
									lastTitle = title;
								}
								
								adapter.setOnClickListener(this);
								addAdapter(adapter);
								//only track the now playing adapter if machine control is enabled.
								if ( machineControlMask > 0) {
									cacheAdapterIfNowPlaying(itemTypeId, section, adapter);
								}
							}
						}
					}
				}
				
				setAdapter();
				beginNowPlayingUpdatesIfRequired();
			}
		}
		else
		{
			String message = json.path("Message").asText();
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Every adapter added here counts as a primary section.
	 */
	protected void addAdapter(RecyclerAdapter adapter)
	{
		mergeAdapter.addAdapter(adapter);
		numPrimarySections ++;
	}
}
