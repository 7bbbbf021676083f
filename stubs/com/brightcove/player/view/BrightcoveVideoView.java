package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.brightcove.player.captioning.BrightcoveClosedCaptioningController;
import com.brightcove.player.controller.VideoPlaybackController;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Brightcove player SDK's video view (not served here). It plays a video as a renderer
 * would, without decoding: on add() it opens the first source over HTTP (a failure emits "error"), start()
 * moves the position on the main looper's clock, emitting "progress" every 500 ms, "cuePoint" when a cue
 * point is passed and "completed" at the end.
 */
public class BrightcoveVideoView extends FrameLayout {
    private static final long TICK_MS = 500;

    private final EventEmitter eventEmitter = new EventEmitter();
    private final BrightcoveClosedCaptioningController captioningController = new BrightcoveClosedCaptioningController();
    private final VideoPlaybackController playbackController = new VideoPlaybackController();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExoPlayerVideoDisplayComponent videoDisplay = new ExoPlayerVideoDisplayComponent(this);
    private final Runnable tick = this::tick;
    private Video currentVideo;
    private Source source;
    private boolean sourceReady;
    private boolean startPending;
    private boolean playing;
    private int position;
    private long lastTick;
    /** When a live stream first played (uptime ms); its live edge moves on from there. -1 before. */
    private long liveStart = -1;

    public BrightcoveVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public BrightcoveClosedCaptioningController getClosedCaptioningController() {
        return captioningController;
    }

    public VideoPlaybackController getPlaybackController() {
        return playbackController;
    }

    public ExoPlayerVideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public void add(Video video) {
        // A video set (again) stops what played; it plays on start().
        handler.removeCallbacks(tick);
        playing = false;
        currentVideo = video;
        position = 0;
        liveStart = -1;
        sourceReady = false;
        source = video.getSources().isEmpty() ? null : video.getSources().get(0);
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        eventEmitter.emit(EventType.DID_SET_VIDEO, properties);
        final Source opening = source;
        new Thread(() -> {
            String error = open(opening);
            handler.post(() -> {
                if (opening != source) return;
                if (error != null) {
                    Map<String, Object> errorProperties = new HashMap<>();
                    errorProperties.put("errorMessage", error);
                    eventEmitter.emit(EventType.ERROR, errorProperties);
                    return;
                }
                sourceReady = true;
                Map<String, Object> sourceProperties = new HashMap<>();
                sourceProperties.put("source", opening);
                eventEmitter.emit(EventType.DID_SET_SOURCE, sourceProperties);
                if (startPending) start();
            });
        }, "bc-source").start();
    }

    private static String open(Source source) {
        if (source == null || source.getUrl() == null || source.getUrl().isEmpty()) return "no source";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source.getUrl()).openConnection();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code / 100 == 2 ? null : "source answered " + code;
        } catch (Exception e) {
            return e.toString();
        }
    }

    public void start() {
        if (currentVideo == null || playing) return;
        if (!sourceReady) {
            startPending = true;
            return;
        }
        startPending = false;
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        // A live stream sought before it played has played that long already (its live edge is there).
        if (currentVideo.getDuration() <= 0 && liveStart < 0) liveStart = lastTick - position;
        eventEmitter.emit(EventType.DID_PLAY);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        startPending = false;
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        eventEmitter.emit(EventType.DID_PAUSE);
    }

    public void stopPlayback() {
        pause();
        source = null;
        currentVideo = null;
    }

    public void seekTo(int ms) {
        boolean liveNotStarted = currentVideo != null && currentVideo.getDuration() <= 0 && liveStart < 0;
        position = Math.max(0, liveNotStarted ? ms : Math.min(ms, getDuration()));
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", position);
        properties.put("playheadPosition", position);
        eventEmitter.emit(EventType.DID_SEEK_TO, properties);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return position;
    }

    /** A loaded video can be sought either way (a live one too, within what it has played). */
    public boolean canSeekForward() {
        return currentVideo != null;
    }

    public boolean canSeekBackward() {
        return currentVideo != null;
    }

    /** The video's length; for a live stream (no length of its own) its live edge, the time since it began to play. */
    public int getDuration() {
        if (currentVideo == null) return 0;
        if (currentVideo.getDuration() <= 0 && liveStart >= 0) return (int) (SystemClock.uptimeMillis() - liveStart);
        return currentVideo.getDuration();
    }

    private void tick() {
        if (!playing) return;
        long now = SystemClock.uptimeMillis();
        int from = position;
        // A live stream (no duration) plays on without an end.
        boolean live = currentVideo.getDuration() <= 0;
        position = (int) (live ? position + (now - lastTick) : Math.min(getDuration(), position + (now - lastTick)));
        lastTick = now;
        for (CuePoint cuePoint : currentVideo.getCuePoints()) {
            if (cuePoint.getPosition() > from && cuePoint.getPosition() <= position) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("cue_point", cuePoint);
                eventEmitter.emit(EventType.CUE_POINT, properties);
            }
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", position);
        properties.put("progressBarPlayheadPosition", position);
        properties.put("duration", getDuration());
        eventEmitter.emit(EventType.PROGRESS, properties);
        if (!live && position >= getDuration()) {
            playing = false;
            eventEmitter.emit(EventType.COMPLETED);
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }
}
