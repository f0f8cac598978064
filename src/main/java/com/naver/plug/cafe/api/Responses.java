/*
 * Declares the plain field classes that Gson fills from the community server's answers. Each field
 * name must equal its JSON key, and a key missing from an answer leaves the field at its Java
 * default (null, 0 or false). ArticleResponse extends the list's Article, so one article carries
 * the list fields plus its text, attachments and editable flag.
 */
package com.naver.plug.cafe.api;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

import java.util.List;

/**
 * The community server's answers, read from its JSON under the field names.
 */
public class Responses {

    public static class BannersResponse {
        public List<HomeBanner> banners;

        public static class HomeBanner {
            /**
             * The banner view that shows it: "full", "main" or "small".
             */
            public String kind;
            public String imageUrl;
            public boolean movie;
            /**
             * What the game is handed when the banner is clicked.
             */
            public String meta;

            /**
             * isMovie and isVideo both read the same movie flag.
             */
            public boolean isMovie() {
                return movie;
            }

            public boolean isVideo() {
                return movie;
            }
        }
    }

    public static class CafeInfoResponse {
        public String name;
        public String description;
        public int memberCount;
    }

    public static class MenusResponse {
        public List<Menu> menus;
    }

    /**
     * A list of articles; hasNext tells that a board has another page.
     */
    public static class ArticlesResponse {
        public List<Article> articles;
        /**
         * ArticlesAdapter reads this to decide whether a More row follows the list.
         */
        public boolean hasNext;

        public static class Article {
            public int articleId;
            public int menuId;
            public String menuName;
            public String subject;
            public String writer;
            public int commentCount;
        }
    }

    /**
     * One article, with its text and attachments; editable when it is the signed-in member's.
     */
    public static class ArticleResponse extends ArticlesResponse.Article {
        public String content;
        /**
         * The same Attachment type that uploadAttachment answers with.
         */
        public List<WritingArticle.Attachment> attachments;
        public boolean editable;
    }

    /**
     * The answer to a post: whether it was taken, and the saved article's id.
     */
    public static class Result {
        public boolean success;
        public int articleId;
    }

    /**
     * A member's profile; joined when the member is one of the cafe's members.
     */
    public static class Profile {
        /**
         * Kept as a string, like getProfile's userId parameter, where "-1" stands for the
         * signed-in member.
         */
        public String userId;
        public boolean joined;
        public int articleCount;
        public int commentCount;
    }

    /**
     * Attached images and videos; joined tells whether the caller is one of the cafe's members.
     */
    public static class MediaResponse {
        public boolean joined;
        public List<Media> media;

        /**
         * An attachment (its name on the server, its type "image" or "video") and its article.
         */
        public static class Media {
            public int articleId;
            public String subject;
            public String name;
            public String type;
        }
    }
}
