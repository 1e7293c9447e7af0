/*
 * Feeds ManagerDataParser literal DetuVr XML documents and checks where each attribute lands in
 * ManagerData. At the document level that means settings and music. Within each scene it covers
 * the preview, the image with its lens list, the view limits, the hotspots and the scene's own
 * music. The second argument to parse is the content source put in front of urls. The second test
 * passes null there and covers a bad number, a missing settings element and empty input.
 */
package com.player.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.player.data.ManagerData;
import com.player.data.model.HotspotInfo;
import com.player.data.model.PanoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManagerDataParserTest {

    /**
     * One scene that exercises every element the first test checks; several attributes (width,
     * centerx, fov, initmode, title, thumburl) are present but not asserted.
     */
    static final String SPHERE_SCENE = "<DetuVr>"
            + "<settings init=\"hall\" initmode=\"default\" enablevr=\"true\" title=\"Hall\"/>"
            + "<backgroundmusic url=\"/music/main.mp3\" volume=\"0.5\" isautoplay=\"true\"/>"
            + "<scenes>"
            + "<scene name=\"hall\" title=\"Hall\" thumburl=\"/thumb.jpg\">"
            + "<preview url=\"/preview.jpg\" type=\"CUBESTRIP\"/>"
            + "<image type=\"sphere\" url=\"/hall.jpg\" device=\"2002\" rz=\"-90\" owidth=\"4000\" width=\"2000\" biaoding=\"cal\">"
            + "<len dr=\"900\" centerx=\"1000\" a=\"0.25\" yaw=\"12.5\"/>"
            + "</image>"
            + "<view hlookat=\"30\" vlookat=\"-10\" fov=\"70\" fovmin=\"40\" fovmax=\"110\" defovmax=\"95\""
            + " hlookatmin=\"-170\" vlookatmax=\"50\" viewmode=\"vr\" gyroEnable=\"true\"/>"
            + "<hotspot name=\"door\" ath=\"45\" atv=\"30\" yoffset=\"12\" eventtype=\"link\""
            + " eventarg=\"{'target':'yard'}\" style=\"linkpoint\" stylearg=\"{}\" hidden=\"TRUE\"/>"
            + "<backgroundmusic url=\"/music/hall.mp3\" isautoplay=\"false\"/>"
            + "</scene>"
            + "</scenes>"
            + "</DetuVr>";

    @Test
    public void sphereSceneWithHotspotAndMusicFillsOnePanoData() {
        ManagerData data = new ManagerDataParser().parse(SPHERE_SCENE, "http://host/pano");

        assertEquals("hall", data.settings.initScene);
        assertTrue(data.settings.enableVr);
        // The content source is put before every url of the document.
        assertEquals("http://host/pano/music/main.mp3", data.music.url);
        // The volume string 0.5 is read as a float.
        assertEquals(0.5f, data.music.volume, 0f);
        assertTrue(data.music.autoPlay);

        assertEquals(1, data.panoList.panoramas.size());
        PanoData scene = data.panoList.panoramas.get(0);
        assertEquals("hall", scene.name);
        assertEquals("http://host/pano/preview.jpg", scene.preview.previewUrl);
        assertEquals("sphere", scene.image.type);
        assertEquals("http://host/pano/hall.jpg", scene.image.url);
        // device, owidth and dr are read as ints, while rz, a and yaw are read as floats.
        assertEquals(2002, scene.image.device);
        assertEquals("cal", scene.image.calibrationData);
        assertEquals(-90f, scene.image.rotateZ, 0f);
        // owidth, not width, fills originWidth, giving 4000 rather than 2000.
        assertEquals(4000, scene.image.originWidth);
        // The len child of image becomes lenses.get(0), with dr mapped to radius and a to
        // distortionA.
        assertEquals(900, scene.image.lenses.get(0).radius);
        assertEquals(0.25f, scene.image.lenses.get(0).distortionA, 0f);
        assertEquals(12.5f, scene.image.lenses.get(0).yaw, 0f);

        // hlookat and vlookat become yaw and pitch, and the limits map the same way: hlookatmin to
        // yawMin and vlookatmax to pitchMax.
        assertEquals(30f, scene.viewData.yaw, 0f);
        assertEquals(-10f, scene.viewData.pitch, 0f);
        assertEquals(40f, scene.viewData.minFov, 0f);
        assertEquals(110f, scene.viewData.maxFov, 0f);
        assertEquals(95f, scene.viewData.deFovMax, 0f);
        assertEquals(-170f, scene.viewData.yawMin, 0f);
        assertEquals(50f, scene.viewData.pitchMax, 0f);
        assertEquals("vr", scene.viewData.viewMode);
        // Unlike the other attributes, this one is spelled gyroEnable, in camel case.
        assertTrue(scene.viewData.gyroEnabled);

        HotspotInfo door = scene.hotspots.get(0);
        // The hotspot's name attribute is stored in source.
        assertEquals("door", door.source);
        assertEquals(45f, door.yaw, 0f);
        // The vertical angle is stored with the opposite sign.
        assertEquals(-30f, door.pitch, 0f);
        assertEquals(12f, door.verticalOffsetDp, 0f);
        // eventtype, eventarg and stylearg fill type, data and json, and the JSON-like strings are
        // kept verbatim rather than parsed.
        assertEquals("link", door.type);
        assertEquals("{'target':'yard'}", door.data);
        assertEquals("linkpoint", door.style);
        assertEquals("{}", door.json);
        // Only the exact "true" hides a hotspot.
        assertFalse(door.hidden);

        // Music inside a scene gets the same source prefix and is kept apart from the document's
        // music; its isautoplay of false reads as false.
        assertEquals("http://host/pano/music/hall.mp3", scene.music.url);
        assertFalse(scene.music.autoPlay);
    }

    @Test
    public void badNumbersKeepDefaultsAndEmptyContentGivesNull() {
        // The source is null here, and this document has no settings element and a non-numeric
        // hlookat.
        ManagerData data = new ManagerDataParser().parse("<DetuVr><scenes><scene name=\"a\">"
                + "<view hlookat=\"x\" fov=\"80\" viewmode=\"flat\"/></scene></scenes></DetuVr>", null);
        PanoData scene = data.panoList.panoramas.get(0);
        // The first bad number stops the numeric attributes; the view mode is still read.
        assertEquals(0f, scene.viewData.yaw, 0f);
        // The default fov of 90 survives even though the document says 80.
        assertEquals(90f, scene.viewData.fov, 0f);
        assertEquals("flat", scene.viewData.viewMode);
        // With no settings element, settings stays null rather than holding a default object.
        assertNull(data.settings);
        // Empty content yields no ManagerData at all.
        assertNull(new ManagerDataParser().parse("", null));
    }
}
