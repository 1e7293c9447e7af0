// Stand-in for the Umeng share SDK's web link media (UMWeb): a link with title, description and thumbnail.
package com.umeng.socialize.media;

public class k {
    public final String url;
    public String title;
    public String description;
    public h thumb;

    public k(String url) {
        this.url = url;
    }

    /** Sets the title. */
    public void b(String title) {
        this.title = title;
    }

    /** Sets the description. */
    public void a(String description) {
        this.description = description;
    }

    /** Sets the thumbnail. */
    public void a(h thumb) {
        this.thumb = thumb;
    }
}
