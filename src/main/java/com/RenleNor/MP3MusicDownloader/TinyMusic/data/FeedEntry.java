/*
 * Plain holder for one feed entry's id, title, link and publish date. Every field starts null; id
 * is a boxed Integer, so it stays null until setId assigns it.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

import java.util.Date;

public class FeedEntry {
    private Integer id;
    private String title;
    private String link;
    private Date publishDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getTitle() {
        return title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public Date getPublishDate() {
        return publishDate;
    }
}
