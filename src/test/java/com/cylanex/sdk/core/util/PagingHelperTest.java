/*
 * Checks that PagingHelper advances the page only for LoadMore and restarts at 1 for Default,
 * Refresh and Append.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PagingHelperTest {

    @Test
    public void loadMoreAdvancesAndEveryOtherStateRestartsAtPageOne() {
        PagingHelper paging = PagingHelper.create();
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Default));
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(3, paging.getCurrentPage(ViewRefreshState.LoadMore));
        // Refresh after pages 2 and 3 resets to 1, so the next LoadMore gives 2 again.
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Refresh));
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Append));
    }
}
