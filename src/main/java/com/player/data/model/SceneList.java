package com.player.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;scenes&gt; element: the scenes in document order.
 */
public class SceneList {
    public List<PanoData> panoramas = new ArrayList<>();
}
