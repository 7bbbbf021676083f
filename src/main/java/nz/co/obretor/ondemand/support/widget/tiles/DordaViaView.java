/*
 * Base class for a tile that binds content, loads its image with Picasso, and shows or hides a
 * status ribbon with an icon on top. Subclasses supply binding, reset and the image view, and call
 * initViews once their layout is in place so the optional ribbon and icon can be found. showStatus
 * grows the ribbon and then pops the icon in; hideStatus shrinks the icon and then the ribbon. The
 * hide animators are kept in fields so a later showStatus can cancel them.
 */
package nz.co.obretor.ondemand.support.widget.tiles;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.R;
import nz.co.obretor.ondemand.play.model.Badge;
import nz.co.obretor.ondemand.play.model.ContentLink;
import nz.co.obretor.ondemand.play.model.embedded.Image;
import nz.co.obretor.ondemand.play.utility.MediaImageUtil;

public abstract class DordaViaView extends FrameLayout {

    /**
     * Ribbon and icon stay null when the layout lacks them, and each status method then does
     * nothing.
     */
    @Nullable
    private FrameLayout statusRibbon;
    @Nullable
    protected ImageView statusIcon;
    @Nullable
    private AnimatorSet ribbonHideAnimator;
    @Nullable
    private AnimatorSet iconHideAnimator;

    public DordaViaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void bind(ContentLink contentItem, List<Badge> badges);

    public abstract ContentLink getDordaVia();

    public abstract void reset();

