/*
 * A named group of feedback problem types, read from server JSON with unknown fields ignored; each
 * type has a mutable check flag.
 */
package com.bririrex.app.sdk.bz.feedback.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈问题类型分组
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackTypeGroup {
    private String name;
    private List<FeedbackType> types = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<FeedbackType> getTypes() {
        return types;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FeedbackType {
        private int type;
        private String name;
        /**
         * The only field with a setter, kept to mark a type as chosen; it is false unless the JSON
         * sets it.
         */
        private boolean check;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
