/*
 * Picks the playable source that carries a "vmap" ad data URL. DASH is preferred, then HLS with
 * "ext_x_version" "5", then HLS with "4". A null video throws IllegalArgumentException, and a
 * video with no source collections or no matching source throws NoSourceFoundException, so a
 * returned source always has a "vmap" property.
 */
package com.brightcove.onceux;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.controller.DefaultSourceSelectionController;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;

import java.util.Map;
import java.util.Set;

public class OnceUxSourceSelectionController extends DefaultSourceSelectionController {

    public OnceUxSourceSelectionController(EventEmitter eventEmitter) {
        super(eventEmitter);
    }

    /**
     * @see com.brightcove.player.controller.DefaultSourceSelectionController#selectSource(
     * com.brightcove.player.model.Video)
     */
    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
        Source selectedSource = null;
        
        // Check if there's a video to play.
        if (video == null) {
            throw new IllegalArgumentException(ErrorUtil.getMessage("videoRequired"));
        }

        // Check if there are any sources to play.
        Map<DeliveryType, SourceCollection> sourceCollections = video.getSourceCollections();
        if (sourceCollections == null || sourceCollections.size() == 0) {
            throw new NoSourceFoundException();
        }

        // Prefer a DASH source with VMAP data, then an HLS source of version 5, then of version 4.
        selectedSource = findSourceByType(sourceCollections.get(DeliveryType.DASH), DeliveryType.DASH, null);
        if (selectedSource == null)
        {
            SourceCollection hlsCollection = sourceCollections.get(DeliveryType.HLS);
            selectedSource = findSourceByType(hlsCollection, DeliveryType.HLS, "5");
            if (selectedSource == null)
            {
                // Example: an HLS set whose only source has "ext_x_version" "4" and a "vmap"
                // property is skipped by the "5" pass and returned by this one.
                selectedSource = findSourceByType(hlsCollection, DeliveryType.HLS, "4");
            }
        }

        if (selectedSource == null) {
            // no source was found.
            throw new NoSourceFoundException();
        }

        return selectedSource;
    }
    
    @Nullable
    private Source findSourceByType(@Nullable SourceCollection collection, @NonNull DeliveryType type, @Nullable String value) {
        if (collection == null) {
            return null;
        }

        Source result = null;
        // A non-null value turns on the version filter, which applies only to HLS. The property is
        // compared with equals, so it must be the same string to match.
        boolean istypeHLS = (value != null);
        
        Set<Source> sources = collection.getSources();
        if (sources != null) {
            for (Source source : sources) {
                Map<String, Object> properties = source.getProperties();
                if (istypeHLS && type == DeliveryType.HLS) {
                    Object exn_x_version = properties.get("ext_x_version");
                    if (exn_x_version == null || !exn_x_version.equals(value)) {
                        continue;
                    }
                }
                if (properties.get("vmap") != null) {
                    result = source;
                    break;
                }
            }
        }

        return result;
    }
}
