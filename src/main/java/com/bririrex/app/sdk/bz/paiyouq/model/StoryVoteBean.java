/*
 * Holds a story vote and its options. getNum sums the option counts, and iniData turns each count
 * into a share of that total, which each item exposes through getpercentage.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事投票；iniData按票数计算各选项百分比
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryVoteBean {
    public long id;
    public String title;
    public long endTime;
    public long selectVoteId;
    public List<StoryVoteItemBean> items = new ArrayList<>();

    public StoryVoteBean() {
    }

    public StoryVoteBean(String title, List<StoryVoteItemBean> items) {
        this.title = title;
        // Stores the given list itself, not a copy.
        this.items = items;
    }

    @JsonIgnore
    public int getNum() {
        int num = 0;
        for (StoryVoteItemBean item : items) {
            num += item.num;
        }
        return num;
    }

    public void iniData() {
        int total = getNum();
        for (StoryVoteItemBean item : items) {
            // Counts 1 and 3 give 25 and 75. With no votes, every option gets 0 instead of
            // dividing by zero.
            item.percentage = total == 0 ? 0 : item.num * 100f / total;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StoryVoteItemBean {
        public long id;
        public String tag;
        public String name;
        public int num;
        /**
         * Not serialized, so it is 0 after loading from JSON until iniData runs.
         */
        @JsonIgnore
        float percentage;

        public StoryVoteItemBean() {
        }

        public StoryVoteItemBean(String tag, String name) {
            this.tag = tag;
            this.name = name;
        }

        public float getpercentage() {
            return percentage;
        }
    }
}
