/*
 * A named group of images; count is a plain field, separate from imageList.
 */
package com.torretro.boss.photo;

import java.util.List;

/**
 * 封装一组照片
 * 
 */
public class ImageBucket {

	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public String id;
}
