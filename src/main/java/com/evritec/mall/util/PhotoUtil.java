/*
 * Mutable holder for one list of photo strings; the list starts empty, and the setter swaps in the
 * caller's list without copying it.
 */
package com.evritec.mall.util;

import java.util.ArrayList;

/**
 * 照片墙的一组图片
 */
public class PhotoUtil {
	private ArrayList<String> photos = new ArrayList<String>();

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}
}
