package com.brightcove.onceux;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.ClickThrough;
import com.brightcove.iab.vast.ClickTracking;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.InLine;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vast.VAST;
import com.brightcove.iab.vast.VideoClicks;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.AdSegment;
import com.brightcove.iab.vmap.VASTAdData;
import com.brightcove.iab.vmap.VASTData;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.onceux.FormatType;
import com.brightcove.player.onceux.ProtocolType;
import com.brightcove.player.view.BaseVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link AbstractOnceUxManager} that manages the display of ad info such as time remaining and
 * skip ad functionality.
 */
public class AdInfoOverlayManager extends AbstractOnceUxManager {

    /**
     * Fixed background color for the overlay.
     */
    private static final int BACKGROUND_COLOR_GRAY = 0x66000000;

    /**
     * Indicates the number of milliseconds per second.
     */
    private static final int SECOND = 1000;

    /**
     * Indicates the text size on the overlay in scaled pixels.
     */
    private static final int TEXT_SIZE = 14;

    /**
     * Shadow radii for the focused and unfocused skip text, and the stroke color of the focused
     * skip ad button.
     */
    private static final float FOCUS_DEPTH = 6.5f;
    private static final float SHADOW_DEPTH = 1.5f;
    /**
     * This uses the same 0x66 alpha as the background (102 of 255, about 40%), over white.
     */
    private static final int STROKE_COLOR_OPAQUE_WHITE = 0x66ffffff;

    /**
     * Indicates the text color on the overlay.
     */
    private static final int TEXT_COLOR = Color.WHITE;

    /**
     * Fixed tag for logging.
     */
    private static final String TAG = "AdInfoOverlayManager";

    /**
     * Fixed at construction, this selects the TV margins, the focusable skip button and the hidden
     * learn more link.
     */
    private final boolean isTvMode;

    public AdInfoOverlayManager(final Context context, final BaseVideoView videoView) {
        super(context, videoView, ProtocolType.VMAP, FormatType.XML);
        // Edit mode (layout preview) always counts as non-TV, and checkTvMode is not called there.
        isTvMode = !videoView.isInEditMode() && BrightcoveMediaController.checkTvMode(context);
    }

    /**
     * Encapsulates a recording of the time and start position for a piece of linear, which is
     * usually an ad segment or a creative.
     */
    private abstract class AbstractEventManager {

        /**
         * @return the duration of whatever is in the data member variable; should return -1
         * when the object or creative is null.
         */
        int getDuration() {
            return -1;
        }

        /**
         * @return the start position of the piece of creative when it starts.
         */
        int getStartPosition() {
            // This is -1 after reset() until a new start position is set.
            return startPosition;
        }

        /**
         * Clears the data and sets the start position to -1 for this instance.
         */
        void reset() {
            data = null;
            startPosition = -1;
        }

        /**
         * Sets the current data member variable.
         * @param newData sets the currently playing thing
         */
        void setCurrent(final XppBase newData) {
            this.data = newData;
        }

        /**
         * Sets the start position member variable for this instance.
         * @param newStartPosition update the position where the data member starts
         */
        void setStartPosition(final int newStartPosition) {
            this.startPosition = newStartPosition;
        }

        protected int startPosition;
        protected XppBase data;
    }

    /**
     * Encapsulates a recording of the time and start position for an ad segment.
     */
    private class AdSegmentManager extends AbstractEventManager {

        /**
         * @return the current duration, or -1 if there is no current.
         */
        @Override
        int getDuration() {
            // This is -1 when no AdSegment is current.
            return getCurrent() != null ? getCurrent().getDuration() : -1;
        }

        /**
         * Gets the end position for the duration of the ad segment.  Adds the start position to
         * the current duration to obtain the end position.
         * @return the end position of the ad segment
         */
        int getEndPosition() {
            // This is -1 when no segment is current. Otherwise it is the stored start plus the
            // segment duration.
            return getCurrent() != null ? (startPosition + getCurrent().getDuration()) : -1;
        }

        /**
         * Sets the current data member variable and sets the start position to the content
         * position of the ad segment.
         * @param newData sets the currently playing thing.
         */
        @Override
        void setCurrent(final XppBase newData) {
            super.setCurrent(newData);
            // newData must be an AdSegment, since getCurrent() is dereferenced here. Callers that
            // need the stitched position set it afterwards, replacing this value.
            setStartPosition(getCurrent().getContentPosition());
        }

