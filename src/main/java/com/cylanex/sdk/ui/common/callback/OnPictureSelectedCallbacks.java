/*
 * Single callback that delivers the chosen or captured picture as a file.
 */
package com.cylanex.sdk.ui.common.callback;

import java.io.File;

/**
 * 图库选择或拍照得到的图片
 */
public interface OnPictureSelectedCallbacks {

    void onResult(File file);
}
