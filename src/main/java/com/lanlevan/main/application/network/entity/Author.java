/*
 * Serializable bean for one user's profile: nickname, domain name, head photo, personal info, sex,
 * address, and whether that user is already followed. Each field has a plain getter and setter
 * with no checks, so any value, null included, is stored as given.
 */
package com.lanlevan.main.application.network.entity;

import java.io.Serializable;

/**
 * 一个用户的信息类
 */

public class Author implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized Author objects readable across builds as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 4037583774301008421L;

    private String nickname;
    private String domainname;
    private String headphoto;
    private String personalinfo;
    /**
     * sex is kept as a string, so its values are whatever the source data supplies.
     */
    private String sex;
    private String address;
    // 是否已经关注
    private boolean is_follow;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setDomainname(String domainname) {
        this.domainname = domainname;
    }

    public String getDomainname() {
        return domainname;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public void setPersonalinfo(String personalinfo) {
        this.personalinfo = personalinfo;
    }

    public String getPersonalinfo() {
        return personalinfo;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Changes only the local flag; nothing here tells the server about a follow or unfollow.
     */
    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public boolean getIs_follow() {
        return is_follow;
    }
}
