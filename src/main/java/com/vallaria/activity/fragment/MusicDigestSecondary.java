/*
 * Builds the secondary part of a music digest screen from a response's Sections array, keeping
 * sections whose template is renderable and not primary and for which the factory returns an
 * adapter. Each kept section goes into the inherited mergeAdapter, after a title separator when
 * the title changes. The whole view is hidden when no section was kept.
 */
package com.vallaria.activity.fragment;

import android.text.TextUtils;
import android.view.View;

import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.factory.AdapterFactory;

import org.codehaus.jackson.JsonNode;

public class MusicDigestSecondary extends MusicDigestFragment {

    @Override
    protected final void addAdapter(RecyclerAdapter adapter) {
        mergeAdapter.addAdapter(adapter);
        numSecondarySections++;
    }

    @Override
    public void onSuccess(JsonNode response) {
        // When musicDigestChanged returns false, the current adapter and visibility stay as they
        // are.
        if (musicDigestChanged(response)) {
            resetAdapter();

            int sections = 0;
            if (response.has("Sections")) {
                JsonNode sectionsJson = response.get("Sections");
                // Only add a separator when the title differs from the previous one
                String lastTitle = "";
                for (int s = 0; s < sectionsJson.size(); s++) {
                    JsonNode section = sectionsJson.get(s);
                    String title = section.path("Title").asText();
                    long itemTypeId = section.path("ItemTypeId").asLong();
                    int templateId = AdapterFactory.canRenderTemplate(section
                            .findValue("Templates"));
                    // A template id of 0 from canRenderTemplate, or one that isPrimarySection
                    // accepts, drops the section without counting it.
                    if (templateId != 0 && !isPrimarySection(templateId)) {
                        JsonNode items = section.get("Items");
                        RecyclerAdapter recyclerAdapter = AdapterFactory
                                .getRecyclerAdapter(getActivity(), items, itemTypeId, templateId);
                        if (recyclerAdapter != null) {
                            // The comparison ignores case, and empty titles never update
                            // lastTitle: titles "Top", "top", "", "New" give separators only
                            // before the first and fourth sections.
                            if (!TextUtils.isEmpty(title)
                                    && !title.equalsIgnoreCase(lastTitle)) {
                                addSectionSeparator(
                                        AdapterFactory
                                                .getRecyclerSectionSeperator(getActivity(), title),
                                        recyclerAdapter);
                                lastTitle = title;
                            }
                            recyclerAdapter.setOnClickListener(this);
                            addAdapter(recyclerAdapter);
                            sections++;
                        }
                    }
                }
                setAdapter();
            }
            // Hide if we have no secondary sections
            rootView.setVisibility(sections > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
