package com.player.data;

/**
 * The &lt;settings&gt; element: the scene to start with, the title, the initial mode and whether VR
 * is offered.
 */
public class Settings2 {
    public String initScene;
    public String title;
    public String initMode;
    public boolean enableVr;
}
