/*
 * A mutable holder for a draft's fields that crosses into a Parcel as one JSON string made by
 * Gson. CREATOR parses that string back into a new object.
 */
package com.naver.plug.cafe.ui.write.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * The article being written (articleId 0) or edited: its board, subject, text and attachments. It
 * goes to the write screen as a Parcelable and to the server as JSON.
 */
public class WritingArticle implements Parcelable {

    /**
     * One Gson instance serves both writing and reading.
     */
    private static final Gson GSON = new Gson();

    /**
     * 0 marks a new article; any other value is the article being edited.
     */
    public int articleId;
    public int menuId;
    public String subject;
    public String content;
    public List<Attachment> attachments;

    /**
     * A file uploaded to the server: the name it is kept under there, and "image" or "video".
     */
    public static class Attachment {
        public String name;
        public String type;

        @Override
        public String toString() {
            // A list of attachments therefore prints as its names, e.g. "[a.jpg, b.mp4]".
            return name;
        }
    }

    public WritingArticle(int articleId, int menuId, String subject, String content, List<Attachment> attachments) {
        this.articleId = articleId;
        this.menuId = menuId;
        this.subject = subject;
        this.content = content;
        this.attachments = attachments;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are ignored. Gson's default leaves null fields out of the JSON, so they come back
        // null.
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<WritingArticle> CREATOR = new Creator<WritingArticle>() {
        @Override
        public WritingArticle createFromParcel(Parcel source) {
            // The string read must be the one writeToParcel wrote. Fields absent from the JSON
            // come back as Java defaults: null, or 0.
            return GSON.fromJson(source.readString(), WritingArticle.class);
        }

        @Override
        public WritingArticle[] newArray(int size) {
            return new WritingArticle[size];
        }
    };
}
