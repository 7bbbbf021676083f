/*
 * Builds a hero-tile action button from an inflated label and icon, configured through setupButton
 * with a HeroTile, an EmbeddedVideoInfo or an EmbeddedVideo. Each setupButton variant derives a
 * ButtonAction from the content and the style, or null to hide the button, and passes it to
 * setButtonAction, which sets the label and icon and subscribes to the bus. A click either
 * requests a favourite toggle through FavouriteService while animating the label, or posts a
 * NavigationEvent. The favourite state always comes from EmbeddedRegistry by the stored contentId,
 * so each icon refresh shows what the registry holds at that moment.
 */
package nz.co.obretor.ondemand.support.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welveza.android.widget.TextView;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.R;
import nz.co.obretor.ondemand.events.FavouriteChangedEvent;
import nz.co.obretor.ondemand.events.NavigationEvent;
import nz.co.obretor.ondemand.model.ButtonAction;
import nz.co.obretor.ondemand.play.model.WatchAction;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedContent;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedVideo;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedVideoInfo;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.HeroTile;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module;
import nz.co.obretor.ondemand.play.model.utility.EmbeddedRegistry;
import nz.co.obretor.ondemand.play.service.FavouriteService;
import nz.co.obretor.ondemand.play.utility.PlayUtilityManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hero-tile button. Styles 0 and 1 toggle a favourite and style 2 navigates to play. While it has
 * an action and is attached, it is registered on the app EventBus to follow favourite changes.
 */
public final class AnimatedButton extends LinearLayout implements View.OnClickListener {
    /**
     * Read from the styleable in init. 1 is the secondary favourite style, 2 is play, and any
     * other value below 2 gets the dark favourite look; values above 2 get no style background.
     */
    public int style = 0;

    /**
     * Holds the most recent text-change animation; animateTextChange ends it before building a new
     * one.
     */
    private AnimatorSet animatorSet;
    private TextView labelView;
    private ImageView iconView;
    /**
     * Null means hidden and off the bus. Non-null decides whether a click toggles a favourite or
     * navigates.
     */
    private ButtonAction buttonAction;
    private WatchAction watchAction;
    private Module module;
    /**
     * Registry key used on click and on each icon refresh to look up the current
     * EmbeddedVideoInfo; it is set to null for a video without info.
     */
    private String contentId;
    private boolean marginAdjusted;
    /**
     * Set when this button requests a favourite change, so that the first FavouriteChangedEvent
     * after its own click, whatever its source, refreshes the icon.
     */
    private boolean awaitingFavouriteUpdate;
    /**
     * Sent with the path when the button navigates; only a live EmbeddedVideo with a play action
     * sets it to true.
     */
    private boolean live;

    public AnimatedButton(Context context) {
        super(context);
        init(null, 0);
    }

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Shared by all constructors. It inflates the layout first, so labelView and iconView exist
     * before the style is read and the background is applied.
     */
    private void init(AttributeSet attrs, int defStyleAttr) {
        View inflatedLayout = inflate(getContext(), R.layout.animated_button, this);
        labelView = findViewById(R.id.animated_button_text);
        iconView = findViewById(R.id.animated_button_image);
        marginAdjusted = false;

        int padding = (int)getResources().getDimension(R.dimen.padding);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);

