/*
 * Shows VAST companion ads in the registered container views while ad segments play. A
 * "startCompanion" event places the event's companion in one free container as an image loaded in
 * the background, makes the container visible, wires a click-through and sends the companion's
 * tracking URLs. An "endCompanion" event frees and hides whichever container holds that same
 * companion object. The container map is the shared state: a null value marks a free slot, so
 * containers must be added before a start event to be used.
 */
package com.brightcove.onceux;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.player.display.tasks.LoadImageTask;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.onceux.FormatType;
import com.brightcove.player.onceux.ProtocolType;
import com.brightcove.player.view.BaseVideoView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanionAdManager extends AbstractOnceUxManager {

    private final static String TAG = CompanionAdManager.class.getSimpleName();

    // Maps each companion container to the companion it currently shows, or null when it is free.
    private Map<ViewGroup, Companion> containerMap = new HashMap<>();

    public CompanionAdManager(Context context, BaseVideoView videoView) {
        super(context, videoView, ProtocolType.VMAP, FormatType.XML);
    }

    /**
     * The container starts hidden and free. Adding a container that is already registered puts it
     * back to free and hides it, dropping any companion it held.
     */
    public void addCompanionContainer(ViewGroup companionContainer) {
        companionContainer.setVisibility(View.INVISIBLE);
        containerMap.put(companionContainer, null);
    }

    /**
     * Only forgets the containers; their visibility and child views stay as they are.
     */
    public void clearCompanionContainers() {
        containerMap.clear();
    }

    @Override
    protected void registerEventHandlers() {
        addListener("startCompanion", new EventListener() {
            @Override
            public void processEvent(Event event) {
                setupCompanion(event, eventEmitter);
            }
        });
        addListener("endCompanion", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Companion companion = getCompanion(event);
                if (companion != null) {
                    for (ViewGroup container : containerMap.keySet()) {
                        // The match is by object identity, so only a container holding this exact
                        // Companion instance is freed, and the loop stops at the first match.
                        if (containerMap.get(container) == companion) {
                            containerMap.put(container, null);
                            container.setVisibility(View.INVISIBLE);
                            break;
                        }
                    }
                } else {
                    Log.w(TAG, "Could not find the companion object in the properties collection");
                }
            }
        });
    }

    /**
     * Returns null when the "vastCompanion" property is missing or holds another type; only the
     * wrong-type case is logged as an error.
     */
    private Companion getCompanion(Event event) {
        Object companionObj = event.properties.get("vastCompanion");
        Companion companion = null;
        if (companionObj != null && companionObj instanceof Companion) {
            companion = (Companion)companionObj;
        } else if (companionObj != null) {
            Log.e(TAG, "Was expecting a Companion object and found the type: " +
                    companionObj.getClass().getSimpleName());
        }
        return companion;
    }

    /**
     * Only a static resource is used as the image source; a companion without one yields null.
     */
    private URI getCreativeUri(Companion companion) {
        return (companion.getStaticResource() != null ? companion.getStaticResource().getTextAsUri()
                : null);
    }

    @SuppressLint ("NewApi")
    private boolean load(ImageView view, Companion companion, EventEmitter eventEmitter) {
        boolean success = true;
        try {
            LoadImageTask task = new LoadImageTask(view, eventEmitter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On API 11 and later a plain execute runs tasks one at a time, so the thread pool
                // lets this load run alongside other AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCreativeUri(companion));
            } else {
                task.execute(getCreativeUri(companion));
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Could not put the companion ad with id '%s' into the slot " +
                    "with id '%s'.", companion.getId(), view.getId()));
            success = false;
        }
        return success;
    }

    private void setupCompanion(Event event, EventEmitter eventEmitter) {
        // Iteration follows the HashMap's order, so which free container gets the companion is not
        // the order in which the containers were added.
        for (ViewGroup companionAdContainer : containerMap.keySet()) {
            if (containerMap.get(companionAdContainer) == null) {
                Companion companion = getCompanion(event);

                ImageView imageView = new ImageView(context);
                // Clears any image left from an earlier companion before the new ImageView is
                // added to fill the container.
                companionAdContainer.removeAllViews();
                companionAdContainer.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // The container is shown, claimed and tracked only when a companion exists and its
                // load has started.
                if (companion != null && load(imageView, companion, eventEmitter)) {
                    setupClickThroughHandler(companion, imageView);
                    companionAdContainer.setVisibility(View.VISIBLE);
                    containerMap.put(companionAdContainer, companion);

                    // Tracking fires only after the companion has been placed, so a companion that
                    // failed to load sends no beacons.
                    processTrackingBeacons(companion);
                }
                // Only one container is tried per event, even if the companion was missing or its
                // load failed; that container then keeps an empty ImageView, stays hidden and
                // remains free.
                break;
            }
        }
    }

    private void setupClickThroughHandler(Companion companion, ImageView imageView) {
        // Without a click-through URL the image gets no click listener.
        if (companion.getCompanionClickThrough() != null) {
            imageView.setOnClickListener(new CompanionClickHandler(context, companion));
        }
    }

    @SuppressLint ("NewApi")
    private void processTrackingBeacons(Companion companion) {
        // Every tracking element's text is sent as a URL, whatever event it names, and all of them
        // go to one SendTrackerTask as a single array.
        List<String> urls = new ArrayList<>();
        for (Tracking tracking : companion.getTrackingEvents()) {
            urls.add(tracking.getText());
        }

        SendTrackerTask task = new SendTrackerTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls.toArray(new String[0]));
        } else {
            task.execute(urls.toArray(new String[0]));
        }
    }

    private class CompanionClickHandler implements View.OnClickListener {
        private final String TAG = getClass().getSimpleName();
        private Activity activity;
        private Companion companion;

        public CompanionClickHandler(Context context, Companion companion) {
            // The activity is null when the context is not an Activity.
            this.activity = (context instanceof Activity ? (Activity)context : null);
            this.companion = companion;
        }

        @Override
        public void onClick(View v) {
            try {
                // With a null activity, the startActivity call fails inside this try. The catch
                // then logs only when an activity exists, so that case ends without a log entry.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(companion
                        .getCompanionClickThrough()));
                activity.startActivity(intent);
            } catch (Exception e) {
                if (activity != null) {
                    String clickIdentifier = (companion.getId() != null) ?
                            companion.getId() : "<none>";
                    String urlAddress = (companion.getCompanionClickThrough() != null) ?
                            companion.getCompanionClickThrough() : "<none>";
                    Log.e(TAG, String.format("Could not start the browser on URL: %s, for " +
                            "<CompanionClickThrough> with identifier '%s'.", urlAddress,
                            clickIdentifier));
                }
            }
        }
    }
}
