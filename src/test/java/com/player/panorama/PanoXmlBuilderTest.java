/*
 * Checks that PanoXmlBuilder hands its ManagerData back through a ResultCallback. After each
 * build* call, the first scene of the next result is the one just built, and setImageUrl makes the
 * builder read a DetuVr XML document from a url instead. A fresh builder with neither gives null.
 * The tests run under Robolectric with the plain Application.
 */
package com.player.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.player.data.ManagerData;
import com.player.data.model.PanoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanoXmlBuilderTest {
    /**
     * A fresh directory for each test, removed afterwards, holds the XML file that the second test
     * reads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Relies on build calling onResult before it returns, because otherwise result[0] is still
     * null when read. The one-element array lets the anonymous callback store a value that this
     * method can return.
     */
    private static ManagerData build(PanoXmlBuilder builder) {
        final ManagerData[] result = new ManagerData[1];
        builder.build(new PanoXmlBuilder.ResultCallback() {
            @Override
            public void onResult(ManagerData data) {
                result[0] = data;
            }
        });
        return result[0];
    }

    @Test
    public void builtDocumentsParseBackToTheirValues() {
        PanoXmlBuilder builder = new PanoXmlBuilder();
        builder.buildCube("http://host/cube_%s.jpg", "http://host/strip.jpg");
        // The first scene of the result is named pano1, and the cube url keeps its %s unexpanded.
        PanoData cube = build(builder).panoList.panoramas.get(0);
        assertEquals("pano1", cube.name);
        assertEquals("cube", cube.image.type);
        assertEquals("http://host/cube_%s.jpg", cube.image.url);
        assertEquals("http://host/strip.jpg", cube.preview.previewUrl);

        // The same builder is reused: after this call the first scene is the sphere, not the cube,
        // and settings.initScene names pano1.
        builder.buildSphereWithView("http://host/fisheye.mp4");
        ManagerData data = build(builder);
        assertEquals("pano1", data.settings.initScene);
        PanoData sphere = data.panoList.panoramas.get(0);
        assertEquals("sphere", sphere.image.type);
        assertEquals(360, sphere.image.device);
        assertEquals(-90f, sphere.image.rotateZ, 0f);
        assertEquals(-90f, sphere.viewData.yaw, 0f);
        // The yaw range of -170 to -10 lies 80 degrees either side of the starting yaw of -90.
        assertEquals(-170f, sphere.viewData.yawMin, 0f);
        assertEquals(-10f, sphere.viewData.yawMax, 0f);
        assertEquals(20f, sphere.viewData.minFov, 0f);
        assertEquals(95f, sphere.viewData.deFovMax, 0f);
        assertEquals("fisheye", sphere.viewData.viewMode);
        assertFalse(sphere.viewData.gyroEnabled);

        builder.buildWangle("http://host/wide.jpg");
        PanoData wide = build(builder).panoList.panoramas.get(0);
        assertEquals("wangle", wide.image.type);
        assertEquals("http://host/wide.jpg", wide.image.url);
        // A wide-angle scene gets an empty preview url rather than null.
        assertEquals("", wide.preview.previewUrl);
    }

    @Test
    public void imageUrlIsFetchedAndParsedAndNoSourceGivesNull() throws Exception {
        File xml = folder.newFile("app.xml");
        FileWriter writer = new FileWriter(xml);
        // settings init names scene b, the second of two scenes, and the list keeps them in
        // document order, so b is at index 1.
        writer.write("<DetuVr><settings init=\"b\"/><scenes><scene name=\"a\"><image type=\"sphere\" url=\"a.jpg\"/></scene>"
                + "<scene name=\"b\"><image type=\"cube\" url=\"b_%s.jpg\"/></scene></scenes></DetuVr>");
        writer.close();
        PanoXmlBuilder builder = new PanoXmlBuilder();
        builder.setImageUrl("file:/" + xml.getAbsolutePath());
        ManagerData data = build(builder);
        assertEquals(2, data.panoList.panoramas.size());
        // The scene url comes back exactly as written, with nothing put in front of it.
        assertEquals("b_%s.jpg", data.panoList.panoramas.get(1).image.url);

        // A builder with no build* call and no image url reports null.
        assertNull(build(new PanoXmlBuilder()));
    }
}
