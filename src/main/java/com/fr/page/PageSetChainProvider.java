package com.fr.page;

import com.fr.cache.list.IntList;

/**
 * 多个页面集首尾相连.
 */
public interface PageSetChainProvider extends PageSetProvider {

    IntList getChainPageInfo();

    int getPageInWhichChain(int pageIndex);

    /**
     * The page set at position index within the chain.
     */
    PageSetProvider getReportPageSet(int index);

    boolean isReleased();
}
