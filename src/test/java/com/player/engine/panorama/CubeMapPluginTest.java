/*
 * Loads a cube scene built by PanoXmlBuilder.buildCube from a face template and a preview URL, and
 * checks the CubeMapPlugin the player picks for it. The template's %s is replaced by one letter
 * per face: f, b, l, r, u and d, for front, back, left, right, up and down. The preview URL goes
 * to originalUri.
 */
package com.player.engine.panorama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoXmlBuilder;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ImageLoaderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CubeMapPluginTest {

    @Test
    public void cubeSceneLoadsThePreviewAndSixFacesOfTheTemplate() {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoaderHelper.init(app);
        PanoPlayer player = new PanoPlayerSurfaceView(app).getRender();
        PanoXmlBuilder builder = new PanoXmlBuilder();
        builder.buildCube("file:///pano/cube_%s.jpg", "file:///pano/strip.jpg");
        player.load(builder);
        shadowOf(Looper.getMainLooper()).idle();

        CubeMapPlugin cube = (CubeMapPlugin) player.getCurrentRendererOrNull();
        assertEquals("file:///pano/strip.jpg", cube.originalUri);
        assertEquals("file:///pano/cube_f.jpg", cube.frontUri);
        assertEquals("file:///pano/cube_b.jpg", cube.backUri);
        assertEquals("file:///pano/cube_l.jpg", cube.leftUri);
        assertEquals("file:///pano/cube_r.jpg", cube.rightUri);
        assertEquals("file:///pano/cube_u.jpg", cube.upUri);
        assertEquals("file:///pano/cube_d.jpg", cube.downUri);
        // None of the files exists here, so no face has finished loading by the time the main
        // looper is idle.
        assertEquals(0, cube.loadedCount);
    }
}