        int minButtonHeight = (int)getResources().getDimension(R.dimen.padding_quad_extra);
        setMinimumHeight(minButtonHeight);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AnimatedButton, defStyleAttr, 0);

        // Index 0 is the first AnimatedButton attribute; when the attribute is absent, style falls
        // back to 0.
        style = typedArray.getInt(0, 0);
        typedArray.recycle();

        // Inflating with a parent returns that parent, so the listener is set on the button
        // itself.
        inflatedLayout.setOnClickListener(this);

        applyStyleBackground();
    }

    /**
     * Sets the background, the text colour (secondary style only) and the starting icon for the
     * style. It does nothing once a text animation exists; in init none exists yet.
     */
    private void applyStyleBackground() {
        if (animatorSet == null) {
            if (style < 2) {
                if (style == 1) {
                    setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary));
                    labelView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_secondary));
                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_black_inactive));
                } else {
                    setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_dark));
                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_white_inactive));
                }
            } else if (style == 2) {
                // Play action
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_primary));
                iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_white));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (style < 2 && !marginAdjusted) {
            // Uses the horizontal extent. Buttons wider than 140dp get an 8dp left margin on the
            // icon, written into the existing layout params before the children are laid out.
            int height = right - left;

            int threshold = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
            if (height > threshold) {
                ViewGroup.MarginLayoutParams imageMargins = (ViewGroup.MarginLayoutParams)iconView.getLayoutParams();
                imageMargins.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onClick(View v) {
        if (buttonAction != null) {
            // Decides add or remove from the registry's current favourite state, not from the
            // action's type, so the request matches the latest state.
            if (buttonAction.isFavouriteAction()) {
                EmbeddedVideoInfo videoInfo = (EmbeddedVideoInfo)EmbeddedRegistry.INSTANCE.getStore().get(contentId);
                // If the content is missing from the registry, nothing is animated and no request
                // is sent.
                if (videoInfo == null) {
                    return;
                }
                boolean favourite = videoInfo.getFavouriteState().isFavourite();

                animateTextChange(favourite ? R.string.action_removing : R.string.action_adding);
                // The flag is set before the request, so an event delivered during the
                // setFavourite call is still handled.
                awaitingFavouriteUpdate = true;
                FavouriteService.setFavourite(videoInfo, !favourite);
            } else if (buttonAction.isWatchAction()) {

                // Tracking needs both watchAction and module, and only the HeroTile overload sets
                // them; navigation happens either way.
                if (watchAction != null && module != null) {
                    PlayUtilityManager.getInstance().trackAction(getContext(), watchAction.getTitle(), module, 1);
                }
                OnDemandApp.postEvent(NavigationEvent.create(buttonAction.path, live));
            }
        }
    }

    /**
     * Runs two phases in sequence: first the icon shrinks to zero while the label fades out, then
     * the icon overshoots back to full size while the label fades in. The new text is shown at
     * once, and the label captured before the change is restored when the second phase ends.
     * Passing 0 keeps the current text.
     */
    public void animateTextChange(@StringRes int textResId) {
        // Ends any running animation first, so two animations never drive the same views.
        if (animatorSet != null) {
            animatorSet.end();
        }
        final String text = labelView.getText().toString();

        // Full icon scale gives 500 ms and scale 0 gives 250 ms; for example, a scale of 0.5 gives
        // 375 ms.
        int duration = (int)(250.0f + 250.0f * iconView.getScaleX());

        // Centres the pivot so the icon shrinks and grows about its middle.
        iconView.setPivotX(iconView.getWidth() / 2.0f);
        iconView.setPivotY(iconView.getHeight() / 2.0f);

        AnimatorSet out = new AnimatorSet();
        out.playTogether(
                ObjectAnimator.ofFloat(iconView, "scaleX", 0f),
                ObjectAnimator.ofFloat(iconView, "scaleY", 0f),
                ObjectAnimator.ofFloat(labelView, "alpha", 0f));

        if (textResId != 0) {
            labelView.setText(textResId);
        }

        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(iconView, "scaleX", 1f);
        scaleAnimator1.setInterpolator(new OvershootInterpolator(3.0f));
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(iconView, "scaleY", 1f);
        scaleAnimator2.setInterpolator(new OvershootInterpolator(3.0f));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(labelView, "alpha", 1f);
        AnimatorSet in = new AnimatorSet();
        in.playTogether(
                scaleAnimator1,
                scaleAnimator2,
                alphaAnimator
        );
        in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is swapped to the current favourite state as the second phase starts,
                // so it grows back with the new image. It is refreshed again at the end.
                refreshIcon();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshIcon();
                // Puts back the label captured before the progress text was set.
                labelView.setText(text);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        // The out phase completes before the in phase starts. The set is kept so a later call can
        // end it.
        animatorSet.play(out).before(in);
        animatorSet.start();
    }

    private void refreshIcon() {
        if (style < 2) {  // The play style keeps its play icon
            iconView.setVisibility(View.VISIBLE);
            Drawable d = ContextCompat.getDrawable(getContext(), getDrawableRes());
            iconView.setImageDrawable(d);
        }
    }

    /**
     * Starred content gives the blue active star in either favourite style. Otherwise style 1
     * gives the black inactive star and any other value the white one. A missing registry entry
     * counts as not starred.
     */
    private @DrawableRes int getDrawableRes() {
        EmbeddedVideoInfo videoInfo = (EmbeddedVideoInfo)EmbeddedRegistry.INSTANCE.getStore().get(contentId);
        return (videoInfo != null && videoInfo.isStarred()) ? R.drawable.ic_star_blue_active :
                (style == 1) ? R.drawable.ic_star_black_inactive : R.drawable.ic_star_white_inactive;
    }

    /**
     * Only this overload records the module and primary action used for tracking. A null entity,
     * or one that is neither type, hides the button; in that case the values from an earlier tile
     * are kept.
     */
    public void setupButton(HeroTile heroTile) {
        EmbeddedContent content = heroTile.getEntity();
        if (content != null) {
            module = heroTile;
            watchAction = heroTile.getPrimaryAction();
            if (content instanceof EmbeddedVideoInfo) {
                setupButton((EmbeddedVideoInfo)content);
            } else if (content instanceof EmbeddedVideo) {
                setupButton((EmbeddedVideo)content);
            } else {
                setButtonAction(null);
            }
        } else {
            setButtonAction(null);
        }
    }

    /**
     * Style 2 builds a link from the play action and its label, or hides the button when there is
     * no play action. Other styles build a favourite action whose type follows the current state.
     * live stays false.
     */
    public void setupButton(EmbeddedVideoInfo videoInfo) {
        contentId = videoInfo.getId();
        live = false;
        ButtonAction action = new ButtonAction();
        if (style == 2) {
            if (videoInfo.getPlayAction() == null) {
                action = null;
            } else {
                action.path = videoInfo.getPlayAction().getLink().getPath();
                action.text = videoInfo.getPlayLabel().getText();
                action.type = "link";
            }
        } else {
            action.path = videoInfo.getPath();
            action.text = getResources().getString(R.string.favourite);
            action.type = videoInfo.getFavouriteState().isFavourite() ? "remove" : "add";
        }

        setButtonAction(action);
    }

    /**
     * A video without info hides the button. Style 2 shows a link only when the session user can
     * play the video; other styles offer favouriting only when the video has a schedule.
     */
    public void setupButton(EmbeddedVideo video) {
        EmbeddedVideoInfo videoInfo = video.getVideoInfo();
        contentId = videoInfo != null ? videoInfo.getId() : null;
        live = false;
        ButtonAction action = new ButtonAction();
        if (videoInfo == null) {
            action = null;
        } else {
            if (style == 2) { // Play
                boolean showReplay = video.isPlayableFor(OnDemandApp.session.getUser());
                if (!showReplay) {
                    action = null;
                } else {
                    action.path = video.getLink().getPath();
                    live = video.isLive();
                    // Both labels are under 12 characters (10 and 9), so setButtonAction shows
                    // them as they are.
                    action.text = live ? "WATCH LIVE" : "WATCH NOW";
                    action.type = "link";
                }
            } else {// Favourite
                if (video.getSchedule() == null) {
                    action = null;
                } else {
                    action.path = videoInfo.getPath();
                    action.text = getResources().getString(R.string.favourite);
                    action.type = videoInfo.getFavouriteState().isFavourite() ? "remove" : "add";
                }
            }
        }
        setButtonAction(action);
    }

    /**
     * The isRegistered check keeps registration to one, since EventBus rejects registering the
     * same subscriber twice.
     */
    private void setButtonAction(ButtonAction buttonAction) {
        this.buttonAction = buttonAction;
        if (this.buttonAction == null) {
            setVisibility(View.GONE);
            OnDemandApp.getInstance().getEventBus().unregister(this);
        } else {
            if (this.buttonAction.type.equals("link")) {
                // Link labels of 12 or more characters are replaced by the fixed "Watch now"; an
                // 11-character label is shown as it is.
                if (this.buttonAction.text.length() < 12) {
                    labelView.setText(this.buttonAction.text);
                } else {
                    labelView.setText("Watch now");
                }
            } else {
                labelView.setText(buttonAction.text);
            }
            setVisibility(View.VISIBLE);
            if (style == 0 || style == 1) {
                // Only the favourite styles swap the icon; the play style keeps the icon set in
                // init.
                refreshIcon();
            }

            EventBus events = OnDemandApp.getInstance().getEventBus();
            if (!events.isRegistered(AnimatedButton.this)) {
                events.register(AnimatedButton.this);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus events = OnDemandApp.getInstance().getEventBus();
        // On reattach, the button re-registers only if it still has an action, matching the state
        // setButtonAction left.
        if (buttonAction != null && !events.isRegistered(AnimatedButton.this)) {
            events.register(AnimatedButton.this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Always unregisters, so the bus stops delivering events to a view that has left the
        // window.
        OnDemandApp.getInstance().getEventBus().unregister(AnimatedButton.this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onEvent(FavouriteChangedEvent ev) {
        // Any FavouriteChangedEvent clears the flag, whichever content it concerns. The refresh is
        // posted to the main looper because default EventBus delivery runs on the posting thread.
        if (awaitingFavouriteUpdate) {
            awaitingFavouriteUpdate = false;

            //Handles updating favourite icon
            new Handler(Looper.getMainLooper()).post(() -> {
                refreshIcon();
            });
        }
    }
}
