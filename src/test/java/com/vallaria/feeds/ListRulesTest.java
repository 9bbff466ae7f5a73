/*
 * Tests the list rules directly on a plain Robolectric Activity: which adapter AdapterFactory
 * picks for a section's template list and item type, how MergeRecyclerAdapter stacks section
 * separators and adapters in one RecyclerView, and two small helpers. json turns single-quoted
 * JSON into a tree, and tileText creates and binds one nested tile to read its primary text.
 */
package com.vallaria.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.activity.adapters.NewsJsonAdapter;
import com.vallaria.activity.adapters.RabbitJsonAdapter;
import com.vallaria.activity.adapters.VenueJsonAdapter;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.factory.ImageStringURIFactory;
import com.zendetra.utils.FileUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the feeds rest on: which adapter a section's templates and item type give, and how the
 * merged list lays its sections one after another.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	/**
	 * setup and visible give the activity a shown window, so content set later is laid out and
	 * drawn.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();

	@Test
	public void theFirstTemplateWithAnAdapterAndTheItemTypeChooseTheList() throws IOException {
		JsonNode items = json("[{'Text':'Ann\\nchecked in','Data':{'ScreenName':'ann','User':'7'}}]");
		// As the test's name reads, the first template number that has an adapter picks it: [7, 0,
		// 500, 100] gives NewsJsonAdapter while [100, 500] gives VenueJsonAdapter, and [7, 101]
		// and an empty list give null.
		assertTrue(AdapterFactory.getRecyclerAdapter(activity, items, ItemTypes.NEWS_ITEM, json("[7, 0, 500, 100]")) instanceof NewsJsonAdapter);
		assertTrue(AdapterFactory.getRecyclerAdapter(activity, items, ItemTypes.NEWS_ITEM, json("[100, 500]")) instanceof VenueJsonAdapter);
		assertTrue(AdapterFactory.getRecyclerAdapter(activity, items, ItemTypes.PERSON_ITEM, json("[300]")) instanceof RabbitJsonAdapter);
		assertNull(AdapterFactory.getRecyclerAdapter(activity, items, ItemTypes.NEWS_ITEM, json("[7, 101]")));
		assertNull(AdapterFactory.getRecyclerAdapter(activity, items, ItemTypes.NEWS_ITEM, json("[]")));

		// in a matrix the item type picks the tile: a person's shows the screen name, a song's
		// only the image
		assertEquals("ann", tileText(items, ItemTypes.PERSON_ITEM));
		// An empty string here means the tile's primary text is missing or not visible.
		assertEquals("", tileText(items, ItemTypes.SONG_ITEM));
	}

	@Test
	public void theMergedListShowsTheSectionsInOrderAndFollowsTheirChanges() throws IOException {
		MergeRecyclerAdapter merged = new MergeRecyclerAdapter();
		RecyclerJsonAdapter news = (RecyclerJsonAdapter) AdapterFactory.getRecyclerAdapter(activity,
				json("[{'Text':'First\\nA\\n1'},{'Text':'Second\\nB\\n2'}]"), ItemTypes.NEWS_ITEM, 500);
		merged.addAdapter(AdapterFactory.getRecyclerSectionSeperator(activity, "Headlines"));
		merged.addAdapter(news);
		merged.addAdapter(AdapterFactory.getRecyclerSectionSeperator(activity, "People"));
		merged.addAdapter(AdapterFactory.getRecyclerAdapter(activity,
				json("[{'Text':'ann','Data':{'ScreenName':'ann'}},{'Text':'bob','Data':{'ScreenName':'bob'}}]"), ItemTypes.PERSON_ITEM, 307));
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(merged);
		activity.setContentView(list);

		// each row is made and bound by its own section's adapter, at its place in that section
		assertEquals(5, merged.getItemCount());
		// Waiting for "bob" means the last section has been bound; startsWith allows any text
		// after it.
		Screens.await(() -> Screens.text(activity).contains("bob"));
		assertTrue(Screens.text(activity).startsWith("Headlines\nFirst\nA\n1\nSecond\nB\n2\nPeople\nann\nbob\n"));

		// a section's new items show in its place
		news.setJson(json("[{'Text':'Third\\nC\\n3'}]"));
		Screens.await(() -> Screens.text(activity).contains("Third"));
		assertTrue(Screens.text(activity).startsWith("Headlines\nThird\nC\n3\nPeople\nann\nbob\n"));
	}

	@Test
	public void aDefaultImageUriHasNoQueryAndAJsonFileNotYetWrittenReadsEmpty() {
		// The default URI is built from the number and the file name alone, with no query string.
		assertEquals("https://media.example/venues/large/v.png", ImageStringURIFactory.buildDefaultServerUri(536870912L, "v.png"));
		// A JSON file not yet written must read as an empty object, not as null or an error.
		assertEquals("{}", String.valueOf(FileUtils.readJsonFile("unwritten.json", activity, new ObjectMapper(), false)));
	}

	/** The primary text of a matrix tile of the item type bound to the first item; "" when none. */
	private String tileText(JsonNode items, long itemType) {
		RecyclerAdapter tile = AdapterFactory.getNestedChildRecyclerAdapter(activity, items, itemType, 307);
		// Creates one holder with a throwaway FrameLayout parent and view type 0, then binds
		// position 0, so only the first item counts.
		RecyclerAdapter.ViewHolder holder = tile.onCreateViewHolder(new FrameLayout(activity), 0);
		tile.onBindViewHolder(holder, 0);
		TextView text = holder.itemView.findViewById(R.id.item_primary_text);
		return text == null || text.getVisibility() != View.VISIBLE ? "" : String.valueOf(text.getText());
	}

	private static JsonNode json(String text) throws IOException {
		// Swaps every single quote for a double quote so that test JSON can sit in Java strings
		// without escapes; a single quote inside a value would be swapped too.
		return new ObjectMapper().readTree(text.replace('\'', '"'));
	}
}