        /**
         * @return the cast {@link AdSegment}, or null.
         */
        AdSegment getCurrent() {
            // Data of any other type yields null, which makes the duration and end position -1.
            if (data instanceof AdSegment) {
                return (AdSegment) data;
            }
            return null;
        }
    }

    /**
     * Encapsulates a recording of the time and start position for a linear.  Note that this
     * class is used when it is known that only creative linear will be processed and computed
     * from.
     */
    private class LinearManager extends AbstractEventManager {

        /**
         * The duration is taken to be the value of the duration attribute in a creative linear.
         * @return the current linear object duration, or -1 if there is no current linear.
         */
        @Override
        int getDuration() {
            return getCurrent() != null ? getCurrent().getDurationAsPosition() : -1;
        }

        /**
         * A skipoffset other than -1 in the linear element of a creative indicates
         * that a skip ad function should be executed.
         * @return true if there is a skip offset present; false, otherwise.
         */
        boolean hasSkipOffset() {
            // A skip offset of -1 means the linear is not skippable.
            return getCurrent() != null && getCurrent().getSkipoffsetAsPosition() != -1;
        }

        /**
         * @return the position in the ad when the ad may be skipped.
         */
        int getSkipOffset() {
            return getCurrent() != null ? getCurrent().getSkipoffsetAsPosition() : -1;
        }

        /**
         * @return the duration of the creative linear plus the initial start position of that
         * creative, as the end position of the linear.
         */
        int getEndPosition() {
            // This is -1 when no linear is current.
            return getCurrent() != null ? (startPosition + getCurrent().getDurationAsPosition()) : -1;
        }

        /**
         * @return the cast {@link Linear} object, or null.
         */
        Linear getCurrent() {
            if (data instanceof Linear) {
                return (Linear) data;
            }
            return null;
        }
    }

    /**
     * This handler keeps the VideoClicks from the latest clickThroughLinear event, then sends
     * tracking pings and opens the click-through URI on tap.
     */
    private class LearnMoreClickHandler implements View.OnClickListener {

        /**
         * Constructor optionally saves the presenting host activity reference for use when starting
         * the browser and registers a listener for the linear click through event.
         * @param context every UI control has a context
         * @param eventEmitter so to add a listener for creative linear click throughs
         */
        public LearnMoreClickHandler(final Context context, final EventEmitter eventEmitter) {
            // Only an Activity context is kept, and activity stays null for any other context.
            if (context instanceof Activity) {
                this.activity = (Activity) context;
            }
            registerClickThroughListener(eventEmitter);
        }

