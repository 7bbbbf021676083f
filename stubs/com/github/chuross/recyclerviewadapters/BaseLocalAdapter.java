/*
 * Stand-in for chuross recyclerview-adapters (not served by Maven here): the base of ItemAdapter
 * and ViewItem; keeps the context and the parent, and forwards its own change notices to it.
 */
package com.github.chuross.recyclerviewadapters;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseLocalAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements LocalAdapter<VH> {

    private final Context context;
    private CompositeRecyclerAdapter parentAdapter;
    private RecyclerView.AdapterDataObserver observer;

    public BaseLocalAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public boolean hasStableItemViewType() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Nullable
    @Override
    public CompositeRecyclerAdapter getParentAdapter() {
        return parentAdapter;
    }

    @Override
    public void bindParentAdapter(@Nullable CompositeRecyclerAdapter parent, RecyclerView.AdapterDataObserver observer) {
        unbindParentAdapter();
        this.parentAdapter = parent;
        this.observer = observer;
        registerAdapterDataObserver(observer);
    }

    @Override
    public void unbindParentAdapter() {
        if (observer != null) {
            unregisterAdapterDataObserver(observer);
        }
        observer = null;
        parentAdapter = null;
    }
}
