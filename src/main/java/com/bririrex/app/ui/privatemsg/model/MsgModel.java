package com.bririrex.app.ui.privatemsg.model;

/**
 * The private message list as the server sends it.
 */
public class MsgModel {

    /**
     * One message: its source (1 from the service side), type, time and content. Messages sort
     * oldest first, as a conversation reads.
     */
    public static class DataDTO implements Comparable<DataDTO> {
        private int source;
        private int type;
        private long time;
        private String content;

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public int compareTo(DataDTO other) {
            return Long.compare(time, other.time);
        }
    }
}
