package com.brightcove.ssai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.model.Source;
import com.brightcove.player.view.BrightcoveVideoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Brightcove's SSAI plugin (not served): when a source with a VMAP ad tag ("vmap") is set, it reads
 * the VMAP from its server, parses it and emits "adDataReady" with it as "vmapResponse" (a VMAP that can't be read
 * emits nothing).
 */
public class SSAIComponent {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SSAIComponent(Context context, BrightcoveVideoView videoView) {
        videoView.getEventEmitter().on("didSetSource", event -> {
            Object source = event.properties.get("source");
            String url = source instanceof Source ? ((Source) source).getStringProperty("vmap") : null;
            if (url == null || url.isEmpty()) return;
            new Thread(() -> {
                VMAP vmap = read(url);
                if (vmap == null) return;
                handler.post(() -> {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("vmapResponse", vmap);
                    videoView.getEventEmitter().emit("adDataReady", properties);
                });
            }, "ssai-vmap").start();
        });
    }

    private static VMAP read(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                VMAP vmap = new VMAP(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                vmap.parse();
                return vmap;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