    @Keep
    public void setLayoutWidth(int layoutWidth) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null || layoutParams.width == layoutWidth) {
            return;
        }
        layoutParams.width = layoutWidth;
        requestLayout();
    }

    /**
     * Finds the ribbon and icon among the current children, so it must run after the layout is
     * inflated. The ribbon is made square at 20% of ScaleUtil.getBaseSize(); for example, a base
     * of 300 gives 60 by 60 pixels.
     */
    protected void initViews(Context context) {
        statusRibbon = findViewById(R.id.dordavia_icon_statusribbon);
        statusIcon = findViewById(R.id.dordavia_icon_status);

        if (statusRibbon != null) {
            int statusRibbonWidth = (int) (ScaleUtil.getBaseSize() * 0.2f);

            statusRibbon.getLayoutParams().width = statusRibbonWidth;
            statusRibbon.getLayoutParams().height = statusRibbonWidth;
        }
    }

    protected abstract ImageView getImageView();

    /**
     * Cancels any pending request for the image view and clears it first, so an earlier load
     * cannot land after rebinding. With no usable image the view stays empty; otherwise the URL
     * loads with no placeholder.
     */
    protected void loadImage(Image image) {
        Picasso.get().cancelRequest(getImageView());
        getImageView().setImageDrawable(null);
        if (!MediaImageUtil.hasImage(image)) {
            return;
        }

        final String url = MediaImageUtil.getImageUrl(image);

        Picasso.get().load(url).noPlaceholder().into(getImageView(), new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    protected void hideStatus(boolean showAnimation) {
        if (statusRibbon != null && statusIcon != null) {
            // Without animation, or when the ribbon is not showing, both views are hidden at once
            // and nothing is animated.
            if (!showAnimation || statusRibbon.getVisibility() != VISIBLE) {
                statusRibbon.setVisibility(INVISIBLE);
                statusIcon.setVisibility(INVISIBLE);
                return;
            }

            float ribbonScale = statusRibbon.getScaleX();

            // Pivot lies on the ribbon's top edge, 44 units across scaled by the app's screen
            // density.
            final int ribbonPivotX = (int) (OnDemandApp.getInstance().getScreenDensity() * 44f);
            statusRibbon.setPivotX(ribbonPivotX);
            statusRibbon.setPivotY(0);


            final AnimatorSet ribbonAnimatorSet = new AnimatorSet();
            ribbonAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(statusRibbon, "scaleX", 0f),
                    ObjectAnimator.ofFloat(statusRibbon, "scaleY", 0f)
            );

            // Duration scales with the current scale so the shrink speed stays the same: full size
            // 1.0 takes 500 ms, and a ribbon at 0.5 takes 250 ms.
            ribbonAnimatorSet.setDuration((int) (ribbonScale * 500));

            // A visible icon shrinks first, and the ribbon's start is delayed by the icon's
            // duration so the two run one after the other.
            if (statusIcon.getVisibility() == VISIBLE) {
                float statusIconScale = statusIcon.getScaleX();

                final int numberPivotX = (int) (OnDemandApp.getInstance().getScreenDensity() * 30f);
                final int numberPivotY = (int) (OnDemandApp.getInstance().getScreenDensity() * 16f);
                statusIcon.setPivotX(numberPivotX);
                statusIcon.setPivotY(numberPivotY);

                final AnimatorSet numberAnimatorSet = new AnimatorSet();

                numberAnimatorSet.playTogether(
                        ObjectAnimator.ofFloat(statusIcon, "scaleX", 0f),
                        ObjectAnimator.ofFloat(statusIcon, "scaleY", 0f)
                );

                int numberAnimDuration = (int) (statusIconScale * 500);
                numberAnimatorSet.setDuration(numberAnimDuration);

                numberAnimatorSet.start();
                iconHideAnimator = numberAnimatorSet;


                ribbonAnimatorSet.setStartDelay(numberAnimDuration);
            }

            // Both views become invisible only when the ribbon set ends; an AnimatorSet also
            // reports end after cancel, so a cancelled hide still hides them.
            ribbonAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    statusRibbon.setVisibility(INVISIBLE);
                    statusIcon.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            ribbonAnimatorSet.start();
            ribbonHideAnimator = ribbonAnimatorSet;

        }
    }

    protected void showStatus(boolean showAnimation, int iconResourceId) {
        if (statusRibbon == null || statusIcon == null) {
            return;
        }

        // Cancelling a hide also runs its end listener, which sets both views invisible, so these
        // cancels must come before the visibility changes below.
        if (ribbonHideAnimator != null) {
            ribbonHideAnimator.cancel();
        }
        if (iconHideAnimator != null) {
            iconHideAnimator.cancel();
        }

        if (!showAnimation) {
            statusRibbon.setVisibility(VISIBLE);
            statusIcon.setImageResource(iconResourceId);
            statusIcon.setVisibility(VISIBLE);
            return;
        }


        // The ribbon starts at scale 0 about the same top-edge pivot used for hiding, is made
        // visible, and grows to full size over 500 ms.
        final int ribbonPivotX = (int) (OnDemandApp.getInstance().getScreenDensity() * 44f);
        statusRibbon.setScaleY(0f);
        statusRibbon.setScaleX(0f);
        statusRibbon.setPivotX(ribbonPivotX);
        statusRibbon.setPivotY(0);
        statusRibbon.setVisibility(VISIBLE);

        final ObjectAnimator scaleRibbonX = ObjectAnimator.ofFloat(statusRibbon, "scaleX", 1f);
        final ObjectAnimator scaleRibbonY = ObjectAnimator.ofFloat(statusRibbon, "scaleY", 1f);

        scaleRibbonX.setDuration(500);
        scaleRibbonY.setDuration(500);

        final AnimatorSet ribbonAnimatorSet = new AnimatorSet();
        ribbonAnimatorSet.play(scaleRibbonX).with(scaleRibbonY);
        ribbonAnimatorSet.start();

        // The icon starts 450 ms in, overlapping the last 50 ms of the ribbon's 500 ms growth.
        animateStatusIcon(450, iconResourceId);
    }

    /**
     * Sets the icon image, collapses it to scale 0, and grows it to 1 over 500 ms after
     * startDelay; OvershootInterpolator with tension 3 makes it swell past full size before
     * settling.
     */
    private void animateStatusIcon(int startDelay, int r) {
        if (statusIcon == null) {
            return;
        }

        statusIcon.setImageResource(r);

        statusIcon.setScaleX(0f);
        statusIcon.setScaleY(0f);

        statusIcon.setVisibility(VISIBLE);

        statusIcon.setPivotX(OnDemandApp.getInstance().getScreenDensity() * 30f);
        statusIcon.setPivotY(OnDemandApp.getInstance().getScreenDensity() * 16f);

        final ObjectAnimator scaleNumberX = ObjectAnimator.ofFloat(statusIcon, "scaleX", 1f);
        final ObjectAnimator scaleNumberY = ObjectAnimator.ofFloat(statusIcon, "scaleY", 1f);

        final AnimatorSet numberAnimatorSet = new AnimatorSet();
        numberAnimatorSet.playTogether(scaleNumberX, scaleNumberY);

        numberAnimatorSet.setDuration(500);

        numberAnimatorSet.setInterpolator(new OvershootInterpolator(3f));
        numberAnimatorSet.setStartDelay(startDelay);

        numberAnimatorSet.start();
    }
}
