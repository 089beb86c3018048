/*
 * Plain data holder for an album directory: its name, image count, selection flag and image list.
 */
package com.minobex.landabex.album;

import java.util.List;

/**
 * 一个相册目录及其中的图片
 */
public class ImageBucket {
    public int count = 0;
    public boolean isSelected;
    public String bucketName;
    public List<ImageItem> imageList;
}
