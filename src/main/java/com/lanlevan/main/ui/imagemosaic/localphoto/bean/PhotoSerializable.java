package com.lanlevan.main.ui.imagemosaic.localphoto.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Carries one folder's photos and the current selected count through a Bundle. Serializing it also
 * serializes every PhotoInfo in list.
 */
public class PhotoSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private List<PhotoInfo> list;
	private int count;
	/**
	 * @return the list
	 */
	public List<PhotoInfo> getList() {
		return list;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @param list the list to set
	 */
	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
