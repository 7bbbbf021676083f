/*
 * Wraps a ScrollView and a bottom-anchored holder in one FrameLayout, and routes later-added
 * children into the scroll view. A StickyViewContainer in the scrolled content, found by id, marks
 * a slot. When the slot's top falls below the point where it would fit at the bottom of this view,
 * its first child moves into the holder and stays pinned there; once the slot scrolls back into
 * place, the child returns. Layout, global layout and scroll changes all trigger this check, and
 * saved state covers both inner hierarchies.
 */
package nz.co.obretor.ondemand.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.welveza.android.util.ViewUtil;

import java.lang.ref.WeakReference;

import nz.co.obretor.ondemand.R;

public final class StickyScrollView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Null until init has added the two internal views, which lets the addView overrides put those
     * two here and everything added later into the scroll view.
     */
    private ScrollContainer scrollView;
    private FrameLayout stickyHolder;
    private int stickyViewContainerId;
    private WeakReference<StickyViewContainer> stickyViewContainerRef;

    public StickyScrollView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(final Context context, final AttributeSet attrs, int style) {
        // init views
        final ScrollContainer scrollContainer = new ScrollContainer(context);
        stickyHolder = new FrameLayout(context);

        // add views (before scrollView is assigned, so they go to this layout directly)
        addView(scrollContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(stickyHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        stickyHolder.setVisibility(View.GONE);
        stickyViewContainerRef = new WeakReference<>(null);
        scrollView = scrollContainer;

        // set attrs
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StickyScrollView, style, 0);
        try {
            // Index 0 holds the container id; 0 means none was set. The finally block recycles the
            // array even if reading fails.
            int stickyViewContainerId = typedArray.getResourceId(0, 0);
            if (stickyViewContainerId != 0) {
                setStickyViewContainerId(stickyViewContainerId);
            }
        } finally {
            typedArray.recycle();
        }

        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Each addView overload forwards to the scroll view once it exists, so XML children become
     * scrollable content instead of siblings of the holder.
     */
    @Override
    public void addView(View child) {
        if (scrollView != null) {
            scrollView.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (scrollView != null) {
            scrollView.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (scrollView != null) {
            scrollView.addView(child, width, height);
        } else {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (scrollView != null) {
            scrollView.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (scrollView != null) {
            scrollView.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Stores the states of both inner hierarchies under separate keys only when the parent state
     * is a Bundle; otherwise it returns the state unchanged.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superParcelable = super.onSaveInstanceState();
        if (superParcelable instanceof Bundle) {
            final Bundle bundle = (Bundle) superParcelable;
            bundle.putSparseParcelableArray("save_scroll_view", saveViewState(scrollView));
            bundle.putSparseParcelableArray("save_holder_view", saveViewState(stickyHolder));
        }
        return superParcelable;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Mirrors the save: child states are restored only from a Bundle.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            scrollView.restoreHierarchyState(bundle.getSparseParcelableArray("save_scroll_view"));
            stickyHolder.restoreHierarchyState(bundle.getSparseParcelableArray("save_holder_view"));
        }
    }

    private static SparseArray<Parcelable> saveViewState(View view) {
        final SparseArray<Parcelable> childStateSparse = new SparseArray<>();
        view.saveHierarchyState(childStateSparse);
        return childStateSparse;
    }

    /**
     * Setting the same id keeps the cached lookup; a new id empties the cache so the next lookup
     * searches for the new view.
     */
    public void setStickyViewContainerId(int id) {
        if (stickyViewContainerId != id) {
            stickyViewContainerId = id;
            stickyViewContainerRef = new WeakReference<>(null);
        }
    }

    /**
     * Searches by id whenever the weak cache is empty. A failed search stores an empty reference,
     * so it retries on every call. The id must name a StickyViewContainer, otherwise the
     * assignment throws ClassCastException.
     */
    protected StickyViewContainer getStickyViewContainer() {
        StickyViewContainer stickyViewContainer = stickyViewContainerRef.get();
        if (stickyViewContainer == null) {
            stickyViewContainer = findViewById(stickyViewContainerId);
            stickyViewContainerRef = new WeakReference<>(stickyViewContainer);
        }
        return stickyViewContainer;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posts the check instead of running it here, so children move after this layout pass
        // rather than during it.
        scheduleStickyUpdate();
    }

    private void updateStickyState() {
        final StickyViewContainer stickyViewContainer = getStickyViewContainer();
        if (stickyViewContainer == null) {
            return;
        }

        final Point relativeViewTop = getRelativeOffset(stickyViewContainer, this);

        // Example: with this view 800 px tall and a 100 px slot, the line is 700; a slot top at
        // 750 moves the child into the holder, and a top at 650 moves it back.
        if (relativeViewTop.y > getHeight() - stickyViewContainer.getHeight()) {
            // tile top is below sticky line
            if (stickyViewContainer.getChildCount() > 0 && stickyHolder.getChildCount() == 0) {
                final View child = stickyViewContainer.getChildAt(0);
                stickyViewContainer.removeView(child);
                stickyHolder.addView(child);
                stickyHolder.setVisibility(View.VISIBLE);
            }
        } else {
            // tile top is above sticky line
            if (stickyHolder.getChildCount() > 0 && stickyViewContainer.getChildCount() == 0) {
                final View child = stickyHolder.getChildAt(0);
                stickyHolder.removeView(child);
                stickyHolder.setVisibility(View.GONE);
                stickyViewContainer.addView(child);
            }
        }
    }

    private void scheduleStickyUpdate() {
        post(this::updateStickyState);
    }

    @Override
    public void onGlobalLayout() {
        updateStickyState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered once per attach; the registration made in init may already be present.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the tree from calling back into a detached view.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }


    /**
     * Subtracts window positions; for example, this view at y 100 and the slot at y 850 give y
     * 750.
     */
    private static Point getRelativeOffset(View view, View relativeTo) {
        final Point relativeViewOrigin = ViewUtil.getLocationInWindow(relativeTo);
        final Point viewOrigin = ViewUtil.getLocationInWindow(view);
        viewOrigin.x -= relativeViewOrigin.x;
        viewOrigin.y -= relativeViewOrigin.y;
        return viewOrigin;
    }

    /**
     * Inner, not static, so every scroll change can call the outer scheduleStickyUpdate.
     */
    private class ScrollContainer extends ScrollView {
        public ScrollContainer(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            scheduleStickyUpdate();
        }
    }
}
