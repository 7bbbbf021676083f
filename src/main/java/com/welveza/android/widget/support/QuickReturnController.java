/*
 * Moves a quick-return element by a translation between 0, fully shown, and minus the delegate's
 * maximum, fully hidden, following the scroll deltas it receives as a VerticalScrollListener.
 * During a touch scroll each delta shifts the translation directly within that range. The element
 * is forced shown until the supporter reports the list is past its minimum scrolling distance.
 * When scrolling goes idle it snaps to hidden if more than half hidden and otherwise to shown,
 * using an ObjectAnimator on the delegate's quickReturnTranslation property. The showAnimating and
 * hideAnimating flags, with the shared translationAnimator, keep one snap running at a time, and a
 * new drag cancels it.
 */
package com.welveza.android.widget.support;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.AbsListView;

import android.animation.AnimatorListenerAdapter;
import com.welveza.android.widget.VerticalScrollListener;

public class QuickReturnController implements VerticalScrollListener {
    private QuickReturnDelegate delegate;
    private QuickReturnSupporter supporter;
    /**
     * Full snap duration in milliseconds, scaled by the distance left to travel.
     */
    private int animDuration;
    private ObjectAnimator translationAnimator;
    private boolean showAnimating;
    private boolean hideAnimating;
    /**
     * True from a touch scroll until idle, including a fling in between, since the fling state
     * does not reset it; deltas arriving outside that span are ignored.
     */
    private boolean scrolling = false;

    /**
     * Past the minimum only when the adapter has items and the first visible position is beyond
     * scrollThreshold; the translation argument is not used.
     */
    public static class ListViewQrSupporter implements QuickReturnSupporter {
        private AbsListView listView;
        private int scrollThreshold;

        public ListViewQrSupporter(AbsListView listView, int scrollThreshold) {
            this.listView = listView;
            this.scrollThreshold = scrollThreshold;
        }

        @Override
        public boolean isPastMinimumScrollingDistance(int translation) {
            // Example: with threshold 2, positions 0 to 2 keep the element shown and hiding starts
            // from position 3.
            return (listView.getAdapter() != null &&
                        !listView.getAdapter().isEmpty() &&
                        (listView.getFirstVisiblePosition() > scrollThreshold));
        }
    }

    /**
     * ObjectAnimator drives the property named quickReturnTranslation on this delegate, so the
     * setter and getter names here must keep matching it.
     */
    public interface QuickReturnDelegate {
        void setQuickReturnTranslation(float newTranslation);

        float getQuickReturnTranslation();

        float getMaxQuickReturnTranslation();
    }

    public interface QuickReturnSupporter {
        boolean isPastMinimumScrollingDistance(int translation);
    }

    public QuickReturnController(Context context, QuickReturnDelegate delegate, QuickReturnSupporter supporter) {
        this.delegate = delegate;
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.supporter = supporter;
    }

    public QuickReturnController(Context context, QuickReturnDelegate delegate, AbsListView listView, int scrollThreshold) {
        this(context, delegate, new ListViewQrSupporter(listView, scrollThreshold));

    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    @Override
    public void onScrollYChanged(int scrollY) {
        if (!scrolling) {
            return;
        }

        final float maxTranslation = delegate.getMaxQuickReturnTranslation();
        if (!supporter.isPastMinimumScrollingDistance((int) maxTranslation)) {
            show(true);
            return;
        }

        final float qrTranslation = delegate.getQuickReturnTranslation();
        // Positive deltas hide. Example: maximum 120, current -30, scrollY 50 gives -80; scrollY
        // -200 clamps to 0.
        float newTranslation = Math.min(0, Math.max(-maxTranslation, qrTranslation - scrollY));
        if (newTranslation != qrTranslation) {
            if (translationAnimator != null) {
                // Cancelling also runs the onAnimationEnd listener, which clears the animating
                // flag and the animator field.
                translationAnimator.cancel();
            }
            delegate.setQuickReturnTranslation(newTranslation);
        }
    }

    @Override
    public void onFling(int velocityY) {
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Example: maximum 120, a translation of -70 hides, while -60 shows because it is
                // not more than 60.
                if (Math.abs(delegate.getQuickReturnTranslation()) > delegate.getMaxQuickReturnTranslation() / 2) {
                    hide(true);
                } else {
                    show(true);
                }
                scrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            default:
                // A fling stops any snap in progress but leaves scrolling as it was.
                if (translationAnimator != null) {
                    translationAnimator.cancel();
                }
                break;
        }
    }

    public void show(boolean animated) {
        // Cancelling the opposite animation runs its end listener, which nulls translationAnimator
        // before a new one is made.
        if (translationAnimator != null && hideAnimating) {
            hideAnimating = false;
            translationAnimator.cancel();
        }
        if (animated) {
            // A show already running is left to finish; a second call starts nothing new.
            if (!showAnimating) {
                showAnimating = true;
                translationAnimator = ObjectAnimator.ofFloat(delegate, "quickReturnTranslation", 0);
                translationAnimator.addListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                showAnimating = false;
                                translationAnimator = null;
                            }
                        });
                // Duration grows with how far the element is hidden: at -60 of 120 with 200 ms
                // this is 100 ms, and at 0 it is 0.
                translationAnimator.setDuration(getAnimDurationForShowHide());
                translationAnimator.start();
            }
        } else {
            delegate.setQuickReturnTranslation(0);
        }
    }

    public void hide(boolean animated) {
        if (translationAnimator != null && showAnimating) {
            showAnimating = false;
            translationAnimator.cancel();
        }
        if (animated) {
            if (!hideAnimating) {
                hideAnimating = true;
                translationAnimator = ObjectAnimator.ofFloat(delegate, "quickReturnTranslation", -delegate.getMaxQuickReturnTranslation());
                translationAnimator.addListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hideAnimating = false;
                                translationAnimator = null;
                            }
                        });
                // Duration covers only the distance left: at -30 of 120 with 200 ms, 200 * 0.75 =
                // 150 ms; the max with 0 keeps it from going negative past the maximum.
                translationAnimator.setDuration((int) (animDuration * Math.max(0f, 1 - Math.abs(delegate.getQuickReturnTranslation() / delegate.getMaxQuickReturnTranslation()))));
                translationAnimator.start();
            }
        } else {
            delegate.setQuickReturnTranslation(-delegate.getMaxQuickReturnTranslation());
        }
    }

    protected int getAnimDurationForShowHide() {
        return (int) (animDuration * Math.abs(delegate.getQuickReturnTranslation() / delegate.getMaxQuickReturnTranslation()));
    }
}
