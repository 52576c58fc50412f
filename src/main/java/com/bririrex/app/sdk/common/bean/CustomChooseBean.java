/*
 * Immutable item for a choice dialog. It holds a layout flag and a Content with main text and
 * second-line text, both fixed at construction.
 */
package com.bririrex.app.sdk.common.bean;

/**
 * 选择弹窗的一项; needAddVerticalView为true时显示上下两行文字
 */
public class CustomChooseBean {
    private final boolean needAddVerticalView;
    private final Content content;

    public static class Content {
        private final String text;
        private final String verticalText;

        public Content(String text) {
            // The one-argument form sets verticalText to an empty string, not null. Only the
            // two-argument form can store a null.
            this(text, "");
        }

        public Content(String text, String verticalText) {
            this.text = text;
            this.verticalText = verticalText;
        }

        public String getText() {
            return text;
        }

        public String getVerticalText() {
            return verticalText;
        }
    }

    public CustomChooseBean(boolean needAddVerticalView, Content content) {
        this.needAddVerticalView = needAddVerticalView;
        this.content = content;
    }

    public boolean isNeedAddVerticalView() {
        return needAddVerticalView;
    }

    public Content getContent() {
        return content;
    }
}
