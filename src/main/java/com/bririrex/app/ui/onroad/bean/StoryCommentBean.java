package com.bririrex.app.ui.onroad.bean;

/**
 * A comment line under a story: who wrote it, to whom it replies (empty for none), and what.
 */
public class StoryCommentBean {
    public String replier;
    public String respondent;
    public String message;
}
