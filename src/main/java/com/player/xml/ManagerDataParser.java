/*
 * Turns a panorama-tour XML string whose root element is DetuVr into one ManagerData object:
 * global settings, global background music and a list of scenes, each with a preview, an image
 * with its lenses, view angles, hotspots and its own music. parse escapes ampersands, resets the
 * shared result and hands a UTF-8 stream to parseStream, which positions the parser on the root
 * and calls parseRoot. Handlers are dispatched by tag name down the tree, and each one reads the
 * attributes of its start tag and then advances to its end tag. URL attributes are resolved
 * through PanoXmlBuilder.joinPath against the basePath set in parse. Most errors are caught and
 * printed rather than thrown, so the result can be partly filled, and an unparsable number leaves
 * the field at its model default.
 */
package com.player.xml;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.player.data.ManagerData;
import com.player.data.Settings2;
import com.player.data.model.AudioInfo;
import com.player.data.model.HotspotInfo;
import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;
import com.player.data.model.PanoData;
import com.player.data.model.PanoSourceInfo;
import com.player.data.model.SceneList;
import com.player.data.model.ViewInfo;
import com.player.panorama.PanoXmlBuilder;
import com.player.util.ParseUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each handler is entered with the parser on its element's start tag and must return with the
 * parser on that element's end tag. The caller's loop depends on this, because its next call to
 * next() must move on to the following sibling.
 */
public class ManagerDataParser {
	/**
	 * Used only for the warning about a bad image device number; other failures print stack traces
	 * instead.
	 */
	private static final String TAG = "ManagerDataParserXM";
	/**
	 * Created on the first call and then reused, so every non-null result of parse is the same
	 * object, and each later call overwrites it.
	 */
	private ManagerData managerData;
	/**
	 * Never assigned here, so it stays null, and XmlPullParser.require with a null namespace
	 * checks only the event type and the name.
	 */
	private String namespace;
	
	/**
	 * Returns null only for null or empty content. Otherwise it returns the shared ManagerData
	 * even when parsing stops part way, in which case the object holds whatever was read before
	 * the failure.
	 */
	public ManagerData parse(String content, String contentRes) {
		
		if(content == null || TextUtils.isEmpty(content)) return null;
		// Every ampersand is escaped so that a bare & inside an attribute value, such as a URL
		// query string, does not stop the pull parser, which turns &amp; back into & in the values
		// read below.
		content = content.replace("&", "&amp;");
		// The same ManagerData instance is reused and returned on every call; its settings and
		// music are cleared here so they do not carry over from an earlier parse.
		if(managerData == null) {			
			managerData = new ManagerData();
		}
		// panoList is not touched here; only parseScenes replaces it, so a document without a
		// scenes element returns the scene list from the previous call.
		managerData.settings = null;
		managerData.music = null;
		// Set before parsing because every URL attribute below goes through
		// PanoXmlBuilder.joinPath with this object.
		managerData.basePath = contentRes;
		try{
			// Any exception that escapes the parse methods ends up in the catch below and is only
			// logged; managerData is still returned.
			parseStream(new ByteArrayInputStream(content.getBytes("utf-8")));
		}catch (Exception e) {
			Log.e("PanoPlayer", "configureManagerData is null");
			e.printStackTrace();
		}	
		return managerData;
	}
	
