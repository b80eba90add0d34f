package com.cylanex.sdk.core.widget.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

/**
 * Fragment 页面适配器：一个工厂一页，按参数顺序排列
 */
public class FragmentPageAdapter {

    private final FragmentManager fragmentManager;
    private OnFragmentResult[] pages = new OnFragmentResult[0];
    private Fragment[] fragments = new Fragment[0];

    public FragmentPageAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public FragmentPageAdapter setDataChanged(OnFragmentResult... pages) {
        this.pages = pages;
        // A fresh array means every page is created again when next needed.
        this.fragments = new Fragment[pages.length];
        return this;
    }

    public int getCount() {
        return pages.length;
    }

    /**
     * Creates the page's fragment the first time and adds it to the page's container; a page is
     * never created twice.
     */
    void instantiateItem(ViewGroup container, int position) {
        if (fragments[position] == null) {
            fragments[position] = pages[position].createFragment();
            // The container needs a view id, which ViewPager generates per page.
            // commitAllowingStateLoss lets the add run after state was saved, at the risk of
            // losing it on restore.
            fragmentManager.beginTransaction().add(container.getId(), fragments[position]).commitAllowingStateLoss();
        }
    }

    /**
     * Only the current page is visible to the user; the pages gate their toasts and loading
     * dialogs on it.
     */
    void setPrimaryItem(int position) {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                fragments[i].setUserVisibleHint(i == position);
            }
        }
    }
}
