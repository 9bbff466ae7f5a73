/*
 * Builds a merged recycler list of news sections from a response's Sections array, with one
 * adapter per section and a separator before each titled one. Tapping an item opens the
 * NewsArticle activity with the item's Url value as the intent data.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.vallaria.activity.NewsArticle;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.factory.AdapterFactory;

import org.codehaus.jackson.JsonNode;

public class NewsList extends VallaRiaRecyclerViewFragment implements RecyclerAdapterOnClickListener{

	@Override
	public void onSuccess(JsonNode response) {
		// A new merge adapter is made for each response, so a missing Sections array shows an
		// empty list rather than the previous one.
		MergeRecyclerAdapter adapter = new MergeRecyclerAdapter();
		if (response.has("Sections")){
			JsonNode sections = response.get("Sections");
			for (int s=0; s < sections.size(); s++){
				String title = sections.get(s).path("Title").asText();
				JsonNode templates = sections.get(s).findValue("Templates");
				long itemTypeId = sections.get(s).path("ItemTypeId").asLong();
				JsonNode items = sections.get(s).get("Items");

				RecyclerAdapter recyclerAdapter = AdapterFactory.getRecyclerAdapter(getActivity(), items, itemTypeId, templates);
				// Sections that get no adapter from the factory are dropped along with their
				// title.
				if (recyclerAdapter != null) {
					recyclerAdapter.setOnClickListener(this);
					if (!TextUtils.isEmpty(title))
					{
                        addRecyclerSectionSeparator(adapter, AdapterFactory.getRecyclerSectionSeperator(getActivity(), title), recyclerAdapter);
					}
					adapter.addAdapter(recyclerAdapter);
				}
			}
		}

        setAdapter(adapter);
	}

	@Override
	public void onClick(final RecyclerJsonAdapter adapter, View view, View parentView, Long itemTypeId, int position) {
		// Only the Url field of the tapped row is used; view, parentView and itemTypeId are not
		// read.
		String s = adapter.getValue(position, "Url");

        Intent i = new Intent(getActivity(), NewsArticle.class);
        i.setData(Uri.parse(s));

		getActivity().startActivity(i);
	}
}
