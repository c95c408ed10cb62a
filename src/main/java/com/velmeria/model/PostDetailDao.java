/*
 * Holds the five values of one post's full record, each set once in the constructor. There are no
 * setters, so a changed post needs a new object.
 */
package com.velmeria.model;

/**
 * A post under contents_all/&lt;key&gt;, as the post screen shows it.
 */
public class PostDetailDao {

    private final String content;
    private final String coverImage;
    private final String intro;
    /**
     * A boxed Long, so a record without an upload time can be held as null.
     */
    private final Long timeupload;
    private final String title;

    public PostDetailDao(String content, String coverImage, String intro, Long timeupload, String title) {
        this.content = content;
        this.coverImage = coverImage;
        this.intro = intro;
        this.timeupload = timeupload;
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getIntro() {
        return intro;
    }

    public String getTitle() {
        return title;
    }
}
