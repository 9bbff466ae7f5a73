/*
 * Turns a JSON reply into one merged list of item sections and opens an item when it is tapped.
 * Each entry of the Sections array becomes its own adapter, which AdapterFactory builds from the
 * section's Items plus the ItemTypeId and Templates found inside it. Every adapter reports clicks
 * back to this fragment. A tap becomes an item intent, which is wrapped in a login intent when no
 * account is logged in.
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

public class RabbitList extends VallaRiaRecyclerViewFragment implements RecyclerAdapterOnClickListener {

    @Override
    public void onSuccess(final JsonNode jsonNode) {
        // create a master adapter
        final MergeRecyclerAdapter adapter = new MergeRecyclerAdapter();

        // Without a Sections field the merged adapter stays empty but is still set on the list.
        if (jsonNode.has("Sections")) {
            final JsonNode arrayNode = jsonNode.get("Sections");

            for (int i = 0; i < arrayNode.size(); i++) {
                final JsonNode templates = arrayNode.get(i).findValue("Templates");
                long itemTypeId = arrayNode.get(i).findValue("ItemTypeId").asLong();
                RecyclerAdapter recyclerAdapter = AdapterFactory.getRecyclerAdapter(getActivity(),
                        arrayNode.get(i).get("Items"), itemTypeId, templates);
                // A section the factory cannot build is skipped along with its title.
                if( recyclerAdapter == null ){
                    continue;
                }
                recyclerAdapter.setOnClickListener(this);

                // if we have more than one section and this is not the first section
                // then add a section separator
                if( arrayNode.size() > 1 && i > 0) {
                    // path gives a missing node instead of null, and its text is empty, so a
                    // section without a Title gets no separator; for titles "A", "" and "C" only
                    // the third section gets one, since the first never does.
                    final JsonNode title = arrayNode.get(i).path("Title");

                    String titleString = title.asText();
                    if( !TextUtils.isEmpty(titleString) ) {
                        // The separator is handed over before this section's adapter is added to
                        // the merged adapter.
                        addRecyclerSectionSeparator(adapter, AdapterFactory.getRecyclerSectionSeperator(getActivity(), titleString), recyclerAdapter);
                    }
                }

                adapter.addAdapter(recyclerAdapter);
            }
        }
        setAdapter(adapter);
    }

    @Override
    public void onClick(RecyclerJsonAdapter adapter, View parent, View view, final Long itemId, final int position) {

        // Determine which fragment should be displayed by the activity based on
        // what was clicked
        final Intent itemIdIntent = VallaRia.getIntentFactory().getItemIdIntent(itemId, adapter, position, new ActionMask(), "");

        //Login Required
        final Intent intent = userIsNotLoggedIn() ? VallaRia.getIntentFactory().getLogin(itemIdIntent) : itemIdIntent;
        startActivity(intent);
    }

    private boolean userIsNotLoggedIn(){
        // Login state is read afresh on every tap rather than cached.
        return !new VallaRiaAccount(getActivity()).isLoggedIn();
    }
}
