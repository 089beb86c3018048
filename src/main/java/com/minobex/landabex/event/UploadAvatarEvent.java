/*
 * Carries three public strings: a name, a file path and a type.
 */
package com.minobex.landabex.event;

/**
 * 头像上传事件
 */
public class UploadAvatarEvent {
    public String name, filePath, type;
}
