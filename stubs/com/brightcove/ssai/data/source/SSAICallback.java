package com.brightcove.ssai.data.source;

/** Stand-in for Brightcove's SSAI plugin (not served):  the answer of an SSAI data source. */
public interface SSAICallback<T> {
    void onSuccess(T result);

    void onError(Exception error);
}
