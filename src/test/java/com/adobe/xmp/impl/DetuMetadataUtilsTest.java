/*
 * Checks that loadMetadataFromFile finds the GPano crop properties in a JPEG's XMP segment, and
 * that it returns an empty map for a JPEG without one. The XMP file is built by hand. A blank
 * 64x32 JPEG is split after its start-of-image marker, and an APP1 segment holding the serialized
 * properties is spliced in, so the parser sees the standard JPEG segment layout.
 */
package com.adobe.xmp.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.SerializeOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetuMetadataUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheGPanoCropOfAJpegAndNothingWithoutXmp() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] image = jpeg.toByteArray();

        // Registering the namespace under the GPano prefix makes the serialized packet use that
        // prefix, matching the GPano: keys the assertions expect.
        XMPMetaFactory.getSchemaRegistry().registerNamespace(DetuMetadataUtils.NS_GPANO, "GPano");
        XMPMeta meta = XMPMetaFactory.create();
        meta.setProperty(DetuMetadataUtils.NS_GPANO, "CroppedAreaLeftPixels", "0");
        meta.setProperty(DetuMetadataUtils.NS_GPANO, "CroppedAreaTopPixels", "512");
        meta.setProperty(DetuMetadataUtils.NS_GPANO, "FullPanoWidthPixels", "8192");
        meta.setProperty(DetuMetadataUtils.NS_GPANO, "FullPanoHeightPixels", "4096");
        byte[] packet = XMPMetaFactory.serializeToBuffer(meta, new SerializeOptions().setOmitPacketWrapper(true));
        byte[] header = "http://ns.adobe.com/xap/1.0/\0".getBytes("US-ASCII");
        // The APP1 length counts its own two bytes, the 29-byte identifier with its NUL and the
        // packet, but not the FF E1 marker; a 300-byte packet would give 331, written as 0x01
        // 0x4B.
        int length = 2 + header.length + packet.length;

        File pano = new File(folder.getRoot(), "pano.jpg");
        FileOutputStream out = new FileOutputStream(pano);
        out.write(image, 0, 2); // SOI
        // The marker comes first, then the length big-endian; each byte cast keeps only the low
        // eight bits of its part.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
        out.write(header);
        out.write(packet);
        out.write(image, 2, image.length - 2);
        out.close();

        Map<String, String> info = DetuMetadataUtils.loadMetadataFromFile(pano.getAbsolutePath());
        assertEquals("0", info.get("GPano:CroppedAreaLeftPixels"));
        assertEquals("512", info.get("GPano:CroppedAreaTopPixels"));
        assertEquals("8192", info.get("GPano:FullPanoWidthPixels"));
        assertEquals("4096", info.get("GPano:FullPanoHeightPixels"));

        File plain = new File(folder.getRoot(), "plain.jpg");
        out = new FileOutputStream(plain);
        out.write(image);
        out.close();
        assertTrue(DetuMetadataUtils.loadMetadataFromFile(plain.getAbsolutePath()).isEmpty());
    }
}
