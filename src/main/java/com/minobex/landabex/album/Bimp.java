package com.minobex.landabex.album;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择的共享状态: drr holds the chosen image paths (at most 9), bmp their thumbnails.
 * act_bool is true until the album hands over a selection.
 */
public class Bimp {
    public static boolean act_bool = true;
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    /**
     * Read by ImageGridAdapter: the paths held here count toward its nine-image limit.
     */
    public static List<String> drr = new ArrayList<String>();
}
