/*
 * Decides whether the device lists a decoder for a MIME type at a given size by reading the system
 * media codec XML instead of querying MediaCodec. searchCodecXml reads the vendor codec file, or
 * the generic file if that cannot be opened, into one string and pull-parses it. Each MediaCodec
 * element whose type matches goes to parseMediaCodecElement, whose Limit children go to
 * parseSizeLimit. The verdict is kept in static fields: decoderFound is cleared before each scan
 * and set by parseSizeLimit, and the parse loops stop once it is true, so all calls share this
 * state.
 */
package com.player.callback;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Locale;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.player.util.ParseUtils;

public class HardwareDecoderChecker {

    private static final String LOG_TAG = HardwareDecoderChecker.class.getSimpleName();
    /**
     * Passed as the namespace to parser.require; a null namespace there is not checked.
     */
    private static String xmlNamespace;
    /**
     * Hold the last parsed size limit and are kept across calls; if a number fails to parse, the
     * earlier values stay in place.
     */
    private static int maxWidth;
    private static int maxHeight;
    public static boolean debugLogging = false;
    public static boolean decoderFound = false;

    /**
     * The result is the static decoderFound, which is reset before each scan of the codec XML.
     */
    public static boolean isDecoderSupported(String mimeType, int width, int height) {
        boolean decoderFound = searchCodecXml(mimeType, width, height);
        return decoderFound;
    }

    @TargetApi(21)
    private static boolean isFormatSupportedApi21(String mimeType, int width, int height) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
        MediaCodecInfo.CodecCapabilities capabilities = new MediaCodecInfo.CodecCapabilities();
        boolean result = capabilities.isFormatSupported(mediaFormat);
        return result;
    }

    @TargetApi(18)
    private static boolean isDecoderSupportedApi18(String mimeType, int width, int height) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
        boolean decoderFound = false;
        try {
            // Success means a decoder could be created and configured for the format with no
            // surface; an IOException leaves the result false, and any other exception reaches the
            // caller.
            MediaCodec mediaCodec = MediaCodec.createDecoderByType(mimeType);
            mediaCodec.configure(mediaFormat, null, null, 0);
            String codecName = mediaCodec.getName();
            decoderFound = !TextUtils.isEmpty(codecName);
        } catch (IOException e) {
            if (debugLogging) {
                String msg = e.getMessage();
                Log.e(LOG_TAG, TextUtils.isEmpty(msg) ? "" : msg);
            }
        }

        return decoderFound;
    }

    private static boolean searchCodecXml(String mimeType, int width, int height) {
        // The vendor file is tried first and the generic file second; open failures are swallowed
        // and leave fileis null.
        File mediaXMLFile = new File("/system/etc/media_codecs_vendor.xml");
        FileInputStream fileis = null;
        try {
            fileis = new FileInputStream(mediaXMLFile);
        } catch (Exception e) {
        }
        if (fileis == null) {
            mediaXMLFile = new File("/system/etc/media_codecs.xml");
            try {
                fileis = new FileInputStream(mediaXMLFile);
            } catch (Exception e) {
            }
        }
        if (fileis == null) {
            Log.e("GetHardcodeInfo","system file can't find!");
            return false;
        }

        if (fileis != null) {
            // The "\\A" delimiter makes next() return the whole stream as one token; an empty file
            // makes next() throw NoSuchElementException, which nothing in this method catches.
            Scanner s = new Scanner(fileis, "UTF-8").useDelimiter("\\A");
            String hardDecoderFile = s.next();
            s.close();
            // Logs the entire XML text at info level on every call.
            Log.i("HardDecoderFile", hardDecoderFile);

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // 文件流已被读完并关闭，改为解析已读取的内容
                parser.setInput(new StringReader(hardDecoderFile));
                // Cleared here so a match from an earlier call does not carry over.
                decoderFound = false;
                int event = parser.getEventType();
                // Scanning stops at end of document or as soon as a fitting limit has been found.
                while (event != XmlPullParser.END_DOCUMENT && decoderFound == false) {
                    String name = parser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if ("MediaCodec".equals(name)) {
                                // Parsing resumes from wherever parseMediaCodecElement left the
                                // parser, so the next() call below advances past that point.
                                parseMediaCodecElement(parser, mimeType, width, height);
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (Exception e) {
            }

            // A parse exception caught above ends the scan early, and the value found up to that
            // point is returned.
            return decoderFound;
        }

        return false;
    }

    private static void parseMediaCodecElement(XmlPullParser parser, String mimeType, int width, int height){
        try {
            parser.require(XmlPullParser.START_TAG, xmlNamespace, "MediaCodec");
            // A missing type attribute gives null, and the resulting NullPointerException is not
            // caught here; it reaches the catch-all in searchCodecXml and ends the scan.
            String type = parser.getAttributeValue(null, "type");
            if (type.equals(mimeType) == false) {
                // On a mismatch the parser stays on the start tag, and the outer loop walks the
                // children of this element one event at a time.
                return;
            }

            // Non-Limit children are skipped whole, so the first END_TAG reached here is the end
            // of this MediaCodec element.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // Once a limit has matched, parsing stops before the next child.
                if (decoderFound) {
                    return;
                }
                String name = parser.getName();
                if (name.equals("Limit")) {
                    parseSizeLimit(parser, width, height);
                } else {
                    skipElement(parser);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A size limit with max "1920x1088" sets maxWidth to 1920 and maxHeight to 1088, so a
     * 1920x1080 video fits; both bounds are inclusive. Limits with any other name are skipped up to
     * their end tag.
     */
    private static void parseSizeLimit(XmlPullParser parser, int width, int height) throws XmlPullParserException, IOException {
        String name = parser.getAttributeValue(null, "name");
        if(name.equals("size")) {
            String max = parser.getAttributeValue(null, "max");
            if(!max.contains("x")) {
                // Neither this exception nor a NullPointerException from a missing name or max is
                // caught by parseMediaCodecElement; both end the whole scan in searchCodecXml.
                throw new IllegalArgumentException("String " + max + " does not contain x");
            }
            // For example, "1920x1088" splits into "1920" and "1088".
            String[] xSplit = max.split("x");
            try {
                maxWidth = (int) ParseUtils.parseNumber(xSplit[0]);
                maxHeight = (int) ParseUtils.parseNumber(xSplit[1]);
            } catch (ParseException e) { }

            // The size must fit both bounds; a 1920x1200 request fails against 1920x1088 because
            // 1200 > 1088.
            if(width <= maxWidth && height <= maxHeight) {
                decoderFound = true;
            }
            String stringBuilder1 = String.format(Locale.US,"size:   wwwwwwww= %d,hhhhh =%d",maxWidth,maxHeight);
            Log.i("GetHardcodeInfo",stringBuilder1);

            parser.require(XmlPullParser.START_TAG, xmlNamespace, "Limit");
            // Advances to the first END_TAG, which for a self-closing Limit is its own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
            }
        } else {
            skipElement(parser);
        }
    }

    /**
     * Tracks nesting depth from the current start tag. For <Quirk><a/></Quirk> the depth goes 1,
     * 2, 1, 0, and the parser stops on the element's own end tag. A call on anything but a
     * START_TAG throws IllegalStateException, which is not caught here.
     */
    private static void skipElement(XmlPullParser parser) {
        try {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            }
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