	private void parseStream(InputStream in) throws IOException {

		XmlPullParser parser = Xml.newPullParser();
		try {
			// With namespace processing off, getAttributeValue(null, name) matches plain attribute
			// names as they are written.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
					false);
			// A null encoding lets the parser work out the encoding from the stream itself.
			parser.setInput(in, null);
			// nextTag skips the prolog and whitespace up to the root start tag and throws if
			// anything else comes first; the catch below only prints that error.
			parser.nextTag();
			parseRoot(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	private void parseRoot(XmlPullParser parser) {
		
		try{
			// A root other than DetuVr makes require throw, so nothing is read and only the reset
			// fields from parse remain.
			parser.require(XmlPullParser.START_TAG, namespace, "DetuVr");
			// The loop stops at the first END_TAG it reads. That is the root's end tag only
			// because every handler below returns positioned on its own element's end tag.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("settings")) {
					parseSettings(parser);
				} else if (name.equals("scenes")) {
					parseScenes(parser);
				} else if (name.endsWith("backgroundmusic")) {
					parseBackgroundMusic(parser);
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
	 * Stores the title, the initial scene name, the init mode and the VR switch as a new Settings2
	 * on managerData, replacing any earlier settings element.
	 */
	private void parseSettings(XmlPullParser parser)
			throws IOException, XmlPullParserException {

		Settings2 setting = new Settings2();
		// setting
		setting.initScene = parser.getAttributeValue(null, "init");
		setting.title = parser.getAttributeValue(null, "title");
		setting.initMode = parser.getAttributeValue(null, "initmode");
		// Only the exact, case-sensitive string true enables VR; a missing attribute, TRUE or 1
		// all give false.
		if ("true".equals(parser.getAttributeValue(null, "enablevr"))) {
			setting.enableVr = true;
		} else {
			setting.enableVr = false;
		}
		// Stored before the body is scanned, so the settings are kept even if the scan below
		// throws.
		managerData.settings = setting;
		// settingsInfo
		parser.require(XmlPullParser.START_TAG, namespace, "settings");
		// The loop stops at the first END_TAG event. That is the settings end tag only when the
		// element has no child elements, which leaves the parser where parseRoot's loop expects
		// it.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
		}
	}

	private void parseBackgroundMusic(XmlPullParser parser)
			throws IOException, XmlPullParserException {

		AudioInfo audioInfo = new AudioInfo();
		// Resolved against managerData.basePath, which parse sets before any parsing starts.
		audioInfo.url = PanoXmlBuilder.joinPath(managerData, parser.getAttributeValue(null, "url"));
		// A volume that ParseUtils rejects is dropped silently, and the field keeps AudioInfo's
		// default.
		try {
			if (parser.getAttributeValue(null, "volume") != null) {
				audioInfo.volume = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"volume"));
			}
		} catch (ParseException e) {
			
		}
		String str = parser.getAttributeValue(null, "isautoplay");
		// Exact, case-sensitive match, so a missing attribute or any other spelling gives false.
		if (str != null && str.equals("true")) {
			audioInfo.autoPlay = true;
		} else {
			audioInfo.autoPlay = false;
		}

		managerData.music = audioInfo;

		// audioInfo
		parser.require(XmlPullParser.START_TAG, namespace, "backgroundmusic");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
		}
	}

	/**
	 * Each scenes element starts a new SceneList, so if there are two, only the scenes from the
	 * last one survive. A parser or IO error is printed and ends the loop, and the scenes already
	 * added stay in the list.
	 */
	private void parseScenes(XmlPullParser parser) {

		managerData.panoList = new SceneList();
		try{
			parser.require(XmlPullParser.START_TAG, namespace, "scenes");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("scene")) {
					parseScene(parser);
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
	 * Builds one PanoData from the scene's name, title and thumbnail URL and its child elements.
	 * It appends the scene to managerData.panoList only after its end tag is reached.
	 */
	private void parseScene(XmlPullParser parser) {

		PanoData sceneData = new PanoData();
		sceneData.name = parser.getAttributeValue(null, "name");
		sceneData.title = parser.getAttributeValue(null, "title");
		sceneData.thumbUrl = PanoXmlBuilder.joinPath(managerData, parser.getAttributeValue(null, "thumburl"));

		// Placeholders so that a scene lacking a preview, image or view child still has non-null
		// objects. The child handlers replace them, and a repeated child replaces the earlier one.
		sceneData.viewData = new ViewInfo();
		sceneData.preview = new PanoSourceInfo();
		sceneData.image = new ImageInfo();
		try{
			parser.require(XmlPullParser.START_TAG, namespace, "scene");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("preview")) {
					parsePreview(sceneData, parser);
				} else if (name.equals("image")) {
					parseImage(sceneData, parser);
				} else if (name.equals("view")) {
					parseView(sceneData, parser);
				} else if (name.equals("hotspot")) {
					// Each hotspot child appends one entry, so the hotspots keep their document
					// order.
					parseHotspot(sceneData, parser);
				} else if (name.equals("backgroundmusic")) {
					parseSceneMusic(sceneData, parser);
				} else {
					// Skip every other tag
					skipElement(parser);
				}
			}
		} catch (XmlPullParserException e) {
			// Returning here skips the add below, so a scene whose children hit a parser or IO
			// error is dropped entirely.
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		managerData.panoList.panoramas.add(sceneData);
	}

	/**
	 * Replaces the scene's placeholder preview with the type and resolved URL. Like the other leaf
	 * handlers, it relies on the element having no child elements.
	 */
	private void parsePreview(PanoData sceneData, XmlPullParser parser)
			throws IOException, XmlPullParserException {

		PanoSourceInfo panoSourceInfo = new PanoSourceInfo();
		panoSourceInfo.type = parser.getAttributeValue(null, "type");
		panoSourceInfo.previewUrl = PanoXmlBuilder.joinPath(managerData, parser.getAttributeValue(null, "url"));

		sceneData.preview = panoSourceInfo;

		parser.require(XmlPullParser.START_TAG, namespace, "preview");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
		}
	}

