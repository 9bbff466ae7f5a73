/*
 * Builds a merged list from the "Sections" array of a JSON node delivered through onSuccess, and
 * routes item taps to a mood change request, a song screen or a generic item screen. Sections with
 * a style type and the style-info template become a custom header tied to a shared
 * ChangeMoodHeaderHelper. Other sections get generic adapters, with a title separator when the
 * section has a title. onAttach must initialize the helper, and hideHeader must be set before the
 * data arrives, for the header to be skipped.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.activity.adapters.header.ChangeMoodHeaderJsonAdapter;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.ChangeMoodHeaderHelper;

import org.codehaus.jackson.JsonNode;

/**
 * This fragment is used to show change mood details.
 *
 */
public class ChangeMoodDetails extends VallaRiaRecyclerViewFragment implements VallaRiaApiListener, RecyclerAdapterOnClickListener
{
    /**
     * Shared by the header adapter, which renders from it, and by the mood button handler, which
     * sends the change request through it.
     */
    private final ChangeMoodHeaderHelper changeMoodHeaderHelper = new ChangeMoodHeaderHelper();

    private JsonNode node;
    /**
     * When true, handleSuccess starts at index 1 and drops the first section whatever its type.
     */
    private boolean  hideHeader;

	/**
	 * The helper is initialized with the context here, before any data can reach handleSuccess.
	 */
	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);

        changeMoodHeaderHelper.init(activity);
	}

	/**
	 * Keeps the node so handleSuccess can read it; a null node would fail in handleSuccess.
	 */
	@Override
	public void onSuccess(JsonNode node)
	{
        this.node = node;
        this.handleSuccess();
	}

    private void handleSuccess()
    {
        MergeRecyclerAdapter adapter      = new MergeRecyclerAdapter();
        int                  sectionIndex = hideHeader ? 1 : 0;

        if (node.has("Sections"))
        {
            JsonNode sections = node.get("Sections");

            // Each section is rendered only if the factory can render one of its templates; the
            // others are skipped without any placeholder.
            for (int i = sectionIndex; i < sections.size(); i++)
            {
                String   title    = sections.get(i).path("Title").asText();

                JsonNode section = sections.get(i);

                JsonNode templatesNode = section.get("Templates");

                // 0 means the templates can't be rendered
                final int  templateId = AdapterFactory.canRenderTemplate(templatesNode);
                if (templateId == 0)
                {
                    continue;
                }

                long   itemTypeId = section.path("ItemTypeId").asLong();

                JsonNode items    = section.get("Items");

                if (itemTypeId == ItemTypes.STYLE_ITEM && templateId == AdapterFactory.TEMPLATE_STYLE_INFO)
                {
                    // Header for change mood titles, this section is handled differently to other recycler views as its a custom 'change mood header' view
                    ChangeMoodHeaderJsonAdapter headerAdapter = AdapterFactory.getChangeMoodHeaderAdapter(getActivity(), section, items, changeMoodHeaderHelper, itemTypeId);
                    headerAdapter.setOnClickListener(this, R.id.change_mood_duration_bar, R.id.change_mood_button);

                    adapter.addAdapter(headerAdapter);
                    // The helper is given the whole section JSON so its mood change request can
                    // draw on it.
                    changeMoodHeaderHelper.setJson(section);
                }
                else
                {
                    // A null adapter from the factory means the section type is not supported, and
                    // the section is left out.
                    RecyclerAdapter recyclerAdapter = AdapterFactory.getRecyclerAdapter(getActivity(), items, itemTypeId, templatesNode);

                    if (recyclerAdapter != null)
                    {
                        recyclerAdapter.setOnClickListener(this);

                        // The separator is added before the section adapter, so the title appears
                        // above its items.
                        if (!TextUtils.isEmpty(title))
                        {
                            addRecyclerSectionSeparator(adapter, AdapterFactory.getRecyclerSectionSeperator(getActivity(), title), recyclerAdapter);
                        }

                        adapter.addAdapter(recyclerAdapter);

                        recyclerAdapter.setOnClickListener(this);
                    }
                }
            }
        }

        // Replaces the whole list on each success, so a second response fully supersedes the
        // first.
        setAdapter(adapter);
    }

    public void startTuneInActivity(JsonNode node)
    {
        // findValue searches the whole item tree and takes the first "SongId" found, so a nested
        // id is accepted too.
        if (node != null && node.findValue("SongId") != null)
        {
            String songId = node.findValue("SongId").asText();

            // Empty ids and "0" are treated as no song, and nothing opens.
            if (songId.length() > 0 && !songId.equals("0"))
            {
                Activity activity                   = getActivity();
                Intent   intent                     = activity.getIntent();
                Uri      intentUri                  = intent.getData();
                String   venueUrlKey                = intentUri.getQueryParameter("venue");
                String   venueName                  = intentUri.getQueryParameter("venuename");
                String   venuePromotionUrl          = intentUri.getQueryParameter("venuepromotionurl");
                // Unlike the artist search screen, these screens use a fixed action mask and
                // machine control value instead of the launch URI parameters.
                ActionMask actionMask               = new ActionMask(24);
                String   machineControlMask         = "100";

                Intent   i                          = VallaRia.getIntentFactory().getTuneIn(node, venueUrlKey, venueName, venuePromotionUrl, actionMask, machineControlMask);
                activity.startActivity(i);
            }
        }
    }

	@Override
	public void onClick(RecyclerJsonAdapter adapter, View view, View view2, Long itemTypeId, int position)
	{
        // The mood button reads only the venue key from the launch URI. The animation started here
        // is stopped elsewhere, since the helper runs the request.
        if (view.getId() == R.id.change_mood_button)
        {
            JsonNode json         = adapter.getItem(position);
            Activity activity     = getActivity();
            Intent   intent       = activity.getIntent();
            Uri      intentUri    = intent.getData();
            String   venueUrlKey  = intentUri.getQueryParameter("venue");

            startRefreshAnimation();

            changeMoodHeaderHelper.onChangeMoodRequested(venueUrlKey, json);
        }
        else
        {
            // Item type 2 is a song
            if (itemTypeId.longValue() == ItemTypes.SONG_ITEM)
            {
                // The same tap also works for songs inside any generic section, not just the
                // header.
                JsonNode node = adapter.getItem(position);

                if (node != null)
                {
                    startTuneInActivity(node);
                }
            }
            else
            {
                // Any other item type opens the screen chosen by the intent factory, with a
                // default action mask and an empty extra value.
                Intent intent = VallaRia.getIntentFactory().getItemIdIntent(itemTypeId, adapter, position, new ActionMask(), "");
                getActivity().startActivity(intent);
            }
        }
	}

    /**
     * Takes effect only on the next onSuccess; a list already shown is not rebuilt.
     */
    public void hideHeader(boolean hide)
    {
        hideHeader = hide;
    }
}
