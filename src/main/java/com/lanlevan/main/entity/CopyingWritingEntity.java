/*
 * Plain holder of four text fields beside BaseEntity's code, msg and statuscode; each stays null
 * until set.
 */
package com.lanlevan.main.entity;

/**
 * The app's copywriting (get_copywriting): share texts, the slider activity page and the picture topic.
 */
public class CopyingWritingEntity extends BaseEntity {
	/**
	 * Field names are in snake_case, and the accessors follow them with underscores, e.g.
	 * getShare_title and setShare_title.
	 */
	private String share_title;
	private String share_content;
	private String slider_activity;
	private String picture_topic;

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getSlider_activity() {
		return slider_activity;
	}

	public void setSlider_activity(String slider_activity) {
		this.slider_activity = slider_activity;
	}

	public String getPicture_topic() {
		return picture_topic;
	}

	public void setPicture_topic(String picture_topic) {
		this.picture_topic = picture_topic;
	}
}
