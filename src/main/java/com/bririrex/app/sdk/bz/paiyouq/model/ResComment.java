/*
 * Models one comment on the item named by fragId: its author, the user it answers and a list of
 * nested sub-comments. It serves as a plain bean with public fields and a Jackson annotation, an
 * Android Parcelable and a Serializable. Comments are equal and hash by id alone, but their
 * natural order is by commitDate, newest first, so sorting and set or map membership use different
 * keys. Each parcelable type writes its fields in a fixed order, and its Parcel constructor,
 * readFromParcel and CREATOR must read them back in exactly that order. The static
 * isCanDeleteComment asks AppLib's userMgr for the logged-in user and their admin status.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.AppLib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResComment implements Comparable<ResComment>, Parcelable, Serializable {
    /**
     * Fixed so that Java serialization reads comments written by earlier builds; changing it
     * breaks reading them.
     */
    private static final long serialVersionUID = 2799967571878841114L;

    public long              replyNum;      //关联子评论数（如果用户已经登录则是登录用户关联子评论数）
    public String            comment;       //评论内容
    public boolean           favByMe;       //是否已经点赞
    public long              id;            //ID
    public long              fragId;        //PaiyouId
    public long              commitDate;    //评论时间（ms）
    public long              likeNum;       //点赞数量
    public long parentId; //父评论id,0:无父评论
    public User              user;          //评论用户信息
    public ReplyUser         replyUser;     //被回复用户
    /**
     * A bean from the no-argument constructor leaves this null until it is set, but unparcelling
     * always assigns a fresh ArrayList, which may be empty.
     */
    public List<SubComment>  subComment;   //子评论

    @Override
    public String toString() {
        return "ResComment{" +
                "replyNum=" + replyNum +
                ", comment='" + comment + '\'' +
                ", favByMe=" + favByMe +
                ", id=" + id +
                ", fragId=" + fragId +
                ", commitDate=" + commitDate +
                ", likeNum=" + likeNum +
                ", user=" + user +
                ", replyUser=" + replyUser +
                ", subComment=" + subComment +
                '}';
    }

    public ResComment(){

    }

    /**
     * Returns true when the given author's id matches the logged-in user's id, or when
     * adminCanDelete is set and userMgr reports the logged-in user as admin. A null author or no
     * logged-in user returns false before either check. For example, author 7 with logged-in user
     * 7 gives true whatever the flag is; author 7 with logged-in user 9 and the flag false gives
     * false without calling isAdmin.
     */
    public static boolean isCanDeleteComment(ResComment.User user,boolean adminCanDelete){
        com.bririrex.app.sdk.bz.usermgr.model.account.User curUser = AppLib.getInstance().userMgr.getUser();
        if(user == null || curUser==null){
            return false;
        }
        //用户自己的评论
        if(user.id == curUser.id){
            return true;
        }
        //管理员节目评论
        if(adminCanDelete && AppLib.getInstance().userMgr.isAdmin( curUser )){
            return true;
        }
        return false;
    }

    /**
     * Equality looks only at id and requires the exact same runtime class, so two comments with
     * the same id but different text are equal, and an instance of a subclass never equals a plain
     * ResComment.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ResComment other = (ResComment) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, which keeps hashCode
        // consistent with equals; for id 5 the result is 31 * 1 + 5 = 36.
        result = prime * result + (int) (this.id ^ (this.id >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence is the wire format: the Parcel constructor and readFromParcel read fields in
     * the same order, so adding or reordering a field means changing all three together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.replyNum);
        dest.writeString(this.comment);
        // favByMe travels as byte 1 or 0, and readers treat any non-zero byte as true.
        dest.writeByte(this.favByMe ? (byte) 1 : (byte) 0);
        dest.writeLong(this.id);
        dest.writeLong(this.fragId);
        dest.writeLong(this.commitDate);
        dest.writeLong(this.likeNum);
        dest.writeLong(this.parentId);
        // writeParcelable records the class along with the object so that readParcelable can
        // rebuild it through the nested CREATOR; a null user or replyUser is written as null and
        // reads back as null.
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.replyUser, flags);
        // Writes the list generically; each SubComment element goes through its own writeToParcel.
        dest.writeList(this.subComment);
    }

    protected ResComment(Parcel in) {
        this.replyNum = in.readLong();
        this.comment = in.readString();
        this.favByMe = in.readByte() != 0;
        this.id = in.readLong();
        this.fragId = in.readLong();
        this.commitDate = in.readLong();
        this.likeNum = in.readLong();
        this.parentId = in.readLong();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.replyUser = in.readParcelable(ReplyUser.class.getClassLoader());
        // The list is created first because readList appends into an existing list rather than
        // creating one.
        this.subComment = new ArrayList<SubComment>();
        in.readList(this.subComment, SubComment.class.getClassLoader());
    }

    public static final Parcelable.Creator<ResComment> CREATOR = new Parcelable.Creator<ResComment>() {
        @Override
        public ResComment createFromParcel(Parcel source) {
            return new ResComment(source);
        }

        @Override
        public ResComment[] newArray(int size) {
            return new ResComment[size];
        }
    };

    /**
     * Sorts by commitDate in descending order, so the newest comment comes first. For example,
     * this comment at 2000 ms against another at 1000 ms gives dValue 1000 and result -1, placing
     * this one first; equal times give 0. The result ignores id, unlike equals.
     */
    @Override
    public int compareTo(ResComment comment) {
        long dValue = commitDate - comment.commitDate;
        int result = 0;
        if(dValue > 0){
            result = -1;
        }else if(dValue < 0){
            result = 1;
        }
        return result;
    }

    /**
     * Refills this existing instance using the same read order as the Parcel constructor and
     * replaces subComment with a new list.
     */
    public void readFromParcel(Parcel parcel) {
        this.replyNum = parcel.readLong();
        this.comment = parcel.readString();
        this.favByMe = parcel.readByte() != 0;
        this.id = parcel.readLong();
        this.fragId = parcel.readLong();
        this.commitDate = parcel.readLong();
        this.likeNum = parcel.readLong();
        this.parentId = parcel.readLong();
        this.user = parcel.readParcelable(User.class.getClassLoader());
        this.replyUser = parcel.readParcelable(ReplyUser.class.getClassLoader());
        this.subComment = new ArrayList<SubComment>();
        parcel.readList(this.subComment, SubComment.class.getClassLoader());
    }

    /**
     * 用户信息
     */
    public static class User implements Parcelable, Serializable {
        public String   coverPath;  //头像地址
        public String   name;       //昵称
        public long     id;         //用户ID
        public List<Designation> designation;//用户身份

        /**
         * Returns the largest type among the user's designations, or -1 when the list is null or
         * empty; designations with types 2 and 5 yield 5, which matches
         * Designation.DESIGNATION_TYPE_EXPERIENCE.
         */
        public int getShowDesignationType() {
            int type = -1;
            if (designation != null) {
                // Inside the loop the name designation refers to the element, while
                // this.designation still refers to the list field.
                for (Designation designation : this.designation) {
                    if(designation.type>type){
                        type = designation.type;
                    }
                }
            }
            return type;
        }

        /**
         * Reads coverPath, name and id in the order that writeToParcel writes them.
         */
        public void readFromParcel(Parcel source) {
            this.coverPath = source.readString();
            this.name = source.readString();
            this.id = source.readLong();
        }

        @Override
        public String toString() {
            return "User{" +
                    "coverPath=" + coverPath +
                    ", name=" + name +
                    ", id=" + id +
                    '}';
        }

        public User(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes coverPath, name and id in that order, and the Parcel constructor reads them back
         * the same way; the flags argument is not used.
         */
        @Override
        public void writeToParcel(Parcel dest, int ignore) {
            dest.writeString(coverPath);
            dest.writeString(name);
            dest.writeLong(id);
        }

        protected User(Parcel in) {
            this.coverPath = in.readString();
            this.name = in.readString();
            this.id = in.readLong();
        }

        /**
         * Android's unparcelling code finds this field by the name CREATOR, so it has to stay
         * public, static and final.
         */
        public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }

    /**
     * 用户身份
     */
    public static class Designation implements Parcelable, Serializable {
        public int    id;         // 身份ID
        public int    type;         // 身份类型
        public String des;         // 身份描述

        @JsonIgnore
        public static final int DESIGNATION_TYPE_EXPERIENCE = 5;//体验官

        public Designation(){
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id, type and des, which the Parcel constructor reads back in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int ignore) {
            dest.writeInt(id);
            dest.writeInt(type);
            dest.writeString(des);
        }

        protected Designation(Parcel in) {
            this.id = in.readInt();
            this.type = in.readInt();
            this.des = in.readString();
        }

        public static final Creator<Designation> CREATOR = new Creator<Designation>() {
            @Override
            public Designation createFromParcel(Parcel source) {
                return new Designation(source);
            }

            @Override
            public Designation[] newArray(int size) {
                return new Designation[size];
            }
        };
    }

    /**
     * 回复的用户
     */
    public static class ReplyUser implements Parcelable, Serializable{
        public String   coverPath;  //头像地址
        public String   name;       //昵称
        public long     id;         //用户ID

        public ReplyUser(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Uses the same coverPath, name, id order as writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.coverPath = source.readString();
            this.name = source.readString();
            this.id = source.readLong();
        }


        @Override
        public String toString() {
            return "ReplyUser{" +
                    "coverPath='" + coverPath + '\'' +
                    ", name='" + name + '\'' +
                    ", id=" + id +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int ignore) {
            dest.writeString(coverPath);
            dest.writeString(name);
            dest.writeLong(id);
        }

        protected ReplyUser(Parcel in) {
            this.coverPath = in.readString();
            this.name = in.readString();
            this.id = in.readLong();
        }

        /**
         * Unlike the other CREATOR fields, this one fills a new ReplyUser field by field instead
         * of calling the Parcel constructor, so its read order of coverPath, name, id must stay in
         * step with writeToParcel and with the Parcel constructor.
         */
        public static final Parcelable.Creator<ReplyUser> CREATOR = new Creator<ReplyUser>() {
            public ResComment.ReplyUser createFromParcel(Parcel source) {
                ResComment.ReplyUser user = new ResComment.ReplyUser();
                user.coverPath = source.readString();
                user.name = source.readString();
                user.id = source.readLong();
                return user;
            }

            public ResComment.ReplyUser[] newArray(int size) {
                return new ResComment.ReplyUser[size];
            }
        };
    }

    /**
     * 子评论
     */
    public static class SubComment implements Parcelable, Serializable{
        /**
         * A reply nested under a ResComment that repeats most comment fields and adds replyId; it
         * has no sub-comment list of its own, so this model nests only one level deep.
         */
        public User      user;          //用户
        public ReplyUser replyUser;     //被回复用户
        public long     replyId;      //回复ID
        public long     replyNum;      //关联子评论数（如果用户已经登录则是登录用户关联子评论数）
        public String   comment;       //评论内容
        public boolean  favByMe;       //是否已经点赞
        public long     id;            //ID
        public long     parentId; //父评论id,0:无父评论
        public long     fragId;        //PaiyouId
        public long     commitDate;    //评论时间（ms）
        public long     likeNum;       //点赞数量

        public SubComment(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void readFromParcel(Parcel source) {
            this.user = source.readParcelable( User.class.getClassLoader()) ;
            this.replyUser = source.readParcelable( ReplyUser.class.getClassLoader() ) ;
            this.replyId = source.readLong();
            this.replyNum = source.readLong();
            this.comment = source.readString();
            this.favByMe = source.readByte()!=0;
            this.id = source.readLong();
            this.parentId = source.readLong();
            this.fragId = source.readLong();
            this.commitDate = source.readLong();
            this.likeNum = source.readLong();
        }

        @Override
        public String toString() {
            return "SubComment{" +
                    "user=" + user +
                    ", replyUser=" + replyUser +
                    ", replyId=" + replyId +
                    ", replyNum=" + replyNum +
                    ", comment='" + comment + '\'' +
                    ", favByMe=" + favByMe +
                    ", id=" + id +
                    ", parentId=" + parentId +
                    ", fragId=" + fragId +
                    ", commitDate=" + commitDate +
                    ", likeNum=" + likeNum +
                    '}';
        }

        /**
         * The wire order starts with user and replyUser, unlike ResComment, which writes them
         * after its scalar fields; the Parcel constructor and readFromParcel follow this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.user, flags);
            dest.writeParcelable(this.replyUser, flags);
            dest.writeLong(this.replyId);
            dest.writeLong(this.replyNum);
            dest.writeString(this.comment);
            dest.writeByte(this.favByMe ? (byte) 1 : (byte) 0);
            dest.writeLong(this.id);
            dest.writeLong(this.parentId);
            dest.writeLong(this.fragId);
            dest.writeLong(this.commitDate);
            dest.writeLong(this.likeNum);
        }

        /**
         * Mirrors writeToParcel field for field, reading user and replyUser through their own
         * CREATOR fields before the scalar fields.
         */
        protected SubComment(Parcel in) {
            this.user = in.readParcelable(User.class.getClassLoader());
            this.replyUser = in.readParcelable(ReplyUser.class.getClassLoader());
            this.replyId = in.readLong();
            this.replyNum = in.readLong();
            this.comment = in.readString();
            this.favByMe = in.readByte() != 0;
            this.id = in.readLong();
            this.parentId = in.readLong();
            this.fragId = in.readLong();
            this.commitDate = in.readLong();
            this.likeNum = in.readLong();
        }

        public static final Creator<SubComment> CREATOR = new Creator<SubComment>() {
            @Override
            public SubComment createFromParcel(Parcel source) {
                return new SubComment(source);
            }

            @Override
            public SubComment[] newArray(int size) {
                return new SubComment[size];
            }
        };
    }
}
