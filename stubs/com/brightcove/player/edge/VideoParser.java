package com.brightcove.player.edge;

import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Brightcove player SDK (not served here): builds a Video from a playback API response
 * (id, name, duration in ms, sources with "src", cue_points with "time" in seconds and "type").
 */
public final class VideoParser {
    private VideoParser() {
    }

    public static Video buildVideoFromJSON(JSONObject json) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", json.optString("id"));
        properties.put("name", json.optString("name"));
        properties.put("duration", json.optLong("duration"));
        if (json.has("poster")) properties.put("stillImageUri", json.optString("poster"));
        List<Source> sources = new ArrayList<>();
        JSONArray sourceArray = json.optJSONArray("sources");
        for (int i = 0; sourceArray != null && i < sourceArray.length(); i++) {
            Source source = new Source(sourceArray.optJSONObject(i).optString("src"));
            // An SSAI source names its VMAP ad tag.
            if (sourceArray.optJSONObject(i).has("vmap")) source.getProperties().put("vmap", sourceArray.optJSONObject(i).optString("vmap"));
            sources.add(source);
        }
        List<CuePoint> cuePoints = new ArrayList<>();
        JSONArray cueArray = json.optJSONArray("cue_points");
        for (int i = 0; cueArray != null && i < cueArray.length(); i++) {
            JSONObject cue = cueArray.optJSONObject(i);
            Map<String, Object> cueProperties = new HashMap<>();
            cueProperties.put("name", cue.optString("name"));
            cuePoints.add(new CuePoint((int) (cue.optDouble("time") * 1000), cue.optString("type"), cueProperties));
        }
        return new Video(properties, sources, cuePoints);
    }
}
