package com.lanlevan.main.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.libs.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startUpMakesTheFoldersAndHandsTheAppToAppController() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getAppContext());

        // The folders and the default copy-writing (its topic is the default tag) under the root.
        File root = FileUtil.getRootDir();
        assertEquals("detu", root.getName());
        assertTrue(root.isDirectory());
        assertTrue(new File(root, "copywriting.xml").isFile());
        assertEquals("玩转春节", DeTuApplication.DEF_TAGS);
        assertEquals(new File(root, "photo/").getAbsolutePath(), new File(DeTuApplication.picPath).getAbsolutePath());
        assertTrue(ImageLoader.getInstance().isInited());

        // The database helper got the application: the user table can be read.
        assertNotNull(AppController.getInstance().getUserDao().queryAll());

        // Every start clears what an earlier run left in temp/.
        File leftOver = new File(FileUtil.getTempFile(), "stitch.jpg");
        assertTrue(leftOver.createNewFile());
        app.onCreate();
        assertFalse(leftOver.exists());
    }
}
