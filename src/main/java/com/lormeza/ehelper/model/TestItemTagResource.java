package com.lormeza.ehelper.model;

/**
 * A file attached to a tag of an open question: type 1 picture, 2 audio, 3 video. content is the
 * file (a local path before upload); a video also has a cover picture.
 */
public class TestItemTagResource {
    /**
     * The type is 0 until set, which is none of the known types 1 to 3.
     */
    private int type;
    private String content;
    /**
     * Only a video has a cover; for a picture or audio it stays null.
     */
    private String cover;

    public TestItemTagResource() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
