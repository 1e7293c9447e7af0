/*
 * Manages files under one app folder named "detu", on external storage when SDCardUtil reports a
 * card and otherwise under SDCardUtil.getSysRootDir. init must run first, since every other method
 * builds paths from ROOTDIR, which is null until then. The helpers create subfolders on demand,
 * save, read and delete byte files by folder and file name, and remove folders either one level
 * deep or recursively. Exceptions in saveFile and readFile are printed and swallowed, so callers
 * see null data or a missing file instead.
 */
package com.lanlevan.camera;

import android.content.Context;
import android.os.Environment;

import com.lanlevan.main.util.SDCardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
	public static final String TEMPPATH = "temp";
	/**
	 * These names end in "/" and TEMPPATH does not; as File children they still resolve to the
	 * same folder.
	 */
	public static final String PHOTOPATH = "photo/";
	public static final String SMALLPHOTOPATH = "smallPhoto/";
	public static final String CACHEPATH = "cache/";
	private static File ROOTDIR;

	public static void init(Context context) {
		// Runs only once, so the root chosen on the first call stays for the process even if
		// storage changes later.
		if (ROOTDIR == null) {
			if (SDCardUtil.checkHaveSDcard()) {
				ROOTDIR = Environment.getExternalStorageDirectory();
			} else {
				ROOTDIR = SDCardUtil.getSysRootDir(context);
			}
			ROOTDIR = new File(ROOTDIR, "detu");
			if (!ROOTDIR.exists()) {
				ROOTDIR.mkdir();
			}
		}
	}

	public static File getRootDir() {
		return ROOTDIR;
	}

	/**
	 * Returns null when the folder is missing; otherwise returns bare entry names, not paths.
	 */
	public static String[] getFiles(String dirName) {
		File dir = new File(getRootDir(), dirName);
		if (!dir.exists())
			return null;
		return dir.list();
	}

	public static File getTempFile() {
		File tempFile = new File(getRootDir(), TEMPPATH);
		if (!tempFile.exists())
			tempFile.mkdir();
		return tempFile;
	}

	public static File getPhotoFile() {
		File photoFile = new File(getRootDir(), "photo");
		if (!photoFile.exists())
			photoFile.mkdir();
		return photoFile;
	}

	/**
	 * mkdirs creates any nested levels. FileOutputStream replaces existing content, so saving
	 * under an existing name overwrites it.
	 */
	public static void saveFile(byte[] data, String dirName, String fileName) {
		File dir = new File(getRootDir(), dirName);
		if (!dir.exists())
			dir.mkdirs();
		try {
			File file = new File(dir, fileName);
			file.createNewFile();
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				outputStream.write(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String dirName, String fileName) {
		File dir = new File(getRootDir(), dirName);
		if (!dir.exists())
			return;
		File file = new File(dir, fileName);
		file.delete();
	}

	/**
	 * Joins strings rather than File objects. A null or empty fileName gives the folder path
	 * alone, for example getAbsPath("cache", null) gives ROOTDIR's absolute path + "/cache".
	 */
	public static String getAbsPath(String dirName, String fileName) {
		String fn = getRootDir().getAbsolutePath() + "/" + dirName;
		if (fileName != null && fileName.length() > 0)
			fn += "/" + fileName;
		return fn;
	}

	public static byte[] readFile(String dirName, String fileName) {
		File dir = new File(getRootDir(), dirName);
		if (!dir.exists())
			return null;
		File file = new File(dir, fileName);
		if (!file.exists())
			return null;
		byte[] data = null;
		try {
			try (FileInputStream inputStream = new FileInputStream(file)) {
				// Sizes the buffer from available() and fills it with one read call. Any exception
				// turns the result into null.
				data = new byte[inputStream.available()];
				inputStream.read(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Deletes direct children only; removeDir(File) recurses into nested folders.
	 */
	public static void removeDir(String dirName) {
		File dir = new File(getRootDir(), dirName);
		if (dir.exists()) {
			File[] childFiles = dir.listFiles();
			if (childFiles != null && childFiles.length > 0) {
				for (int i = 0; i < childFiles.length; i++) {
					childFiles[i].delete();
				}
			}
			dir.delete();
		}
	}

	public static void removeAbsDir(String path) {
		File dir = new File(path);
		removeDir(dir);
	}

	/**
	 * Depth-first: a folder's contents are removed before the folder, because File.delete only
	 * removes empty folders.
	 */
	public static void removeDir(File dir) {
		if (dir.exists()) {
			File[] childFiles = dir.listFiles();
			if (childFiles != null && childFiles.length > 0) {
				for (int i = 0; i < childFiles.length; i++) {
					File child = childFiles[i];
					if (child.isDirectory())
						removeDir(child);
					else
						child.delete();
				}
			}
			dir.delete();
		}
	}
}
