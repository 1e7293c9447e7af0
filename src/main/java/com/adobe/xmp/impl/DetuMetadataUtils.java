/*
 * Pulls the XMP packet out of a JPEG and flattens it into a map from property path to value.
 * loadMetadataFromFile calls readXmpPacket, which walks the marker segments from the start of the
 * file until an APP1 segment begins with XMP_HEADER. The bytes after that header go to the XMP
 * core parser, and its leaf nodes are iterated into the map. The static block registers the GPano
 * prefix before any method of the class can run, so panorama paths come out as "GPano:...". Read
 * and parse errors are caught and printed, so the caller gets an empty or partly filled map
 * instead of an exception.
 */
package com.adobe.xmp.impl;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.IteratorOptions;
import com.adobe.xmp.properties.XMPPropertyInfo;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the XMP packet of a JPEG (the APP1 segment headed "http://ns.adobe.com/xap/1.0/") with
 * Adobe's XMP core, e.g. the panorama fields GPano:CroppedAreaLeftPixels,
 * GPano:CroppedAreaTopPixels, GPano:FullPanoWidthPixels and GPano:FullPanoHeightPixels.
 */
public class DetuMetadataUtils {

    public static final String NS_GPANO = "http://ns.google.com/photos/1.0/panorama/";

    /**
     * The trailing NUL belongs to the header, so its 29 characters, all ASCII, are also its byte
     * count and the offset where the packet starts.
     */
    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";
    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_APP1 = 0xE1;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_EOI = 0xD9;

    static {
        try {
            XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_GPANO, "GPano");
        } catch (XMPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every simple XMP property of the file as "prefix:name" -> value, e.g.
     * "GPano:FullPanoWidthPixels" -> "8192". Empty when the file can't be read or holds no XMP.
     */
    public static Map<String, String> loadMetadataFromFile(String path) {
        Map<String, String> metadata = new HashMap<String, String>();
        try {
            byte[] packet = readXmpPacket(path);
            if (packet == null) {
                return metadata;
            }
            XMPMeta meta = XMPMetaFactory.parseFromBuffer(packet);
            XMPIterator iterator = meta.iterator(new IteratorOptions().setJustLeafnodes(true));
            while (iterator.hasNext()) {
                XMPPropertyInfo info = (XMPPropertyInfo) iterator.next();
                // Entries lacking a path or a value are left out, so the map never holds a null
                // key or value.
                if (info.getPath() != null && info.getValue() != null) {
                    metadata.put(info.getPath(), info.getValue());
                }
            }
        } catch (IOException e) {
            // An error while parsing or iterating still returns whatever entries were put before
            // it.
            e.printStackTrace();
        } catch (XMPException e) {
            e.printStackTrace();
        }
        return metadata;
    }

    /**
     * The XMP packet of the first APP1 segment that carries one, read up to the image data; null
     * when the file is no JPEG or has none.
     */
    private static byte[] readXmpPacket(String path) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(path));
        try {
            // The second byte is read only when the first is 0xFF; both must match, in this order,
            // for the file to be taken as a JPEG.
            if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != MARKER_SOI) {
                return null;
            }
            while (true) {
                int marker = in.readUnsignedByte();
                if (marker != 0xFF) {
                    return null;
                }
                marker = in.readUnsignedByte();
                // Extra 0xFF bytes before a marker code are fill and are skipped.
                while (marker == 0xFF) {
                    marker = in.readUnsignedByte();
                }
                // After start-of-scan only image data follows, and end-of-image closes the file,
                // so no XMP segment is looked for past either one.
                if (marker == MARKER_SOS || marker == MARKER_EOI) {
                    return null;
                }
                // The length field counts its own two bytes, so 0x0010 (16) leaves 14 payload
                // bytes; a field of 0 or 1 ends the search.
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    return null;
                }
                byte[] segment = new byte[length];
                in.readFully(segment);
                if (marker == MARKER_APP1 && startsWith(segment, XMP_HEADER)) {
                    // For a 1000-byte segment the packet is bytes 29 to 999, which is 971 bytes
                    // without the header.
                    return Arrays.copyOfRange(segment, XMP_HEADER.length(), length);
                }
            }
        } catch (EOFException e) {
            // A file cut off before a matching segment or the image data counts as holding no XMP.
            return null;
        } finally {
            in.close();
        }
    }

    private static boolean startsWith(byte[] segment, String header) {
        if (segment.length < header.length()) {
            return false;
        }
        for (int i = 0; i < header.length(); i++) {
            // Each char is cut to its low byte, which for the ASCII header is its character code.
            if (segment[i] != (byte) header.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