        /**
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        @SuppressLint("NewApi")
        public void onClick(final View v) {
            // Taps act only when the click-through parses to a URI. Tracking pings are started
            // before the browser is opened.
            if (videoClicks != null && videoClicks.getClickThrough() != null && videoClicks.getClickThrough().getTextAsUri() != null) {
                for (final ClickTracking clickTracking : videoClicks.getClickTrackingList()) {
                    final SendTrackerTask sendTrackerTask = new SendTrackerTask();
                    // From Honeycomb on, execute() runs tasks one at a time on a single thread.
                    // The thread pool lets each click-tracking ping, one task per URL, run
                    // concurrently.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        sendTrackerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clickTracking.getText());
                    }
                    else {
                        sendTrackerTask.execute(clickTracking.getText());
                    }
                }
                final ClickThrough clickThrough = videoClicks.getClickThrough();
                // Any failure to start the view activity is caught, so a tap never throws out of
                // onClick.
                try {
                    final Intent intent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough.getText()));
                    activity.startActivity(intent);
                }
                catch (final Exception e) {
                    final String id = clickThrough.getId();
                    String.format(
                            "Could not start the browser on URL: %s, for <ClickThrough> with identifier '%s'.",
                            clickThrough.getText(), id);
                }
            }
        }

        /**
         * Listens for linear click through events so as to keep the received video clicks and
         * show or hide the learn more UI accordingly.
         * @param eventEmitter used to add a listener for Linear clickthrough events
         */
        private void registerClickThroughListener(final EventEmitter eventEmitter) {
            addListener("clickThroughLinear", new EventListener() {
                /**
                 * @see com.brightcove.player.event.EventListener#processEvent(com.brightcove.player.event.Event)
                 */
                @Default
                @Override
                public void processEvent(final Event event) {
                    // Old click data is cleared and the link hidden first. A linear without
                    // VideoClicks then leaves the link hidden and makes taps do nothing.
                    videoClicks = null;
                    learnMoreTextView.setVisibility(View.INVISIBLE);
                    final Object videoClicksPayload = event.properties.get("vastVideoClicks");
                    if (videoClicksPayload instanceof VideoClicks) {
                        videoClicks = (VideoClicks) videoClicksPayload;
                        final int clickTrackingCount = videoClicks.getClickTrackingList().size();
                        final ClickThrough clickThrough = videoClicks.getClickThrough();
                        // The learn more link is not shown in TV mode.
                        if (!isTvMode && clickThrough != null && clickThrough.getTextAsUri() != null) {
                            learnMoreTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        /**
         * Holds the class simple name.
         */
        private final String TAG = LearnMoreClickHandler.class.getSimpleName();

        /**
         * The host activity used to open the click through URI, or null.
         */
        private Activity activity = null;

        /**
         * Holds the video clicks received by the clickThroughLinear event handler.
         */
        private VideoClicks videoClicks;
    }

    /**
     * Constructs and adds the skip ad button and the overlay it resides in to the FrameLayout.
     */
    private void createSkipOverlay(final Context context) {
        // Get the size of the margins, etc.
        final int leftMargin;
        final int rightMargin;
        final int topMargin;
        final int bottomMargin;
        final int cushion;

        if (isTvMode) {
            leftMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_skip_ad_margin_left);
            rightMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_skip_ad_margin_right);
            topMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_skip_ad_margin_top);
            bottomMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_skip_ad_margin_bottom);
            cushion = (int) context.getResources().getDimension(R.dimen.onceux_tv_skip_ad_padding);
        }
        else {
            leftMargin = (int) context.getResources().getDimension(R.dimen.onceux_skip_ad_margin_left);
            rightMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_skip_ad_margin_right);
            topMargin = (int) context.getResources().getDimension(R.dimen.onceux_skip_ad_margin_top);
            bottomMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_skip_ad_margin_bottom);
            cushion = (int) context.getResources().getDimension(R.dimen.onceux_skip_ad_padding);
        }

        // Container for the skip button.  Manages the size and position of the skip button based
        // upon the UI mode.
        final FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);

        // Overlay layout for buttons that can be tapped and are over the video.
        final RelativeLayout overlay = new RelativeLayout(context) {
            @Override
            public void setLayoutParams(final ViewGroup.LayoutParams params) {
                // Whatever params are passed in are ignored, so the overlay always keeps
                // frameLayoutParams, even if a parent tries to replace them.
                super.setLayoutParams(frameLayoutParams);
            }
        };
        // The overlay starts hidden and is shown when a skippable linear starts.
        overlay.setVisibility(View.INVISIBLE);
        videoView.addView(overlay, frameLayoutParams);
        skipAdOverlayView = overlay;

        // Create the layout parameters object and initialization based upon whether this device is
        // a TV device.
        skipAdTextView = new TextView(context);

        final RelativeLayout.LayoutParams relativeLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so this is the plain align-right rule.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

        // Arrange the skip ad button on the screen and add it to the layout with the overlay.
        if (isTvMode) {
            // On TV the button sits at the bottom right and gets the focus stroke. On touch
            // devices it is vertically centred on the right with a flat fill.
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            setupSkipSelectorDrawable();
        }
        else {
            overlay.setGravity(Gravity.CENTER_VERTICAL);
            skipAdTextView.setBackgroundColor(BACKGROUND_COLOR_GRAY);
        }
        skipAdTextView.setGravity(Gravity.CENTER);

        relativeLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        skipAdTextView.setPadding(cushion, cushion, cushion, cushion);

