/*
 * Serializable record for one comment: ids linking it to its target and parent, its text, reply,
 * time, type, score, and the Author who wrote it. Fields are public, so the getters are optional,
 * and every value, score included, is a string.
 */
package com.lanlevan.main.application.network.entity;

import java.io.Serializable;

/**
 * Describe 用于存储评论的信息
 */

public class Comments implements Serializable {
    private static final long serialVersionUID = 4605390851237634193L;

    public String id;
    public String relationid;
    public String content;
    public String reply;
    public String createtime;
    public String type;
    public String parentid;
    public String score;

    /**
     * Author is nested, so serializing a comment also serializes its author.
     */
    public Author author;

    public String getId() {
        return id;
    }

    public String getRelationid() {
        return relationid;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getType() {
        return type;
    }

    public String getParentid() {
        return parentid;
    }

    public String getScore() {
        return score;
    }

    public Author getAuthor() {
        return author;
    }
}
