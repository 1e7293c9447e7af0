/*
 * Maps the server's version XML onto a Serializable bean: a "dict" root with key, string,
 * string-en, md5, must and url elements, which Simple XML fills through the annotated fields. Each
 * @Element is required by default, so a missing element makes parsing throw. AppUpdater compares
 * and shows the version name, shows the description in the update dialog, and uses md5 and url to
 * download and verify the APK.
 */
package com.lanlevan.main.ui.update;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "dict")
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Element(name = "key")
    private String versionName;
    @Element(name = "string")
    private String description;
    @Element(name = "string-en")
    private String descriptionEn;
    @Element(name = "md5")
    private String md5;
    /**
     * Stored as an int. isMust treats only the value 1 as a forced update.
     */
    @Element(name = "must")
    private int must;
    @Element(name = "url")
    private String url;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isMust() {
        return must == 1;
    }

    public void setMust(int must) {
        this.must = must;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
