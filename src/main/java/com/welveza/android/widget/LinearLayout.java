/*
 * Lays out children in a line and, given a ListAdapter, fills itself with one child per adapter
 * item, rebuilding the children whenever the adapter reports a change. Children get this layout as
 * their click listener, which drives choice handling for Checkable children (single or multiple)
 * and a plain item-click callback, with positions being child indexes. While attached, the adapter
 * observer stays registered; detaching unregisters it and drops all children, and reattaching
 * calls setAdapter again to rebuild them. Touches can instead be forwarded to another view,
 * re-centred on this layout.
 */
package com.welveza.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListAdapter;

import com.welveza.android.util.ViewUtil;

public class LinearLayout extends android.widget.LinearLayout implements View.OnClickListener {

    /**
     * Half of the current width and height, kept up to date by onSizeChanged and used as the
     * target point for forwarded touches.
     */
    private final Point viewCenter = new Point();
    /**
     * Where the last ACTION_DOWN landed, in this view's coordinates; later events of the same
     * gesture are shifted relative to it.
     */
    private final Point lastTouchPoint = new Point();

    private OnItemClickedListener itemClickListener;
    private ChoiceChangeListener choiceListener;
    private ListAdapter adapter;
    private ChoiceMode choiceMode = ChoiceMode.none;
    private View touchPassthroughView;
    /**
     * Tracks whether adapterObserver is currently registered, so that detach and setAdapter
     * unregister it only once.
     */
    private boolean adapterObserverRegistered;
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateChildViews();
        }
    };

    public enum ChoiceMode {
        none,
        singleChoice,
        multipleChoice
    }

    public interface ChoiceChangeListener {
        void onChoiceClicked(View view, int position, boolean selected);
    }

    public interface OnItemClickedListener {
        void onItemClicked(LinearLayout parent, int position, View view);
    }

    public LinearLayout(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    @TargetApi(21)
    public LinearLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs, defStyle, defStyleRes);
    }

    protected void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.welveza.R.styleable.LinearLayout, defStyleAttr, defStyleRes);
        // The styled integer is used as a ChoiceMode ordinal, so it must be 0, 1 or 2; an absent
        // attribute falls back to none.
        choiceMode = ChoiceMode.values()[a.getInt(com.welveza.R.styleable.LinearLayout_choiceMode, ChoiceMode.none.ordinal())];
        a.recycle();
        ViewUtil.applyMaxWidthToView(this, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With an adapter set, the children are rebuilt from adapter data, so neither this layout nor
     * its children save view state; without an adapter, the normal save runs.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        if (adapter == null) {
            super.dispatchSaveInstanceState(container);
        }
    }

    public void setChoiceListener(ChoiceChangeListener listener) {
        choiceListener = listener;
    }

    public void setTouchEventPassthrough(View v) {
        touchPassthroughView = v;
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewCenter.x = w / 2;
        viewCenter.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchPassthroughView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchPoint.x = (int) event.getX();
                lastTouchPoint.y = (int) event.getY();
            }
            // Shifts the event so the down point lands on viewCenter and later moves keep their
            // offset from it. In a 200x100 view the centre is (100,50): a down at (30,20) becomes
            // (100,50), and a move to (40,25) becomes (110,55). While a passthrough view is set,
            // this layout never handles its own touches.
            event.offsetLocation(viewCenter.x - lastTouchPoint.x, viewCenter.y - lastTouchPoint.y);
            return touchPassthroughView.dispatchTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Also reached through addView(View) and updateChildViews. A child gets this layout as its
        // click listener when an item-click listener is already set, or when a choice mode is
        // active and the child is Checkable. For that reason, setOnItemClickedListener must be
        // called before children are added if they are to report clicks.
        if (itemClickListener != null || (choiceMode != null && choiceMode != ChoiceMode.none && child instanceof Checkable)) {
            child.setOnClickListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Rebinding re-registers the observer and rebuilds the children that onDetachedFromWindow
        // removed.
        super.onAttachedToWindow();
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Children are removed only for adapter-backed layouts, since those children can be
        // recreated from the adapter on reattach.
        if (adapter != null) {
            if (adapterObserverRegistered) {
                adapter.unregisterDataSetObserver(adapterObserver);
            }
            adapterObserverRegistered = false;
            removeAllViews();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Unregisters from the previous adapter and clears all children. For a non-null adapter it
     * then registers the observer and builds the children from scratch; null leaves the layout
     * empty. Because every child is removed first, updateChildViews gets no old views to reuse on
     * this path.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && adapterObserverRegistered) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        removeAllViews();
        this.adapter = adapter;
        adapterObserverRegistered = adapter != null;
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
            updateChildViews();
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Reconciles the children with the adapter's item count. Positions present on both sides are
     * rebound, with the existing child passed as convertView. Extra items get new views appended,
     * and surplus children are removed from the end. For example, 3 children and 5 items rebind
     * 0-2 and add 3 and 4, while 5 children and 2 items rebind 0-1 and remove three from the end.
     */
    private void updateChildViews() {
        int childCount = getChildCount();
        int itemCount = adapter == null ? 0 : adapter.getCount();

        // First just update what we can
        int commonCount = Math.min(childCount, itemCount);
        for (int i = 0; i < commonCount; i++) {
            View oldView = getChildAt(i);
            View newView = adapter.getView(i, oldView, this);
            // The adapter returned a view other than the one offered, so the child at that index
            // is replaced in place.
            if (newView != oldView) {
                removeViewAt(i);
                addView(newView, i);
            }
        }

        // Add in some new views
        int viewDifference = itemCount - commonCount;
        if (viewDifference > 0) {
            for (int i = 0; i < viewDifference; i++) {
                View newView = adapter.getView(commonCount + i, null, this);
                if (itemClickListener != null) {
                    newView.setOnClickListener(this);
                }
                addView(newView);
            }
        }

        // Any other views can be destroyed
        else {
            int excessCount = childCount - commonCount;
            for (int i = 0; i < excessCount; i++) {
                // Always removes the current last child, so the index stays valid as the count
                // shrinks.
                int position = getChildCount() - 1;
                removeViewAt(position);
            }
        }
    }

    /**
     * Returns the index of the first checked Checkable child, or -1 when none is checked; in
     * multiple-choice mode only the lowest checked index is reported.
     */
    public int getCheckedItemPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    public void setItemChecked(int position, boolean checked) {
        // In single-choice mode only position decides: every Checkable child is set to whether its
        // index equals position, so a position of -1 unchecks them all.
        if (choiceMode == ChoiceMode.singleChoice) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof Checkable) {
                    ((Checkable) view).setChecked(i == position);
                }
            }
        }
        else {
            // getChildAt returns null for an out-of-range index, which fails the instanceof test,
            // so nothing changes.
            View view = getChildAt(position);
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when ViewUtil.debounceOnClick lets them through.
        if (ViewUtil.debounceOnClick()) {
            if (choiceMode != null && choiceMode != ChoiceMode.none) {
                int position = indexOfChild(v);
                if (v instanceof Checkable) {
                    // Single choice always reports true, since a click selects the item and
                    // unchecks the rest; multiple choice toggles the item and reports the
                    // resulting state.
                    boolean checked = true;
                    if (choiceMode == ChoiceMode.singleChoice) {
                        setItemChecked(position, true);
                    }
                    else {
                        Checkable checkableView = (Checkable) v;
                        checkableView.toggle();
                        checked = checkableView.isChecked();
                    }
                    if (choiceListener != null) {
                        choiceListener.onChoiceClicked(v, position, checked);
                    }
                }
            }
            // Runs after choice handling, so the listener sees the updated checked state; it fires
            // for any child carrying this listener, Checkable or not.
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(this, indexOfChild(v), v);
            }
        }
    }

    /**
     * Needs layout params to be set already, as they are once the layout has a parent; the new
     * height takes effect on the next layout pass.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        requestLayout();
    }
}
