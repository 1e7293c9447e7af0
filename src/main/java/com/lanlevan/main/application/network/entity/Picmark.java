/*
 * Serializable tag placed on a picture: its text and two angles, angleX and angleY, stored as
 * doubles as in the sample above. Fields are public and have getters only.
 */
package com.lanlevan.main.application.network.entity;

import java.io.Serializable;

/**
 * Describe 标签内容，加的标签数组
 */

public class Picmark implements Serializable {
    private static final long serialVersionUID = -4117706581435703921L;
    /**
     * text : 湖泊
     * angleY : -62.46723556518555
     * angleX : 0.388458490371704
     */
    public String text;
    public double angleY;
    public double angleX;

    public double getAngleY() {
        return angleY;
    }

    public double getAngleX() {
        return angleX;
    }

    public String getText() {
        return text;
    }
}
