/*
 * Holds a user's profile counters: originals, panoramas, VR items, albums, follows, fans, clubs,
 * home page posts and highlights. Each counter is a String with a plain getter and setter, so a
 * value that was never set is null rather than 0. Callers must parse a counter before adding or
 * comparing it.
 */
package com.lanlevan.main.entity.userinfo;

public class UserInfoItem {
	/**
	 * Integer.parseInt throws on a null or non-numeric value, so check each count before
	 * converting it.
	 */
	private String photo_count;//原图数
	private String pano_count;//环景数
	private String vr_count;//VR数
	private String album_count;//专辑数
	private String follow_count;//关注数
	private String fans_count;//粉丝数
	private String club_count;//我的俱乐部数
	private String pictures_count;//发表首页数量
	private String highlights_count;//精彩时刻
	
	public String getPhoto_count() {
		return photo_count;
	}
	public void setPhoto_count(String photo_count) {
		this.photo_count = photo_count;
	}
	public String getPano_count() {
		return pano_count;
	}
	public void setPano_count(String pano_count) {
		this.pano_count = pano_count;
	}
	public String getVr_count() {
		return vr_count;
	}
	public void setVr_count(String vr_count) {
		this.vr_count = vr_count;
	}
	public String getAlbum_count() {
		return album_count;
	}
	public void setAlbum_count(String album_count) {
		this.album_count = album_count;
	}
	public String getFollow_count() {
		return follow_count;
	}
	public void setFollow_count(String follow_count) {
		this.follow_count = follow_count;
	}
	public String getFans_count() {
		return fans_count;
	}
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	public String getClub_count() {
		return club_count;
	}
	public void setClub_count(String club_count) {
		this.club_count = club_count;
	}
	public String getPictures_count() {
		return pictures_count;
	}
	public void setPictures_count(String pictures_count) {
		this.pictures_count = pictures_count;
	}
	public String getHighlights_count() {
		return highlights_count;
	}
	public void setHighlights_count(String highlights_count) {
		this.highlights_count = highlights_count;
	}
	
	
	
	
}
