// Stand-in for the Umeng share SDK's web link media (UMWeb): a link with title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;
    public String title;
    public String description;
    public h thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the description. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Sets the thumbnail. */
    public void setThumb(h thumb) {
        this.thumb = thumb;
    }
}
