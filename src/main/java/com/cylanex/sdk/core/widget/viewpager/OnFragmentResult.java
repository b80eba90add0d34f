/*
 * Makes one page's fragment; the adapter calls it again only after setDataChanged replaces its
 * pages.
 */
package com.cylanex.sdk.core.widget.viewpager;

import android.app.Fragment;

/**
 * 页面工厂：ViewPager 第一次需要该页时创建它的 Fragment
 */
public interface OnFragmentResult {

    Fragment createFragment();
}
