/*
 * Plain data holder pairing a model string and a ware with a list of Extend entries. Each entry
 * carries display strings (name, cover path, background, des, ad link) and a priority. The class
 * has accessors only and does no validation, ordering or parceling.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;

import java.util.List;

public class RecommendProductEntity {

    private String model;
    private WareInfoBean ware;
    /**
     * Stored exactly as given, so it is null until set, and the list is not copied or sorted by
     * priority.
     */
    private List<Extend> deviceExpandList;


    public List<Extend> getDeviceExpandList() {
        return deviceExpandList;
    }

    public String getModel() {
        return model;
    }

    public WareInfoBean getWare() {
        return ware;
    }

    public void setDeviceExpandList(List<Extend> deviceExpandList) {
        this.deviceExpandList = deviceExpandList;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setWare(WareInfoBean ware) {
        this.ware = ware;
    }

    /**
     * Unrelated to OrderDetailBean.Extend despite the shared name; it has plain fields with no
     * Parcelable support.
     */
    public static class Extend {
        private long id;
        private String name;
        private String coverPath;
        private String background;
        /**
         * Kept as given; nothing in this class compares or orders entries by it.
         */
        private int priority;
        private String des;
        private String adLink;

        public String getAdLink() {
            return adLink;
        }

        public String getBackground() {
            return background;
        }

        public String getCoverPath() {
            return coverPath;
        }

        public String getDes() {
            return des;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPriority() {
            return priority;
        }

        public void setAdLink(String adLink) {
            this.adLink = adLink;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }
}
