/*
 * Supplies the text a wheel shows for one option item.
 */
package com.cylanex.sdk.core.widget.wheelview;

/**
 * 滚轮选项：提供该项在滚轮上显示的文字
 */
public interface IWheelViewItemCallback {

    String createWheelPreviewText();
}
