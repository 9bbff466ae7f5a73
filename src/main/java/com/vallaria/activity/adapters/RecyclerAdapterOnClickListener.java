package com.vallaria.activity.adapters;

import android.view.View;

import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;

/**
 * Click callback for cells of a RecyclerJsonAdapter. The id is a boxed Long, so implementations
 * should allow for null; position indexes the adapter's items.
 */
public interface RecyclerAdapterOnClickListener {

    /**
     * A Cell received a click event.
     *  @param adapter  The adapter on which the click happened.
     *                 Any custom or stock implementation of the adapter.
     * @param parent   In case of AbsListView, a listView
     *                 In case of a single layout the single root view.
     * @param rootView The root view of the cell
     * @param id       The id of the cell
     * @param position The position of the cell in the Adapter.
     */
    public void onClick(RecyclerJsonAdapter adapter, View parent, View rootView, Long id, int position);

}
