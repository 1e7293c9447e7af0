/*
 * Checks that MD5Util.getFileMD5String hashes a file's bytes into lowercase hex and returns null
 * for a path with no file.
 */
package com.lanlevan.main.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MD5UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void digestOfAFileAndNoneOfAMissingOne() throws Exception {
        File file = folder.newFile("app.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("US-ASCII"));
        out.close();

        // The file holds the three ASCII bytes "abc", whose MD5 digest is this 32-digit lowercase
        // hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getFileMD5String(file));
        assertNull(MD5Util.getFileMD5String(new File(folder.getRoot(), "missing.apk")));
    }
}
