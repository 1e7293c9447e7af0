package com.player.data;

import com.player.data.model.AudioInfo;
import com.player.data.model.SceneList;

/**
 * The parsed player configuration: the &lt;DetuVr&gt; root with its settings, scenes and global
 * background music.
 */
public class ManagerData {
    /**
     * Prefix put before the urls of the document (PanoXmlBuilder.joinPath).
     */
    public String basePath;
    public Settings2 settings;
    public SceneList panoList = new SceneList();
    /**
     * Global background music, kept across scene switches; null when the document has none.
     */
    public AudioInfo music;
}
