/*
 * Turns each entry of a response's Sections array into a recycler adapter and joins them in order
 * into one MergeRecyclerAdapter, which becomes the list's adapter. Tapping an item opens that
 * item's screen, with the intent wrapped by getLogin when the account is not logged in.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.vallaria.actions.ActionMask;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.factory.AdapterFactory;

import org.codehaus.jackson.JsonNode;

public class NearbyList extends VallaRiaRecyclerViewFragment implements RecyclerAdapterOnClickListener{

	@Override
	public void onSuccess(JsonNode response) {
		// A new merge adapter is made for each response, so a response without Sections still
		// replaces the list with an empty one.
		MergeRecyclerAdapter adapter = new MergeRecyclerAdapter();
		if (response.has("Sections")){
			JsonNode sections = response.get("Sections");
			for (int s=0; s < sections.size(); s++){
				String title = sections.get(s).path("Title").asText();
				JsonNode templates = sections.get(s).findValue("Templates");
				long itemTypeId = sections.get(s).path("ItemTypeId").asLong();
				JsonNode items = sections.get(s).get("Items");

				RecyclerAdapter recyclerAdapter = AdapterFactory.getRecyclerAdapter(getActivity(), items, itemTypeId, templates);
				// Sections for which the factory returns null are skipped, and so is their title
				// separator.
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
	public void onClick(RecyclerJsonAdapter adapter, View view, View parentView, Long itemTypeId, int position) {
        ActionMask actionMask = new ActionMask();

		// The item intent is built first because the logged-out path passes it to getLogin instead
		// of starting it directly.
		Intent intent = VallaRia.getIntentFactory().getItemIdIntent(itemTypeId, adapter, position, actionMask, "");
		if (new VallaRiaAccount(getActivity()).isLoggedIn())
		{
			startActivity(intent);
		}
		else
		{
			intent = VallaRia.getIntentFactory().getLogin(intent);
			startActivity(intent);
		}
	}
}
