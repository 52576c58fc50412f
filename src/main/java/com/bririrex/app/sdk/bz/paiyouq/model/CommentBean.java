/*
 * Holds one comment shown under a story: its id, text and author, filled from JSON whose extra
 * fields are ignored.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 故事列表中展示的评论
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentBean {
    public long id;
    public String comment;
    public ResComment.User user;
}
