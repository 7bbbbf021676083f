/*
 * Lists what can follow playback: VideoData entries under videos and ShowData entries under
 * relatedShows, both filled by Gson.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class PostPlayData implements Serializable {

    /**
     * Either list is null, not empty, when its key is absent. The setters store the given list
     * itself without copying it.
     */
    @SerializedName(value = "videos")
    private List<VideoData> videos;
    @SerializedName(value = "relatedShows")
    private List<ShowData> relatedShows;

    public final List<VideoData> getVideos() {
        return videos;
    }

    public final void setVideos(List<VideoData> videos) {
        this.videos = videos;
    }

    public final List<ShowData> getRelatedShows() {
        return relatedShows;
    }

    public final void setRelatedShows(List<ShowData> relatedShows) {
        this.relatedShows = relatedShows;
    }
}
