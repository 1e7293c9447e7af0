/*
 * Produces the ManagerData a load needs from whichever source was set. XML text comes first,
 * either filled from one of three built-in templates or supplied directly; next is a content URL
 * fetched by ContentLoader, then a prepared ManagerData, and otherwise null. The build helpers
 * each write a fresh xmlResult, so the last helper or setXmlResult call wins, and once that text
 * is non-empty the other sources are never used. build hands the result to a ResultCallback,
 * directly for every source except the URL.
 */
package com.player.panorama;

import android.text.TextUtils;

import com.player.callback.ContentLoader;
import com.player.data.ManagerData;
import com.player.data.model.ImageInfo;
import com.player.data.model.PanoSourceInfo;
import com.player.xml.ManagerDataParser;

public class PanoXmlBuilder {
    /**
     * Passed to the parser together with the XML text; set by setXmlSource.
     */
    String xmlSource;
    private String xmlTemplateFlat = "";
    private String xmlResult;
    private String imageUrl = "";
    private ManagerData panoManagerData;
    private String xmlTemplate = "";
    private String xmlTemplateWithView = "";

    public void setXmlSource(String url) {
        this.xmlSource = url;
    }

    /**
     * Fills the default one-scene template, whose start scene and only scene share a name, so
     * applyManagerData finds its start scene; the slots get the thumbnail, the type "cube" and the
     * image URL.
     */
    public void buildCube(String imageUrl, String thumbUrl) {
        ImageInfo imageData = new ImageInfo();
        imageData.url = imageUrl;
        imageData.type = "cube";
        PanoSourceInfo sceneData = new PanoSourceInfo();
        sceneData.previewUrl = thumbUrl;
        this.formatDefault(imageData, sceneData);
    }

    public void buildSphere(String imageUrl, String thumbUrl) {
        ImageInfo imageData = new ImageInfo();
        imageData.url = imageUrl;
        imageData.type = "sphere";
        PanoSourceInfo sceneData = new PanoSourceInfo();
        sceneData.previewUrl = thumbUrl;
        this.formatDefault(imageData, sceneData);
    }

    /**
     * Flat and with-view scenes get an empty preview URL.
     */
    public void buildWangle(String imageUrl) {
        ImageInfo imageData = new ImageInfo();
        imageData.url = imageUrl;
        imageData.type = "wangle";
        PanoSourceInfo sceneData = new PanoSourceInfo();
        sceneData.previewUrl = "";
        this.formatFlat(imageData, sceneData);
    }

    public void buildWVideo(String imageUrl) {
        ImageInfo imageData = new ImageInfo();
        imageData.url = imageUrl;
        imageData.type = "wvideo";
        PanoSourceInfo sceneData = new PanoSourceInfo();
        sceneData.previewUrl = "";
        this.formatFlat(imageData, sceneData);
    }

    public void buildVideo(String imageUrl, String thumbUrl) {
        ImageInfo imageData = new ImageInfo();
        imageData.url = imageUrl;
        imageData.type = "video";
        PanoSourceInfo sceneData = new PanoSourceInfo();
        sceneData.previewUrl = thumbUrl;
        this.formatDefault(imageData, sceneData);
    }

    /**
     * Uses the template that adds fixed image orientation, device and view limits, here with type
     * video; buildSphereWithView does the same with sphere.
     */
    public void buildVideoWithView(String imageUrl) {
        ImageInfo imageData = new ImageInfo();
        imageData.url = imageUrl;
        imageData.type = "video";
        PanoSourceInfo sceneData = new PanoSourceInfo();
        sceneData.previewUrl = "";
        this.formatWithView(imageData, sceneData);
    }

    public void buildSphereWithView(String imageUrl) {
        ImageInfo imageData = new ImageInfo();
        imageData.url = imageUrl;
        imageData.type = "sphere";
        PanoSourceInfo sceneData = new PanoSourceInfo();
        sceneData.previewUrl = "";
        this.formatWithView(imageData, sceneData);
    }

    private void formatWithView(ImageInfo imageData, PanoSourceInfo sceneData) {
        // String.format fills the three %s slots in order with the preview URL, the type and the
        // image URL; a null value is written as "null".
        this.xmlResult = String.format(this.xmlTemplateWithView, sceneData.previewUrl, imageData.type, imageData.url);
    }

    private void formatDefault(ImageInfo imageData, PanoSourceInfo sceneData) {
        this.xmlResult = String.format(this.xmlTemplate, sceneData.previewUrl, imageData.type, imageData.url);
    }

    private void formatFlat(ImageInfo imageData, PanoSourceInfo sceneData) {
        this.xmlResult = String.format(this.xmlTemplateFlat, sceneData.previewUrl, imageData.type, imageData.url);
    }

