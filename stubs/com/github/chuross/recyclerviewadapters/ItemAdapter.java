/*
 * Stand-in for chuross recyclerview-adapters (not served by Maven here): a child adapter over a
 * list of items.
 */
package com.github.chuross.recyclerviewadapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ItemAdapter<I, VH extends RecyclerView.ViewHolder> extends BaseLocalAdapter<VH> {

    private final List<I> items = new ArrayList<>();

    public ItemAdapter(Context context) {
        super(context);
    }

    public I get(int position) {
        return items.get(position);
    }

    public List<I> getAll() {
        return new ArrayList<>(items);
    }

    public void add(I item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addAll(Collection<? extends I> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void remove(I item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
