package com.welveza.android.widget;

import android.database.DataSetObserver;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.WeakHashMap;

/**
 * <h1>AggregateAdapter</h1>
 * <p>
 * Aggregate adapter that groups input adapters addressing the position control
 * to the respective adapters.
 * </p>
 */
public class AggregateAdapter extends BaseAdapter {

    // ArrayList of all aggregated items, either adapters or single objects
    protected ArrayList<Object> items;
    // Control containing all the observers so when adding adapters
    // and adapters do the notification, the referenced observer can
    // participate in the observers list
    private WeakHashMap<DataSetObserver, Object> observers = new WeakHashMap<DataSetObserver, Object>();

    // Cached result of areAllItemsEnabled, cleared on notifyDataSetChanged or when a child adapter
    // notifies
    private Boolean enabledCache;

    // Registered on every child adapter so their own notifications clear the cached result
    private final DataSetObserver cacheObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            enabledCache = null;
        }

        @Override
        public void onInvalidated() {
            enabledCache = null;
        }
    };

    /**
     * Constructor consumes list of objects that can be android.widget.ListAdapter or
     * any other object (views, texts, etc.).
     * For generics' purposes the AggregateAdapter allows to receive any type of collection
     * and collection items, but would try to be casted to the right interface at the time items
     * are requested.
     *
     * @param list Any collection but supposing that its elements are either
     *             android.widget.ListAdapter or any other object (generator,
     *             views, texts, etc.)
     */
    public AggregateAdapter(Collection<?> list) {
        // The collection is copied, so later changes to the caller's collection do not affect this
        // adapter. No observers exist yet, so child adapters only get the cache observer here.
        items = new ArrayList<Object>(list);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ListAdapter)
                registerObservers((ListAdapter) items.get(i));
        }
    }

    /**
     * Empty Constructor that just requires a superconstruct and items array setup.
     * Typically used when late-dynamic adding (defering construction level) is needed.
     */
    public AggregateAdapter() {
        super();
        items = new ArrayList<Object>();
    }

    public void setItems(Collection<?> list) {
        // Adapters being dropped stop reporting to the known observers.
        for (int i = items.size() - 1; i >= 0; i--) {
            Object old = items.get(i);
            if (old instanceof ListAdapter)
                unregisterObservers((ListAdapter) old);
        }
        items = new ArrayList<Object>(list);
        // Every adapter in the new list is registered with the observers already known. Notifying
        // afterwards clears the enabled cache and refreshes the views.
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ListAdapter)
                registerObservers((ListAdapter) item);
        }
        notifyDataSetChanged();

    }

    private void registerObservers(ListAdapter adapter) {
        for (DataSetObserver obs : observers.keySet()) {
            adapter.registerDataSetObserver(obs);
        }
        adapter.registerDataSetObserver(cacheObserver);
    }

    private void unregisterObservers(ListAdapter adapter) {
        for (DataSetObserver obs : observers.keySet()) {
            adapter.unregisterDataSetObserver(obs);
        }
        adapter.unregisterDataSetObserver(cacheObserver);
    }

    /**
     * Adds a new item and if it's an ListAdapter, register all
     * its observers.
     *
     * @param item the item to add, either a ListAdapter or any other object
     */
    public void addItem(Object item) {
        // The item is appended, so existing positions keep their indexes and the new item's
        // positions come after them.
        items.add(item);
        if (item instanceof ListAdapter)
            registerObservers((ListAdapter) item);
        notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registering on this adapter lets its own notifyDataSetChanged reach the observer.
        // Registering on each child adapter lets their changes reach it directly.
        super.registerDataSetObserver(observer);
        // The value is unused; the map only remembers observers so adapters added later are
        // registered with them too. Keys are weak, so an observer that is otherwise unreachable
        // drops out.
        observers.put(observer, null);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ListAdapter)
                ((ListAdapter) items.get(i)).registerDataSetObserver(observer);
        }
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        observers.remove(observer);
        // The observer must be removed from every child adapter as well, since each child holds
        // its own registration.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ListAdapter)
                ((ListAdapter) items.get(i)).unregisterDataSetObserver(observer);
        }
    }

    /**
     * Must add up the same way findGroup does, or positions near the end will not resolve. With no
     * items the count is 0.
     */
    @Override
    public int getCount() {
        int estimatedCount = 0;
        int i = items.size() - 1;
        for (; i >= 0; i--) {
            if (items.get(i) instanceof ListAdapter)
                estimatedCount += ((ListAdapter) items.get(i)).getCount();
            else
                estimatedCount += 1;
        }

        return estimatedCount;
    }

    @Override
    public Object getItem(int position) {
        // Child adapters receive the position local to their own range, not the global one.
        Pair<Integer, Integer> dataInGroup = findGroup(position);

        Object item = items.get(dataInGroup.first);
        if (item instanceof ListAdapter)
            return ((ListAdapter) item).getItem(dataInGroup.second);
        else
            return getItem(position, dataInGroup);
    }

    @Override
    public long getItemId(int position) {
        Pair<Integer, Integer> dataInGroup = findGroup(position);

        Object item = items.get(dataInGroup.first);

        if (item instanceof ListAdapter)
            return ((ListAdapter) item).getItemId(dataInGroup.second);
        else
            // compat to not break contract
            // for non implemented getItemId
            return getItemId(position, dataInGroup);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<Integer, Integer> dataInGroup = findGroup(position);

        Object item = items.get(dataInGroup.first);
        if (item instanceof ListAdapter)
            return ((ListAdapter) item).getView(dataInGroup.second, convertView, parent);
        else
            return getView(position, convertView, parent, dataInGroup);
    }

    @Override
    public boolean hasStableIds() {
        return super.hasStableIds();
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before observers are told, so any observer that asks again gets a
        // freshly computed answer.
        enabledCache = null;
        super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The result is cached until this adapter's notifyDataSetChanged runs or a child adapter
        // notifies. Objects that are
        // neither a ListAdapter nor a View do not affect it.
        if (enabledCache == null) {
            int i = items.size() - 1;
            for (; i >= 0; i--) {
                Object item = items.get(i);
                if (item instanceof ListAdapter) {
                    if (!((ListAdapter) item).areAllItemsEnabled()) {
                        enabledCache = false;
                        return false;
                    }
                } else if (item instanceof View)
                    if (!((View) item).isEnabled()) {
                        enabledCache = false;
                        return false;
                    }
            }
            // Reached only when no child disables anything. BaseAdapter returns true here.
            return enabledCache = super.areAllItemsEnabled();
        }
        return enabledCache;
    }

    @Override
    public boolean isEnabled(int position) {
        Pair<Integer, Integer> dataInGroup = findGroup(position);

        Object item = items.get(dataInGroup.first);
        if (item instanceof ListAdapter)
            return ((ListAdapter) item).isEnabled(dataInGroup.second);
        else if (item instanceof View)
            return ((View) item).isEnabled();
        else
            // compat to not break contract
            // for non implemented isEnabled
            return super.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The children's views differ in kind, so none is handed to another position for reuse.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * Maps a global position to a pair of (index in items, position inside that item). Items are
     * laid out in list order: a ListAdapter covers getCount() positions and any other object
     * covers one. For example, with items [adapter of 3, header, adapter of 2], position 4 gives
     * (2, 0) and position 3 gives (1, 0).
     */
    protected Pair<Integer, Integer> findGroup(int position) {
        int startPosition = 0;
        int endPosition = 0;
        int i = 0;
        int size = items.size();
        for (; i < size; i++) {
            if (items.get(i) instanceof ListAdapter) {
                endPosition += ((ListAdapter) items.get(i)).getCount();
            } else
                endPosition += 1;

            // An adapter with a count of 0 covers no positions, so it is never returned.
            if (position >= startPosition && position < endPosition) {
                return new Pair<Integer, Integer>(i, position - startPosition);
            }

            startPosition = endPosition;
        }

        // Thrown for a negative position or one at or past getCount().
        throw new ArrayIndexOutOfBoundsException("Position " + position + " is not valid");
    }

    /**
     * Hook-up method to return the corresponding view when
     * getView is requested for the current position and it's not
     * a ListAdapter.
     *
     * @param position           The position of the item within the
     *                           adapter's data set of the item
     *                           whose view we want.
     * @param convertView        The old view to reuse, if possible. Note: You should check that this
     *                           view is non-null and of an appropriate type before using. If it is not possible
     *                           to convert this view to display the correct data, this method can create a new view.
     * @param parent             The parent that this view will eventually be
     *                           attached to.
     * @param dataInCurrentGroup The position of row within the current
     *                           dataset that it's not a ListAdapter group.
     * @return The corresponding View of that item on that position.
     */
    protected View getView(int position, View convertView, ViewGroup parent, Pair<Integer, Integer> dataInCurrentGroup) {
        // The default casts the item to View, so any other non-adapter object needs this
        // overridden.
        return (View) items.get(dataInCurrentGroup.first);
    }

    /**
     * Hook-up method that returns the corresponding item when
     * getItem is requested for the given position and it's not
     * a ListAdapter.
     *
     * @param position           The position of the item within the
     *                           adapter's data set of the item
     *                           whose view we want.
     * @param dataInCurrentGroup The position of row within the current
     *                           dataset that it's not a ListAdapter group.
     * @return The corresponding Object of that item on that position.
     */
    protected Object getItem(int position, Pair<Integer, Integer> dataInCurrentGroup) {
        return items.get(dataInCurrentGroup.first);

    }

    /**
     * Hook-up method to return the corresponding id when
     * getItemId is requested for the given position and it's not
     * a ListAdapter.
     *
     * @param position           The position of the item within the
     *                           adapter's data set of the item
     *                           whose view we want.
     * @param dataInCurrentGroup The position of row within the current
     *                           dataset that it's not a ListAdapter group.
     * @return The corresponding Id of that item on that position.
     */
    protected long getItemId(int position, Pair<Integer, Integer> dataInCurrentGroup) {
        // The id is the item's hashCode widened to long, so equal items share an id.
        return getItem(position, dataInCurrentGroup).hashCode();
    }
}