    public void setXmlResult(String xmlContent) {
        this.xmlResult = xmlContent;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setManagerData(ManagerData data) {
        this.panoManagerData = data;
    }

    /**
     * The templates are fixed at construction, and each has exactly three %s slots matching the
     * format helpers.
     */
    public PanoXmlBuilder() {
        
        this.xmlTemplate = this.xmlTemplate + "<DetuVr>";
        this.xmlTemplate = this.xmlTemplate + "   <settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/>";
        this.xmlTemplate = this.xmlTemplate + "   <scenes>";
        this.xmlTemplate = this.xmlTemplate + "   \t<scene name=\"pano1\"  title=\"\"   thumburl=\"\"   >";
        this.xmlTemplate = this.xmlTemplate + "        <preview url=\"%s\" type=\"CUBESTRIP\" />";
        this.xmlTemplate = this.xmlTemplate + "        <image type=\"%s\" url=\"%s\" >";
        this.xmlTemplate = this.xmlTemplate + "        </image> ";
        this.xmlTemplate = this.xmlTemplate + "   \t</scene>";
        this.xmlTemplate = this.xmlTemplate + "   </scenes>";
        this.xmlTemplate = this.xmlTemplate + "</DetuVr>";
        this.xmlTemplateWithView = "<DetuVr> <settings init=\"pano1\" initmode=\"default\"enablevr=\"false\"  title=\"\" /><scenes>\t<scene name=\"pano1\"  title=\"\"thumburl=\"\"   ><preview url=\"%s\" type=\"CUBESTRIP\" /><image type=\"%s\" url=\"%s\" rz=\"-90\" ry=\"-90\" device=\"360\" /><view hlookat=\"-90\" hlookatmin=\"-170\" hlookatmax=\"-10\" vlookat=\"0\" vlookatmin=\"-50\" vlookatmax=\"50\" fov=\"65\" fovmin=\"20\" defovmax=\"95\" gyroEnable=\"false\" viewmode=\"fisheye\" /> </scene></scenes></DetuVr>";
        this.xmlTemplateFlat = "<DetuVr> <settings init=\"pano1\" initmode=\"default\" enablevr=\"false\"  title=\"\"/><scenes><scene name=\"pano1\"  title=\"\"    thumburl=\"\"   ><preview url=\"%s\" type=\"\" /><image type=\"%s\" url=\"%s\" a=\"0.0250\" b = \"0.0\" c = \"-0.195\" d = \"1.1\" ></image> </scene></scenes></DetuVr>";
    }

    public void build(ResultCallback callback) {
        // Only an empty or null xmlResult lets the URL or the preset data be used; xmlSource goes
        // to the parser alongside the text.
        if (!TextUtils.isEmpty(this.xmlResult)) {
            ManagerDataParser parser = new ManagerDataParser();
            ManagerData result = parser.parse(this.xmlResult, this.xmlSource);
            callback.onResult(result);
        } else if (!TextUtils.isEmpty(this.imageUrl)) {
             // The callback is handed to ContentLoader through a ResourceLoadAdapter instead of
             // being called here.
             ContentLoader.loadContent(this.imageUrl, new ResourceLoadAdapter(this, callback));
        } else if (this.panoManagerData != null) {
            callback.onResult(this.panoManagerData);
        } else {
            // With no source at all the callback still fires, with null, which applyManagerData
            // reports as PANO_PLAY_MANAGER_DATA_IS_EMPTY.
            callback.onResult(null);
        }
    }

    /**
     * Prefixes basePath only for a path starting with a slash or backslash. For example,
     * "/img/a.jpg" with base "root" gives "root/img/a.jpg", while "img/a.jpg" is returned
     * unchanged.
     */
    public static final String resolvePath(String path, String basePath) {
        String realPath = path;
        if (path.startsWith("/") || path.startsWith("\\")) {
            realPath = basePath + path;
        }

        return realPath;
    }

    /**
     * Prefixes the data's basePath whatever the path looks like, with no separator added, so base
     * "dir/" and "a.jpg" give "dir/a.jpg". Null data or an empty base returns the path as is.
     */
    public static final String joinPath(ManagerData managerData, String path) {
        String joined = path;
        if (managerData != null && !TextUtils.isEmpty(managerData.basePath)) {
            joined = managerData.basePath + path;
        }

        return joined;
    }

    /**
     * Base callback whose onResult ignores the data; LoadCallback overrides it to forward the
     * result to the main thread.
     */
    public static class ResultCallback {
        public ResultCallback() {
        }
        public void onResult(ManagerData data) {}
    }
}
