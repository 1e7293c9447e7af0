/*
 * Shared parser contract: fill an ImageInfo from a calibration string and report success.
 */
package com.player.data.info.parser;

import com.player.data.model.ImageInfo;

import java.text.ParseException;

public interface InfoParser {
    boolean parse(ImageInfo imageinfo,String infodata) throws ParseException;
}