        skipAdTextView.setTextColor(TEXT_COLOR);
        skipAdTextView.setTextSize(TEXT_SIZE);
        // With no ellipsizing, no horizontal scrolling and a limit of two lines, longer skip text
        // wraps instead of being cut off.
        skipAdTextView.setEllipsize(null);
        skipAdTextView.setMaxLines(2);
        skipAdTextView.setHorizontallyScrolling(false);
        overlay.addView(skipAdTextView, relativeLayoutParams);
        // These unfocused shadow values must match the ones restored in
        // enableSkipButtonFocus(false).
        skipAdTextView.setShadowLayer(SHADOW_DEPTH, -1.0f, 1.0f, Color.LTGRAY);
    }

    /**
     * Sets up the background of the skip button as a state list.  Adds an opaque stroke
     * border to the skip button when it is focused.
     */
    @SuppressWarnings("deprecation")
    private void setupSkipSelectorDrawable() {
        // Default drawable is just a fill without any border.
        final GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(BACKGROUND_COLOR_GRAY);

        // Stroke drawable is just a fill surrounded by an opaque boundary add by stroking.
        final GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setShape(GradientDrawable.RECTANGLE);
        strokeDrawable.setColor(BACKGROUND_COLOR_GRAY);
        // The stroke width is in pixels, at 5 px.
        strokeDrawable.setStroke(5, STROKE_COLOR_OPAQUE_WHITE);

        // Create a state list for what this button should look like: the plain fill normally,
        // and the stroked fill when focused.
        final StateListDrawable stateListDrawable = new StateListDrawable();

        // The following are the precedence for the states in which the skip ad button is drawn.
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, strokeDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);

        // Use the new function if available on the target device.
        if (Build.VERSION.SDK_INT > 16) {
            setDrawable(skipAdTextView, stateListDrawable);
        }
        else {
            skipAdTextView.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * This method enables or disables focus for the skip button.  When the skip button is focused,
     * a glow is added to make it stand out among other items on the UI.
     * @param hasFocus true if enabling focusable skip button; false, otherwise.
     */
    private void enableSkipButtonFocus(final boolean hasFocus) {
        if (hasFocus) {
            // The view is made focusable first, because requestFocus does nothing on a view that
            // cannot take focus.
            skipAdTextView.setFocusable(true);
            skipAdTextView.requestFocus();
            // A centred, zero-offset white shadow gives the glow. The unfocused branch restores
            // the offset grey shadow used at creation.
            skipAdTextView.setShadowLayer(FOCUS_DEPTH, 0.0f, 0.0f, Color.WHITE);
            skipAdTextView.invalidate();
        }
        else {
            skipAdTextView.clearFocus();
            skipAdTextView.setShadowLayer(SHADOW_DEPTH, -1.0f, 1.0f, Color.LTGRAY);
            skipAdTextView.invalidate();
        }
    }

    /**
     * Only call this on API 16 or later, where setBackground exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setDrawable(@NonNull final TextView view, @NonNull final Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Sets up the overlays once, when ad data first becomes ready.
     */
    private class AdDataReadyEventHandler implements EventListener {

        /**
         * @see com.brightcove.player.event.EventListener#processEvent(com.brightcove.player.event.Event)
         */
        @Override
        public void processEvent(final Event event) {
            // The UI is built only once. Both overlay references are still null only before
            // setupUI has run, so later adDataReady events change nothing.
            if (adInfoOverlayView == null && skipAdOverlayView == null) {
                setupUI(context);
            }
        }
    }

    /**
     * Processes ad progress events and causes the overlays to be updated with ad info by
     * updating the text in the overlay label.
     */
    private class AdProgressEventHandler implements EventListener {

        /**
         * The number of ticks without progress after which the ad is shown as buffering.
         */
        private static final int STALL_LIMIT = 4;

        /**
         * Counts consecutive progress events without playhead movement.
         */
        private int stallCounter;

        /**
         * Processes the ad progress message.
         * @see com.brightcove.player.event.EventListener#processEvent(com.brightcove.player.event.Event)
         */
        @Override
        @Default
        public void processEvent(final Event event) {
            // Only this value is converted to whole seconds here, for example 32400 becomes 32.
            // playheadPosition stays in milliseconds for the countdown.
            final int originalPlayheadPosition = event.getIntegerProperty("originalPlayheadPosition") / SECOND;
            final int playheadPosition = event.getIntegerProperty("playheadPosition");
            final int fullDurationAsInt = event.getIntegerProperty("duration");

            String.format("Processing an ad progress event with duration {%d} at playhead position {%d}.", fullDurationAsInt, playheadPosition);
            String.format("Event properties: {%s}", event.properties);

            // A repeated playhead position counts as a stall. Any movement clears the counter and
            // recomputes the countdown, so the countdown only changes while the playhead moves.
            if (playheadPosition == savedPlayheadPosition) {
                stallCounter++;
            }
            else {
                stallCounter = 0;
                savedPlayheadPosition = playheadPosition;
                countdownTimer = fullDurationAsInt - playheadPosition;
            }
            String.format("Processing tick event at %d/%d.", playheadPosition, countdownTimer);

            // With a limit of 4, the first event at a position saves it and the next four repeats
            // raise the counter to 4. The fifth event at the same position therefore shows the
            // buffering text.
            if (stallCounter >= STALL_LIMIT) {
                adInfoTextView.setText(R.string.ad_buffering_text);
            }
            else {
                // The countdown is in milliseconds and shown in truncated seconds. For example,
                // 15800 shows 15 with "s", 1500 shows 1 with no "s", and 1000 or less shows the
                // "now" text.
                if (countdownTimer > SECOND) {
                    final String format = resources.getString(R.string.ad_info_text);
                    adInfoTextView.setText(String.format(format, countdownTimer / SECOND,
                            countdownTimer > 2 * SECOND ? "s" : ""));
                }
                else {
                    adInfoTextView.setText(resources.getString(R.string.ad_info_now_text));
                }
            }

            // If the current creative linear has a skipoffset, show a special "skip ad"
            // overlay.
            if (linearManager.hasSkipOffset()) {
                // All skip math is in whole seconds. For example, start 30000 with skip offset
                // 5000 is 30 + 5. At original playhead 32400 (32) that shows 3 seconds left, and
                // from 35000 on the skip button appears.
                final int skipTextPosition = linearManager.getStartPosition() / SECOND;
                final int skipOffset = linearManager.getSkipOffset() / SECOND;

                String.format(
                        "Setting up the skip ad text at positions (playhead/start/skip) "
                                + "{%d/%d/%d} using skip offset {%d}.",
                        originalPlayheadPosition, skipTextPosition, skipTextPosition + skipOffset, skipOffset);

                if (skipTextPosition + skipOffset > originalPlayheadPosition) {
                    final String format = resources.getString(R.string.you_can_skip_text);
                    final int displaySkipOffset = skipTextPosition + skipOffset - originalPlayheadPosition;
                    skipAdTextView.setText(String.format(format, displaySkipOffset,
                            displaySkipOffset < 2 ? "" : "s"));
                    enableSkipButtonFocus(false);
                }
                else if (!skipAdTextView.getText().equals(resources.getString(R.string.skip_text))) {
                    skipAdTextView.setText(resources.getString(R.string.skip_text));
                    skipAdTextView.setOnClickListener(new View.OnClickListener() {
                        /**
                         * Seeks past the creative; it's all over.
                         * @see android.view.View.OnClickListener#onClick(android.view.View)
                         */
                        @Override
                        public void onClick(final View v) {
                            // The listener is removed first so that repeated taps cannot emit more
                            // than one seekTo.
                            skipAdTextView.setOnClickListener(null);
                            // The countdown overlay is hidden only when this linear ends exactly
                            // where its segment ends. Otherwise it stays up for the linears that
                            // follow.
                            if (linearManager.getEndPosition() == adSegmentManager.getEndPosition()) {
                                adInfoOverlayView.setVisibility(View.INVISIBLE);
                            }
                            skipAdOverlayView.setVisibility(View.INVISIBLE);
                            final Map<String, Object> properties = new HashMap<String, Object>();
                            // The seek target is the stitched start plus the linear duration. For
                            // example, 30000 + 15000 seeks to 45000.
                            final int endPosition = linearManager.getEndPosition();
                            properties.put("seekPosition", endPosition);
                            properties.put("originalSeekPosition", endPosition);
                            eventEmitter.emit("seekTo", properties);
                            // This reads the linear current at tap time. That linear must be
                            // non-null, since its tracking events are iterated.
                            skipTracking(linearManager.getCurrent());
                        }
                    });
                    enableSkipButtonFocus(true);
                }
            }
        }

        /**
         * This sends the current linear's SKIP tracking URLs in the background.
         */
        @SuppressLint("NewApi")
        private void skipTracking(final Linear creativeLinear) {
            final List<String> urls = new ArrayList<String>();
            final List<Tracking> trackingEvents = creativeLinear.getTrackingEvents();
            for (final Tracking tracking : trackingEvents) {
                // Only SKIP tracking URLs are collected, and they are all sent by one task. An
                // empty list still starts a task with no URLs.
                switch (tracking.getEventAsEnum()) {
                    case SKIP:
                        urls.add(tracking.getText());
                        break;
                    default:
                        continue;
                }
            }
            final SendTrackerTask sendTrackerTask = new SendTrackerTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sendTrackerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls.toArray(new String[]{}));
            }
            else {
                sendTrackerTask.execute(urls.toArray(new String[]{}));
            }
        }
    }

    /**
     * This handler records the new segment, shows the countdown overlay and restarts the countdown
     * state.
     */
    private class AdSegmentStartedHandler implements EventListener {

        @Override
        public void processEvent(final Event event) {
            // Process the ad segment started event.
            final Object object = event.properties.get("vmapAdSegment");
            if (object instanceof AdSegment) {
                final AdSegment segment = (AdSegment) object;
                adSegmentManager.setCurrent(segment);
                // This overwrites the content position that setCurrent just stored with the
                // stitched position. It must therefore come after setCurrent.
                adSegmentManager.setStartPosition(event.getIntegerProperty("stitchedPosition"));

                // This requires setupUI to have run, because the overlay is dereferenced without a
                // null check.
                adInfoOverlayView.setVisibility(View.VISIBLE);
                // The countdown starts at the full segment duration until the first progress event
                // recomputes it.
                countdownTimer = segment.getDuration();
                // A -1 saved position makes the first progress event of the segment count as
                // movement. That clears any stall count left from the previous segment.
                savedPlayheadPosition = -1;
            }
            else {
                logInvalidPayload(object, "AdSegment");
            }
        }

    }

    /**
     * This handler hides both overlays and clears all ad state when a segment ends.
     */
    private class AdSegmentEndedHandler implements EventListener {

        @Override
        public void processEvent(final Event event) {
            reset();
        }

    }

    /**
     * This handler records the new linear and its stitched start, and prepares the skip overlay
     * when the linear is skippable.
     */
    private class LinearStartedHandler implements EventListener {

        @Override
        public void processEvent(final Event event) {
            final Object object = event.properties.get("vastLinear");
            if (object instanceof Linear) {
                linearManager.setCurrent((Linear) object);
                // The stitched start position is the base for the skip point and for the end
                // position used as the seek target.
                linearManager.setStartPosition(event.getIntegerProperty("stitchedPosition"));
                String.format("Starting a valid linear of length {%d} at position {%d}.",
                        linearManager.getDuration(), linearManager.getStartPosition());
                // The skip overlay is shown only for skippable linears. Clearing the listener
                // stops a previous linear's skip handler from seeking to that linear's end.
                if (linearManager.hasSkipOffset()) {
                    skipAdOverlayView.setVisibility(View.VISIBLE);
                    skipAdTextView.setOnClickListener(null);
                }
                else {
                    skipAdOverlayView.setVisibility(View.INVISIBLE);
                    skipAdTextView.setOnClickListener(null);
                }
            }
            else {
                logInvalidPayload(object, "Linear");
            }
        }
    }

    /**
     * Hides the overlays and resets the managers when the video is about to change, so that the
     * managers do not retain the state of a previous ad.
     */
    private class WillChangeVideoHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            if (adInfoOverlayView != null) {
                adInfoOverlayView.setVisibility(View.INVISIBLE);
            }
            if (skipAdOverlayView != null) {
                skipAdOverlayView.setVisibility(View.INVISIBLE);
            }
            // Unlike reset(), this leaves the countdown and saved playhead position untouched.
            adSegmentManager.reset();
            linearManager.reset();
        }
    }

    /**
     * This registers the overlay's event handlers and creates the segment and linear managers.
     */
    @Override
    protected void registerEventHandlers() {
        addListener("adDataReady", new AdDataReadyEventHandler());
        addListener("adProgress", new AdProgressEventHandler());
        addListener("willChangeVideo", new WillChangeVideoHandler());

        // The handlers below dereference these managers without null checks. They must exist
        // before any ad segment or linear event fires.
        adSegmentManager = new AdSegmentManager();
        linearManager = new LinearManager();
        addListener("startAdSegment", new AdSegmentStartedHandler());
        addListener("endAdSegment", new AdSegmentEndedHandler());
        addListener("startLinear", new LinearStartedHandler());
    }

    private void setupUI(final Context context) {
        // The skip overlay is added after the countdown overlay, so it is drawn above it.
        createCountDownLearnMoreOverlay(context);
        createSkipOverlay(context);
    }

    /**
     * Overlays the video ad with a label indicating how many seconds left in the ad,
     * and offers a learn more link when click through XML is in the response.
     */
    private void createCountDownLearnMoreOverlay(final Context context) {
        final FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP);
        final RelativeLayout overlay = new RelativeLayout(context) {
            @Override
            public void setLayoutParams(final ViewGroup.LayoutParams params) {
                // Whatever params are passed in are ignored, so this overlay always keeps its
                // full-width, top-aligned frameLayoutParams.
                super.setLayoutParams(frameLayoutParams);
            }
        };
        // The overlay starts hidden and is shown when an ad segment starts.
        overlay.setVisibility(View.INVISIBLE);
        overlay.setBackgroundColor(BACKGROUND_COLOR_GRAY);
        videoView.addView(overlay, frameLayoutParams);
        adInfoOverlayView = overlay;

        final TextView countDownView = new TextView(context);
        final RelativeLayout.LayoutParams countdownParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Get the size of the margins, etc.
        final int leftMargin;
        final int rightMargin;
        final int topMargin;
        final int bottomMargin;
        if (isTvMode) {
            leftMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_ad_info_overlay_margin_left);
            rightMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_ad_info_overlay_margin_right);
            topMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_ad_info_overlay_margin_top);
            bottomMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_ad_info_overlay_margin_bottom);
        }
        else {
            leftMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_ad_info_overlay_margin_left);
            rightMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_ad_info_overlay_margin_right);
            topMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_ad_info_overlay_margin_top);
            bottomMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_ad_info_overlay_margin_bottom);
        }

        countdownParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        countDownView.setTextColor(TEXT_COLOR);
        countDownView.setTextSize(TEXT_SIZE);
        overlay.addView(countDownView, countdownParams);
        // Both labels span the full width in the same row. Start and end gravity keep the
        // countdown on the left and the link on the right, with the link drawn on top.
        countDownView.setGravity(Gravity.START);
        countDownView.setShadowLayer(SHADOW_DEPTH, -1.0f, 1.0f, Color.LTGRAY);
        adInfoTextView = countDownView;

        final TextView learnMore = new TextView(context);
        final RelativeLayout.LayoutParams learnMoreLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        learnMoreLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        final int leftDefaultMargin;
        final int rightDefaultMargin;
        final int topDefaultMargin;
        final int bottomDefaultMargin;
        if (isTvMode) {
            leftDefaultMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_ad_learn_more_margin_left);
            rightDefaultMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_ad_learn_more_margin_right);
            topDefaultMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_ad_learn_more_margin_top);
            bottomDefaultMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_tv_ad_learn_more_margin_bottom);
        }
        else {
            leftDefaultMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_ad_learn_more_margin_left);
            rightDefaultMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_ad_learn_more_margin_right);
            topDefaultMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_ad_learn_more_margin_top);
            bottomDefaultMargin =
                    (int) context.getResources().getDimension(R.dimen.onceux_ad_learn_more_margin_bottom);
        }
        learnMoreLayoutParams.setMargins(
                leftDefaultMargin, topDefaultMargin, rightDefaultMargin, bottomDefaultMargin);
        learnMore.setText(R.string.learn_more_text);
        learnMore.setTextColor(TEXT_COLOR);
        learnMore.setTextSize(TEXT_SIZE);
        overlay.addView(learnMore, learnMoreLayoutParams);
        learnMore.setGravity(Gravity.END);
        learnMore.setShadowLayer(SHADOW_DEPTH, -1.0f, 1.0f, Color.LTGRAY);
        learnMore.setOnClickListener(new LearnMoreClickHandler(context, videoView.getEventEmitter()));
        learnMoreTextView = learnMore;
    }

    /**
     * An ad is considered click-through-able when the following returns true:
     * <ul><li>there is exactly <i>one</i> &lt;Ad&gt; element present within the document</li>
     *     <li>the &lt;InLine&gt; has exactly <i>one</i> &lt;Creative&gt; element present</li>
     *     <li>the &lt;Creative&gt; contains a linear video object</li>
     *     <li>the linear video object contains clickthrough <i>or</i> clicktracking information</li>
     * </ul>
     * @param adBreak the current ad break object
     * @return true if the ad has all information necessary for generating a click through;
     *          false otherwise
     */
    private boolean isClickThrough(final AdBreak adBreak) {
        if (adBreak.getAdSource() != null) {
            final VASTData vastData = adBreak.getAdSource().getVASTData();
            VAST vast = null;
            if (vastData != null) {
                vast = vastData.getVAST();
            }
            // VASTData takes precedence, and VASTAdData is consulted only when there is no
            // VASTData.
            if (vastData != null) {
                vast = vastData.getVAST();
            }
            else {
                final VASTAdData vastAdData =
                        adBreak.getAdSource() != null ? adBreak.getAdSource().getVASTAdData() : null;
                if (vastAdData != null) {
                    vast = vastAdData.getVAST();
                }
            }
            // Exactly one Ad and exactly one Creative are required. Anything else is not treated
            // as click-through-able.
            if (vast != null && vast.getAdList().size() == 1) {
                final Ad ad = (Ad) vast.getAdList().get(0);
                if (ad != null) {
                    final InLine inLine = ad.getInLine();
                    if (inLine != null && inLine.getCreatives().size() == 1) {
                        final Creative creative = (Creative) inLine.getCreatives().get(0);
                        final Linear linear = creative.getLinear();
                        if (linear != null) {
                            final VideoClicks videoClicks = linear.getVideoClicks();
                            // A click-through element or at least one click-tracking entry is
                            // enough.
                            if (videoClicks != null && (videoClicks.getClickThrough() != null || videoClicks.getClickTrackingList().size() > 0)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private void logInvalidPayload(final Object object, final String expected) {
        // A null payload is reported as "null".
        final String type = object != null ? object.getClass().getSimpleName() : "null";
        String.format("Invalid payload type {%s} detected.  {%s} was expected.", type, expected);
    }

    /**
     * Hides the overlays, resets the managers, and resets the remaining countdown and the
     * saved playhead position used to detect stalls.
     */
    void reset() {
        if (adInfoOverlayView != null) {
            adInfoOverlayView.setVisibility(View.INVISIBLE);
        }
        if (skipAdOverlayView != null) {
            skipAdOverlayView.setVisibility(View.INVISIBLE);
        }
        if (adSegmentManager != null) {
            adSegmentManager.reset();
        }
        if (linearManager != null) {
            linearManager.reset();
        }
        // -1 marks no active countdown. It also makes the next progress event count as movement.
        countdownTimer = -1;
        savedPlayheadPosition = -1;
    }

    /**
     * Displays the countdown of the time remaining in the ad, or the buffering message.
     */
    private TextView adInfoTextView;

    /**
     * This displays a clickable button to skip the ad and seek to the end of the creative linear.
     */
    private TextView skipAdTextView;

    /**
     * This displays an expected "click through" URL that can be clicked to open an external
     * website about the ad.  This is only displayed when creative linear contain click through
     * XML information.
     */
    private TextView learnMoreTextView;

    /**
     * Overlay that holds the skip ad button on top of the video.
     */
    private View skipAdOverlayView;

    /**
     * Time remaining in the ad, in milliseconds.
     */
    private int countdownTimer;

    /**
     * Last seen ad playhead position, used to detect stalls for displaying an ad buffering
     * message.
     */
    private int savedPlayheadPosition;

    /**
     * Overlay that holds the countdown text and the learn more link.
     */
    private View adInfoOverlayView;

    /**
     * Tracks the start, end and duration of the current creative linear.
     */
    private LinearManager linearManager;

    /**
     * Tracks the start, end and duration of the current ad segment.
     */
    private AdSegmentManager adSegmentManager;

    private int token;

}
