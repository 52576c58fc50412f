/*
 * Links an event id to a story, with a separate id for the entry itself.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

/**
 * 活动投稿：id大于0为已创建
 */
public class EventInfo {
    public long id;
    public long eventId;
    public Resfrag resfrag;
}