	/**
	 * Handles its own exceptions, so a failure inside an image never reaches parseScene, and the
	 * scene is still added with whatever the image holds.
	 */
	private void parseImage(PanoData sceneData, XmlPullParser parser) {

		ImageInfo imageInfo = new ImageInfo();
		// A bad device number is logged and keeps the default; the attributes below are still read.
		try {
			if (parser.getAttributeValue(null, "device") != null) {
				imageInfo.device = (int) ParseUtils.parseNumber(parser.getAttributeValue(
						null, "device"));
			}
		} catch (ParseException e) {
			Log.w(TAG, "Invalid image device attribute", e);
		}
		// All the remaining numeric attributes share one try, so the first one that fails to parse
		// skips every later one, and those keep their defaults. For example, cutline="x" leaves
		// cutLine and everything from degree through oheight unset, while the strings and the two
		// flags read before it are already stored.
		try {
			imageInfo.type = parser.getAttributeValue(null, "type");
			imageInfo.calibrationData = parser.getAttributeValue(null, "biaoding");
			imageInfo.url = PanoXmlBuilder.joinPath(managerData, parser.getAttributeValue(null, "url"));
			imageInfo.deviceName = parser.getAttributeValue(null, "devicename");
			imageInfo.rectData = parser.getAttributeValue(null, "rectdata");
			if (parser.getAttributeValue(null, "is_hardware") != null) {
				// Boolean.parseBoolean ignores case and returns false for anything other than
				// true, so TRUE counts here, unlike the exact match used for enablevr and
				// isautoplay.
				imageInfo.isHardware = Boolean.parseBoolean(parser.getAttributeValue(
						null, "is_hardware"));
			}
			if (parser.getAttributeValue(null, "is3dcut") != null) {
				imageInfo.is3dCut = Boolean.parseBoolean(parser.getAttributeValue(
						null, "is3dcut"));
			}
			if (parser.getAttributeValue(null, "cutline") != null) {
				imageInfo.cutLine = (int) ParseUtils.parseNumber(parser.getAttributeValue(null,
						"cutline"));
			}
			if (parser.getAttributeValue(null, "degree") != null) {
				imageInfo.sphereAngle = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"degree"));
			}
			if (parser.getAttributeValue(null, "maskdre") != null) {
				imageInfo.maskAngle = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"maskdre"));
			}
			if (parser.getAttributeValue(null, "gamma") != null) {
				imageInfo.gamma = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"gamma"));
			}
			if (parser.getAttributeValue(null, "rx") != null) {
				imageInfo.rotateX = ParseUtils
						.parseNumber(parser.getAttributeValue(null, "rx"));
			}
			if (parser.getAttributeValue(null, "ry") != null) {
				imageInfo.rotateY = ParseUtils
						.parseNumber(parser.getAttributeValue(null, "ry"));
			}
			if (parser.getAttributeValue(null, "rz") != null) {
				imageInfo.rotateZ = ParseUtils
						.parseNumber(parser.getAttributeValue(null, "rz"));
			}
			if (parser.getAttributeValue(null, "width") != null) {
				imageInfo.width = (int) ParseUtils.parseNumber(parser.getAttributeValue(null,
						"width"));
			}
			if (parser.getAttributeValue(null, "height") != null) {
				imageInfo.height = (int) ParseUtils.parseNumber(parser.getAttributeValue(null,
						"height"));
			}
			if (parser.getAttributeValue(null, "owidth") != null) {
				imageInfo.originWidth = (int) ParseUtils.parseNumber(parser.getAttributeValue(null,
						"owidth"));
			}
			if (parser.getAttributeValue(null, "oheight") != null) {
				imageInfo.originHeight = (int) ParseUtils.parseNumber(parser.getAttributeValue(null,
						"oheight"));
			}
		} catch (ParseException e) {
			
		}

		// Attached before the children are read, so the lenses added by parseLens belong to the
		// image object the scene holds.
		sceneData.image = imageInfo;

		try{
			// imageInfo
			parser.require(XmlPullParser.START_TAG, namespace, "image");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Each len child adds one LensInfo in document order; other children are skipped
				// whole.
				if (name.equals("len")) {
					parseLens(imageInfo, parser);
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
	 * Reads one lens's radius, centre, orientation, the five distortion terms a to e and the hd,
	 * ve, sg and st values, then appends the lens to the image.
	 */
	private void parseLens(ImageInfo imageInfo, XmlPullParser parser)
			throws IOException, XmlPullParserException {

		LensInfo lensInfo = new LensInfo();
		// These attributes are read in the order written, and the first unparsable one abandons
		// all those after it. For example, a bad pitch keeps yaw but leaves roll through st at
		// their defaults.
		try{
			if (parser.getAttributeValue(null, "dr") != null) {
				lensInfo.radius = (int) ParseUtils.parseNumber(parser.getAttributeValue(null,
						"dr"));
			}
			if (parser.getAttributeValue(null, "centerx") != null) {
				lensInfo.centerX = (int) ParseUtils.parseNumber(parser.getAttributeValue(null,
						"centerx"));
			}
			if (parser.getAttributeValue(null, "centery") != null) {
				lensInfo.centerY = (int) ParseUtils.parseNumber(parser.getAttributeValue(null,
						"centery"));
			}
			if (parser.getAttributeValue(null, "yaw") != null) {
				lensInfo.yaw = ParseUtils.parseNumber(parser.getAttributeValue(null, "yaw"));
			}
			if (parser.getAttributeValue(null, "pitch") != null) {
				lensInfo.pitch = ParseUtils.parseNumber(parser
						.getAttributeValue(null, "pitch"));
			}
			if (parser.getAttributeValue(null, "roll") != null) {
				lensInfo.roll = ParseUtils.parseNumber(parser.getAttributeValue(null, "roll"));
			}
			if (parser.getAttributeValue(null, "a") != null) {
				lensInfo.distortionA = ParseUtils.parseNumber(parser.getAttributeValue(null, "a"));
			}
			if (parser.getAttributeValue(null, "b") != null) {
				lensInfo.distortionB = ParseUtils.parseNumber(parser.getAttributeValue(null, "b"));
			}
			if (parser.getAttributeValue(null, "c") != null) {
				lensInfo.distortionC = ParseUtils.parseNumber(parser.getAttributeValue(null, "c"));
			}
			if (parser.getAttributeValue(null, "d") != null) {
				lensInfo.distortionD = ParseUtils.parseNumber(parser.getAttributeValue(null, "d"));
			}
			if (parser.getAttributeValue(null, "e") != null) {
				lensInfo.distortionE = ParseUtils.parseNumber(parser.getAttributeValue(null, "e"));
			}
			if (parser.getAttributeValue(null, "hd") != null) {
				lensInfo.hd = ParseUtils.parseNumber(parser.getAttributeValue(null, "hd"));
			}
			if (parser.getAttributeValue(null, "ve") != null) {
				lensInfo.ve = ParseUtils.parseNumber(parser.getAttributeValue(null, "ve"));
			}
			if (parser.getAttributeValue(null, "sg") != null) {
				lensInfo.sg = ParseUtils.parseNumber(parser.getAttributeValue(null, "sg"));
			}
			if (parser.getAttributeValue(null, "st") != null) {
				lensInfo.st = ParseUtils.parseNumber(parser.getAttributeValue(null, "st"));
			}
		} catch (ParseException e) {
			
		}
		// Added even when a value failed to parse, holding the fields read up to that point.
		imageInfo.lenses.add(lensInfo);

		parser.require(XmlPullParser.START_TAG, namespace, "len");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
		}
	}

	/**
	 * Maps hlookat and vlookat to yaw and pitch, together with the field-of-view and angle limits,
	 * and replaces the scene's placeholder ViewInfo.
	 */
	private void parseView(PanoData sceneData, XmlPullParser parser)
			throws IOException, XmlPullParserException {

		ViewInfo viewInfo = new ViewInfo();
		try{
			if (parser.getAttributeValue(null, "hlookat") != null) {
				viewInfo.yaw = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"hlookat"));
			}
			if (parser.getAttributeValue(null, "vlookat") != null) {
				viewInfo.pitch = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"vlookat"));
			}
			if (parser.getAttributeValue(null, "fov") != null) {
				viewInfo.fov = ParseUtils
						.parseNumber(parser.getAttributeValue(null, "fov"));
			}
			if (parser.getAttributeValue(null, "fovmin") != null) {
				viewInfo.minFov = ParseUtils.parseNumber(parser
						.getAttributeValue(null, "fovmin"));
			}
			if (parser.getAttributeValue(null, "fovmax") != null) {
				viewInfo.maxFov = ParseUtils.parseNumber(parser
						.getAttributeValue(null, "fovmax"));
			}
			if (parser.getAttributeValue(null, "defovmax") != null) {
				viewInfo.deFovMax = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"defovmax"));
			}
			if (parser.getAttributeValue(null, "hlookatmin") != null) {
				viewInfo.yawMin = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"hlookatmin"));
			}
			if (parser.getAttributeValue(null, "hlookatmax") != null) {
				viewInfo.yawMax = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"hlookatmax"));
			}
			if (parser.getAttributeValue(null, "vlookatmin") != null) {
				viewInfo.pitchMin = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"vlookatmin"));
			}
			if (parser.getAttributeValue(null, "vlookatmax") != null) {
				viewInfo.pitchMax = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"vlookatmax"));
			}
			if (parser.getAttributeValue(null, "vrfov") != null) {
				viewInfo.vrFov = ParseUtils
						.parseNumber(parser.getAttributeValue(null, "vrfov"));
			}
			if (parser.getAttributeValue(null, "righteye") != null) {
				viewInfo.eyeSeparation = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"righteye"));
			}
		} catch (ParseException e) {
			
		}
		// Outside the numeric try, so viewmode and gyroEnable are still read when a number above
		// fails.
		if (parser.getAttributeValue(null, "viewmode") != null) {
			viewInfo.viewMode = parser.getAttributeValue(null, "viewmode");
		}
		// The attribute name is matched case-sensitively, so it must be written exactly as
		// gyroEnable.
		if (parser.getAttributeValue(null, "gyroEnable") != null) {
			viewInfo.gyroEnabled = Boolean.parseBoolean(parser.getAttributeValue(null,
					"gyroEnable"));
		}

		sceneData.viewData = viewInfo;

		parser.require(XmlPullParser.START_TAG, namespace, "view");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
		}
	}

	/**
	 * Turns one hotspot element into a HotspotInfo that holds position, next-view target,
	 * appearance, event data and flags, and appends it to the scene.
	 */
	private void parseHotspot(PanoData sceneData, XmlPullParser parser)
			throws IOException, XmlPullParserException {

		HotspotInfo hotspotInfo = new HotspotInfo();

		// The hotspot's name attribute is stored in source.
		hotspotInfo.source = parser.getAttributeValue(null, "name");
		try {
			if (parser.getAttributeValue(null, "ath") != null) {
				hotspotInfo.yaw = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"ath"));
			}
			if (parser.getAttributeValue(null, "atv") != null) {
				hotspotInfo.pitch = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"atv"));
				// The vertical angle is stored with its sign flipped, so atv="30" gives pitch -30,
				// while nextatv below is kept as written. If atv fails to parse, the flip is
				// skipped along with the rest of the block.
				hotspotInfo.pitch = -hotspotInfo.pitch;
			}
			if (parser.getAttributeValue(null, "nextath") != null) {
				hotspotInfo.nextAth = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"nextath"));
			}
			if (parser.getAttributeValue(null, "nextatv") != null) {
				hotspotInfo.nextAtv = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"nextatv"));
			}
			if (parser.getAttributeValue(null, "nextfov") != null) {
				hotspotInfo.nextFov = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"nextfov"));
			}
			if (parser.getAttributeValue(null, "alpha") != null) {
				hotspotInfo.alpha = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"alpha"));
			}
			if (parser.getAttributeValue(null, "scale") != null) {
				hotspotInfo.scale = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"scale"));
			}
			if (parser.getAttributeValue(null, "yoffset") != null) {
				hotspotInfo.verticalOffsetDp = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"yoffset"));
			}
		} catch (ParseException e) {
			
		}
		// Read after the numeric try, so these strings are kept even when a number above fails.
		hotspotInfo.locData = parser.getAttributeValue(null, "locdata");
		hotspotInfo.type = parser.getAttributeValue(null, "eventtype");
		hotspotInfo.data = parser.getAttributeValue(null, "eventarg");
		hotspotInfo.style = parser.getAttributeValue(null, "style");
		hotspotInfo.json = parser.getAttributeValue(null, "stylearg");

		// Each of the three flags needs the exact string true; anything else, including a missing
		// attribute, gives false.
		String str = parser.getAttributeValue(null, "hidden");
		if (str != null && str.equals("true")) {
			hotspotInfo.hidden = true;
		} else {
			hotspotInfo.hidden = false;
		}
		str = parser.getAttributeValue(null, "checkrange");
		if (str != null && str.equals("true")) {
			hotspotInfo.checkRange = true;
		} else {
			hotspotInfo.checkRange = false;
		}
		str = parser.getAttributeValue(null, "isvrtiles");
		if (str != null && str.equals("true")) {
			hotspotInfo.isVrTiles = true;
		} else {
			hotspotInfo.isVrTiles = false;
		}

		sceneData.hotspots.add(hotspotInfo);

		parser.require(XmlPullParser.START_TAG, namespace, "hotspot");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
		}
	}

	/**
	 * Works like parseBackgroundMusic but stores the result on the scene, leaving
	 * managerData.music untouched.
	 */
	private void parseSceneMusic(PanoData sceneData, XmlPullParser parser)
			throws IOException, XmlPullParserException {

		AudioInfo audioInfo = new AudioInfo();
		audioInfo.url = PanoXmlBuilder.joinPath(managerData, parser.getAttributeValue(null, "url"));
		try {
			if (parser.getAttributeValue(null, "volume") != null) {
				audioInfo.volume = ParseUtils.parseNumber(parser.getAttributeValue(null,
						"volume"));
			}
		} catch (ParseException e) {
			
		}
		String str = parser.getAttributeValue(null, "isautoplay");
		if (str != null && str.equals("true")) {
			audioInfo.autoPlay = true;
		} else {
			audioInfo.autoPlay = false;
		}

		sceneData.music = audioInfo;

		parser.require(XmlPullParser.START_TAG, namespace, "backgroundmusic");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
		}
	}

	/**
	 * Skips the XML parser to the end tag of the current section.
	 * 
	 * @param parser
	 *            The XML parser.
	 */
	private void skipElement(XmlPullParser parser){
		// Counts open elements, starting at one for the current start tag. For <a><b/></a>: b's
		// start raises the count to 2, b's end lowers it to 1, a's end lowers it to 0, and the
		// loop stops with the parser on a's end tag, as the callers' loops need.
		int numOfOpenTag = 1;
		try{
			if (parser.getEventType() != XmlPullParser.START_TAG) { // the first
																		// event
																		// is
																		// always
																		// the
																		// begin
																		// tag
				throw new IllegalStateException();
			}
			while (numOfOpenTag != 0) { // When numOfOpenTag comes to 0, we reach
										// the element's end tag.
				switch (parser.next()) {
				case XmlPullParser.START_TAG: // When meeting another open tag,
												// we increase the value of
												// numOfOpenTag because there is
												// an open tag to close.
					numOfOpenTag++;
					break;
				case XmlPullParser.END_TAG: // When meeting a close tag, it could
											// mean either a close tag for
											// another open tag, or a close tag
											// for the current element.
					numOfOpenTag--;
					break;
				default:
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
