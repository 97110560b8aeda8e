/*
 * A serializable record for one image: its paths, id, size and a selection flag that starts false.
 */
package com.torretro.boss.photo;

import java.io.Serializable;

/**图片
 * 
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imagePath;
	public String thumbnailPath;
	public String imageId;
	public boolean isSelected;
	public int size;

	public ImageItem() {
		this.isSelected = false;
	}

	
}
