package com.lanlevan.main.entity.homepage;

/**
 * An advert of the home feed: its image and the page it links to.
 */
public class AdvicePageData {
	private String thumb;
	private String url;

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}
}
