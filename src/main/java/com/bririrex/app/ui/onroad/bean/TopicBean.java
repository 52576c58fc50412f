/*
 * Holds a serializable topic or tag record with public fields for text, cover URLs, counters and
 * time windows. canJoin checks whether the current server time falls inside the activity window.
 * canShowOnEditPage adds that ids 1 and 2 are never shown.
 */
package com.bririrex.app.ui.onroad.bean;

import com.bririrex.app.sdk.AppLib;

import java.io.Serializable;

public class TopicBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 2170097162413517678L;

    public long id; //标签id
    public String title; //标签标题
    public String des; //标签描述
    public String coverPath; //标签封面图片的默认地址
    public String thumbCoverPath; //标签封面图片的缩略图地址
    public int storyCount; //标签下的关联故事个数
    public int viewCount; //标签下的所有关联故事的浏览量
    public int weight; //权重
    public long activityStartTime; //活动开始时间
    public long activityEndTime; //活动结束时间
    public long startTime; //标签的投票任务开始时间
    public long endTime; //标签的投票任务结束时间
    public boolean supportedStory; //是否投稿
    public boolean enableVote; //是否投票
    public long createTime;

    /**
     * 判断活动是否在进行中
     */
    public boolean canJoin(){
        long serverTime = AppLib.getInstance().userMgr.getServerTime();
        // Both ends are inclusive. With a start of 100 and an end of 200, server times 100 and 200
        // return true and 201 returns false.
        return (serverTime >= activityStartTime) && (serverTime <= activityEndTime);
    }

    /**
     * id为1和2的主题不在编辑页显示，其余主题需活动进行中
     */
    public boolean canShowOnEditPage() {
        // Because && short-circuits, canJoin (and its server time lookup) runs only when id is
        // neither 1 nor 2.
        return id != 1l && id!=2l && canJoin();
    }
}
