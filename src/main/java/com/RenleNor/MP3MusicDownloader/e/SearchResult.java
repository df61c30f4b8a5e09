package com.RenleNor.MP3MusicDownloader.e;

/**
 * One search hit shown by SearchResultAdapter: a title, a description and an image address.
 */
public class SearchResult {
    private final String title;
    private final String description;
    private final String imageUrl;

    /**
     * The fields are final; values, nulls included, are kept exactly as given.
     */
    public SearchResult(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
