/*
 * Joins sub-adapters into one list. A global position is split into a sub-adapter and a local
 * position by subtracting the item counts of the adapters before it. View types are sub-adapter
 * indices, so onCreateViewHolder asks the right adapter for a holder, and onBindViewHolder reads
 * the type back from the holder to pick the adapter. Each added adapter is observed, and its
 * change events are shifted by its offset and sent on.
 */
package com.vallaria.activity.adapters.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One RecyclerView adapter over several sub-adapters (section separators and sections), shown one
 * after another. Each sub-adapter keeps its own layouts, and its changes are passed through.
 */
public class MergeRecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**
     * Order here is display order. Adapters are only ever added, so an index stays valid as a view
     * type.
     */
    private final List<RecyclerAdapter> adapters = new ArrayList<RecyclerAdapter>();

    public void addAdapter(final RecyclerAdapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // For example, with sub-adapters of 2 and 5 items, a change at 1 in the second
                // becomes a change at 3 here.
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not shifted; the whole list is redrawn instead.
                notifyDataSetChanged();
            }
        });
        // The new adapter's items join the list, so everything is rebound.
        notifyDataSetChanged();
    }

    public int getSubAdapterCount() {
        return adapters.size();
    }

    public RecyclerAdapter getSubAdapter(int index) {
        return adapters.get(index);
    }

    /**
     * Sums the counts of the adapters before this one, matched by identity. An adapter that is not
     * in the list gets the total count.
     */
    private int offsetOf(RecyclerAdapter adapter) {
        int offset = 0;
        for (RecyclerAdapter each : adapters) {
            if (each == adapter) {
                break;
            }
            offset += each.getItemCount();
        }
        return offset;
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (RecyclerAdapter adapter : adapters) {
            total += adapter.getItemCount();
        }
        return total;
    }

    /**
     * The view type is the index of the sub-adapter, so each holder comes from the adapter that
     * binds it.
     */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            int size = adapters.get(i).getItemCount();
            if (position < size) {
                return i;
            }
            position -= size;
        }
        // Reached only for a position at or past the total count; the message shows what is left
        // after the subtractions.
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each sub-adapter is asked for view type 0, so each makes a single kind of holder.
        return adapters.get(viewType).onCreateViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
        // Relies on the holder's type being the sub-adapter index from getItemViewType.
        RecyclerAdapter adapter = adapters.get(holder.getItemViewType());
        adapter.onBindViewHolder(holder, position - offsetOf(adapter));
    }
}
