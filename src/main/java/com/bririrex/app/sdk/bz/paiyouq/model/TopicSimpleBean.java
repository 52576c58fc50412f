/*
 * Jackson-mapped topic reference holding an id and a name; unknown JSON fields are ignored when
 * reading.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 故事所属话题
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicSimpleBean {
    public long topicId;
    public String topicName;
}
