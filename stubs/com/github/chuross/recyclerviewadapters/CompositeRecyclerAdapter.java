/*
 * Stand-in for chuross recyclerview-adapters (not served by Maven here): one RecyclerView adapter
 * made of child adapters shown one after another. A child's view type is kept apart from the
 * others' by its adapter id; a child whose view types are not stable gets its own for each of its
 * view types (one set per child instance, kept while the child is in the list, so its holders are
 * reused and not shared with other instances of its class). A
 * CompositeRecyclerAdapter can itself be the child of another.
 */
package com.github.chuross.recyclerviewadapters;

import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CompositeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LocalAdapter<RecyclerView.ViewHolder> {

    private final List<LocalAdapter> localAdapters = new ArrayList<>();
    private final Map<Integer, LocalAdapter> adapterByViewType = new HashMap<>();
    private final Map<Integer, Integer> localViewTypes = new HashMap<>();
    private final List<RecyclerView> attached = new ArrayList<>();
    private CompositeRecyclerAdapter parentAdapter;
    private RecyclerView.AdapterDataObserver parentObserver;
    private int nextUnstableType = 1 << 24;
    private final Map<LocalAdapter, Map<Integer, Integer>> unstableTypes = new java.util.IdentityHashMap<>();

    private final RecyclerView.AdapterDataObserver childObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public void add(LocalAdapter<?> adapter) {
        localAdapters.add(adapter);
        adapter.bindParentAdapter(this, childObserver);
        for (RecyclerView recyclerView : attached) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends LocalAdapter<?>> adapters) {
        for (LocalAdapter<?> adapter : adapters) {
            add(adapter);
        }
    }

    public void remove(LocalAdapter<?> adapter) {
        if (localAdapters.remove(adapter)) {
            adapter.unbindParentAdapter();
            for (RecyclerView recyclerView : attached) {
                adapter.onDetachedFromRecyclerView(recyclerView);
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        for (LocalAdapter adapter : new ArrayList<>(localAdapters)) {
            adapter.unbindParentAdapter();
            for (RecyclerView recyclerView : attached) {
                adapter.onDetachedFromRecyclerView(recyclerView);
            }
        }
        localAdapters.clear();
        adapterByViewType.clear();
        localViewTypes.clear();
        unstableTypes.clear();
    }

    /** The first child adapter with this adapter id (the caller asks for 7, the id of a section list), or null. */
    @Nullable
    public LocalAdapter<?> getLocalAdapter(int adapterId) {
        for (LocalAdapter<?> adapter : localAdapters) {
            if (adapter.getAdapterId() == adapterId) return adapter;
        }
        return null;
    }

    /** The list this adapter is shown in, or null. */
    @Nullable
    public RecyclerView getAttachedRecyclerView() {
        return attached.isEmpty() ? null : attached.get(0);
    }

    public List<LocalAdapter<?>> getLocalAdapters() {
        return new ArrayList(localAdapters);
    }

    @Override
    public int getAdapterId() {
        return 0;
    }

    @Override
    public boolean hasStableItemViewType() {
        return true;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (LocalAdapter adapter : localAdapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    private Object[] locate(int position) {
        int offset = 0;
        for (LocalAdapter adapter : localAdapters) {
            int count = adapter.getItemCount();
            if (position < offset + count) {
                return new Object[]{adapter, position - offset};
            }
            offset += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + offset);
    }

    @Override
    public int getItemViewType(int position) {
        Object[] found = locate(position);
        LocalAdapter adapter = (LocalAdapter) found[0];
        int localType = adapter.getItemViewType((Integer) found[1]);
        int type;
        if (adapter.hasStableItemViewType()) {
            type = 31 * (31 * System.identityHashCode(adapter.getClass()) + adapter.getAdapterId()) + localType;
        } else {
            Map<Integer, Integer> types = unstableTypes.get(adapter);
            if (types == null) {
                types = new HashMap<>();
                unstableTypes.put(adapter, types);
            }
            Integer known = types.get(localType);
            if (known == null) {
                known = nextUnstableType++;
                types.put(localType, known);
            }
            type = known;
        }
        adapterByViewType.put(type, adapter);
        localViewTypes.put(type, localType);
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocalAdapter adapter = adapterByViewType.get(viewType);
        return adapter.onCreateViewHolder(parent, localViewTypes.get(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object[] found = locate(position);
        ((LocalAdapter) found[0]).onBindViewHolder(holder, (Integer) found[1]);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        LocalAdapter adapter = adapterByViewType.get(holder.getItemViewType());
        if (adapter != null && localAdapters.contains(adapter)) {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        attached.add(recyclerView);
        for (LocalAdapter adapter : localAdapters) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        attached.remove(recyclerView);
        for (LocalAdapter adapter : localAdapters) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Nullable
    @Override
    public CompositeRecyclerAdapter getParentAdapter() {
        return parentAdapter;
    }

    @Override
    public void bindParentAdapter(@Nullable CompositeRecyclerAdapter parent, RecyclerView.AdapterDataObserver observer) {
        unbindParentAdapter();
        parentAdapter = parent;
        parentObserver = observer;
        registerAdapterDataObserver(observer);
    }

    @Override
    public void unbindParentAdapter() {
        if (parentObserver != null) {
            unregisterAdapterDataObserver(parentObserver);
        }
        parentObserver = null;
        parentAdapter = null;
    }
}
