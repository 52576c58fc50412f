/*
 * Plain record pairing a story id with the option id the user chose in that story's vote.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

/**
 * 本地记录的投票：故事id与所选选项id
 */
public class StoryVoteRecord {
    public long stroyId;
    public long voteId;
}
