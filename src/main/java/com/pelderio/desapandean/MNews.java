package com.pelderio.desapandean;

/**
 * One news item: title, HTML summary, image address and the date as it is shown.
 */
public class MNews {
    private String title, summary, imageUrl, date;

    public MNews(String title, String summary, String imageUrl, String date) {
        this.title = title;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }
}
