/*
 * Stand-in for chuross recyclerview-adapters (not served by Maven here): a child adapter that a
 * CompositeRecyclerAdapter lays out one after another in one RecyclerView. Only the members the
 * app calls.
 */
package com.github.chuross.recyclerviewadapters;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public interface LocalAdapter<VH extends RecyclerView.ViewHolder> {

    /** Namespaces this adapter's view types inside its parent. */
    int getAdapterId();

    /** When false, the parent asks for a fresh view type per position. */
    boolean hasStableItemViewType();

    int getItemCount();

    int getItemViewType(int position);

    VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

    void onBindViewHolder(VH holder, int position);

    void onViewRecycled(VH holder);

    void onAttachedToRecyclerView(RecyclerView recyclerView);

    void onDetachedFromRecyclerView(RecyclerView recyclerView);

    @Nullable
    CompositeRecyclerAdapter getParentAdapter();

    void bindParentAdapter(@Nullable CompositeRecyclerAdapter parent, RecyclerView.AdapterDataObserver observer);

    void unbindParentAdapter();
}
