package com.lanlevan.main.entity.mine;

/**
 * A picture or video of the device's media store, as listed for import. id is the media store id;
 * select is the user's pick, already marks a file that is in the drafts already.
 */
public class FileInfo {

	public enum LocalFileType {
		PIC, VIDEO
	}

	private int id;
	private String filePath;
	private String fileName;
	private long duration;
	private long createtime;
	private LocalFileType localFileType;
	private boolean select;
	private boolean already;

	public void toggleSelect() {
		select = !select;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public LocalFileType getLocalFileType() {
		return localFileType;
	}

	public void setLocalFileType(LocalFileType localFileType) {
		this.localFileType = localFileType;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isAlready() {
		return already;
	}

	public void setAlready(boolean already) {
		this.already = already;
	}
}
