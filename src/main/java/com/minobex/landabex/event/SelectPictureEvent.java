/*
 * Carries one file path and a list of file paths.
 */
package com.minobex.landabex.event;

import java.util.List;

/**
 * 选择图片事件
 */
public class SelectPictureEvent {
    public String filePath;
    public List<String> filePaths;
}
