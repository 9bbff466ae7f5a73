/*
 * Builds a feed from a JSON response of sections. Each section becomes a title separator followed
 * by an adapter that AdapterFactory picks from the section's item type and template, all merged
 * into one recycler adapter. In portrait each section adapter is limited to one item. Only song
 * items react to clicks: they open the tune-in screen directly, or the login screen wrapping it
 * when no account is logged in.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;

import org.codehaus.jackson.JsonNode;

public class DataFeed extends VallaRiaRecyclerViewFragment implements
        RecyclerAdapterOnClickListener {

    @Override
    public void onSuccess(JsonNode json) {
        // A response arriving after the fragment has left its activity is dropped, since loading
        // the animation and building adapters need the activity.
        if (getActivity() != null) {
            LayoutAnimationController animationController =
                    AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.list_layout_controller);
            getRecyclerView().setLayoutAnimation(animationController);
            MergeRecyclerAdapter mergeRecyclerAdapter = new MergeRecyclerAdapter();
            // Without a Sections field, an empty merge adapter is still set, which clears any
            // previous feed.
            if (json.has("Sections")) {
                JsonNode sections = json.get("Sections");
                for (int i = 0; i < sections.size(); i++) {
                    int templateId = AdapterFactory.canRenderTemplate(sections.get(i).findValue("Templates"));
                    String title = sections.get(i).findValue("Title").asText();
                    // The separator is added before the adapter is created, so a section with no
                    // renderable adapter still shows its title with nothing under it.
                    mergeRecyclerAdapter.addAdapter(AdapterFactory.getRecyclerSectionSeperator(getActivity(), title));
                    long sectionType = sections.get(i).findValue("ItemTypeId").asLong();
                    RecyclerAdapter adapter =
                            AdapterFactory.getRecyclerAdapter(getActivity(), sections.get(i).get("Items"), sectionType, templateId);
                    if (adapter != null) {
                        if (inPortrait()) {
                            // In portrait each section shows a single item, for example one song
                            // under a "Top tracks" title. In landscape the adapter keeps its own
                            // count.
                            adapter.setCount(1);
                        }
                        // The fragment itself handles clicks for every section adapter.
                        adapter.setOnClickListener(this);
                        mergeRecyclerAdapter.addAdapter(adapter);
                    }
                }
            }

            setAdapter(mergeRecyclerAdapter);
        }
    }

    private boolean inPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onClick(RecyclerJsonAdapter adapter, View parent, View view,
            Long itemType, int position) {
        // Clicks on items of any other type are ignored.
        if (itemType.longValue() == ItemTypes.SONG_ITEM) {
            Intent nextIntent = getNextActivity(adapter, position);
            startActivity(nextIntent);
        }
    }

    private Intent getNextActivity(RecyclerJsonAdapter adapter, int position) {
        JsonNode selectedItem =  adapter.getItem(position);
        Intent nextIntent =
                VallaRia.getIntentFactory().getTuneIn(selectedItem, new ActionMask(), "");

        // Logged-out users get a login intent that carries the tune-in intent.
        VallaRiaAccount account = new VallaRiaAccount(getActivity());
        if (account.isLoggedIn()) {
            return nextIntent;
        }
        return VallaRia.getIntentFactory().getLogin(nextIntent);
    }
}
