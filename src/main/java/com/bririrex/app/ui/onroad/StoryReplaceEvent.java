package com.bririrex.app.ui.onroad;

import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;

/**
 * Posted as "replace_story": the story lists of requestType put resfrag in place of the story
 * with its id, or drop it when it is deleted.
 */
public class StoryReplaceEvent {
    private final int requestType;
    private final Resfrag resfrag;

    public StoryReplaceEvent(int requestType, Resfrag resfrag) {
        this.requestType = requestType;
        this.resfrag = resfrag;
    }

    public int getRequestType() {
        return requestType;
    }

    public Resfrag getResfrag() {
        return resfrag;
    }
}
