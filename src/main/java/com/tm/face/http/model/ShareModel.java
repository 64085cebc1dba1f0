/*
 * Plain Gson bean for a share answer: each of the four string fields maps by its own name to a
 * JSON key, and any key missing from the answer leaves its field null.
 */
package com.tm.face.http.model;

/**
 * The web page shared to WeChat: its link, title, thumbnail icon URL and description.
 */
public class ShareModel {

    private String link;
    private String title;
    private String icon;
    private String content;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
