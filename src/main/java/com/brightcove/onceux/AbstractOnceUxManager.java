/*
 * Base for components wired to a video view's event emitter. The constructor keeps the context,
 * view, protocol, format and the context's resources, then has the subclass register its handlers.
 * Save and restore hooks do nothing by default.
 */
package com.brightcove.onceux;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.onceux.FormatType;
import com.brightcove.player.onceux.ProtocolType;
import com.brightcove.player.view.BaseVideoView;

public abstract class AbstractOnceUxManager extends AbstractComponent {
    private static final String TAG = "AbstractOnceUxManager";

    protected BaseVideoView videoView;

    protected Context context;

    protected ProtocolType protocol;

    protected FormatType format;

    protected Resources resources;

    protected AbstractOnceUxManager(Context context, BaseVideoView videoView, ProtocolType protocol,
            FormatType format) {
        super(videoView.getEventEmitter());
        this.videoView = videoView;
        this.context = context;
        this.protocol = protocol;
        this.format = format;
        this.resources = context.getResources();
        // Runs before subclass field initializers and constructor bodies, so handlers cannot rely
        // on subclass fields set there.
        registerEventHandlers();
    }

    protected abstract void registerEventHandlers();

    void restoreSavedInstanceState(Bundle savedInstanceState) {}

    void saveInstanceState(Bundle outState) {}
}
