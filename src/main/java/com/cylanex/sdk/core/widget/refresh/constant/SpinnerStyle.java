/*
 * The only movement style that components can return from getSpinnerStyle.
 */
package com.cylanex.sdk.core.widget.refresh.constant;

/**
 * 头部与底部的移动方式；Translate 随内容一起平移
 */
public enum SpinnerStyle {
    Translate
}
