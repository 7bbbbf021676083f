package com.brightcove.ssai.tracking;

import com.brightcove.ssai.data.source.SSAICallback;

import java.util.List;

/** Stand-in for Brightcove's SSAI plugin (not served):  sends tracking beacons and reports which were sent and which failed. */
public interface TrackerDatasource {
    void track(List<TrackingEvent> uris, SSAICallback<List<TrackingEvent>> callback);
}
