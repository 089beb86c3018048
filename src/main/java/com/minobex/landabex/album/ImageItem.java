/*
 * Serializable data holder for one image: its id, thumbnail and full image paths, and a selection
 * flag.
 */
package com.minobex.landabex.album;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;

}
