/*
 * Joins several page sets into one numbered sequence. Each member gets a global range [startIndex,
 * endIndex], and a global page index is mapped to the member holding it and then to a local index
 * within that member. Ranges are computed at construction and recomputed once a member whose size
 * was unknown becomes predictable. Pages are stamped with numbers that either run across the whole
 * chain or restart per member, depending on cumulatePageNumber. An export copy built from each
 * member's traverse4Export is created once and shared, and release frees both the members and that
 * copy.
 */
package com.fr.page.pageset;

import com.fr.cache.list.IntList;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

/**
 * 链式的ReportPageSet.
 *
                 */
public class PageSetChain extends PageSet implements PageSetChainProvider {

    /**
     * One entry per member page set, in chain order; each entry also carries its global page
     * range.
     */
    private ChainInfo[] chainInfos;        // 条链条.
    /**
     * This is -1 only before init. Afterwards it is the total page count, or Integer.MAX_VALUE
     * when some member's size is not predictable.
     */
    private int pageCount = -1;

    private boolean cumulatePageNumber = true;    // 页码累积顺延默认为true.

    /**
     * Built lazily by traverse4Export and reused by later calls; guarded by traversing_lock.
     */
    private PageSetChain case4traversing = null;    // traversing 的结果.

    private Object traversing_lock = new Object();    // traversing锁.

    private boolean released = false;

    /**
     * 离散的多个PageSet的链.
     *
     * @param ps                    多个PageSet
     * @param cumulatePageNumber    页码是否累积
     */
    public PageSetChain(PageSetProvider[] ps, boolean cumulatePageNumber) {
        ChainInfo[] chains = new ChainInfo[ps.length];

        for (int i = 0; i < ps.length; i++) {
            chains[i] = new ChainInfo(ps[i]);
        }
        init(chains, cumulatePageNumber);
    }

    /**
     * 由已有的chain组直接构造.
     *
     * @param chains             chain组
     * @param cumulatePageNumber 当前页页码是否累积
     */
    private PageSetChain(ChainInfo[] chains, boolean cumulatePageNumber) {
        init(chains, cumulatePageNumber);
    }

    private void init(ChainInfo[] chains, boolean cumulatePageNumber) {
        this.chainInfos = chains;

        this.cumulatePageNumber = cumulatePageNumber;

        initPageCount();

        released = false;
    }

    /**
     * Lays the members end to end: for sizes 3 and 5 the ranges are [0,2] and [3,7] and pageCount
     * is 8. At the first member whose size is not predictable, its range is opened to
     * Integer.MAX_VALUE, pageCount becomes Integer.MAX_VALUE, and later members keep the indexes
     * they already had.
     */
    private void initPageCount() {

        pageCount = 0;

        for (int i = 0; i < chainInfos.length; i++) {
            chainInfos[i].startIndex = pageCount;

            if (!chainInfos[i].pageSet.isSizePredictable()) {
                chainInfos[i].endIndex = Integer.MAX_VALUE;
                pageCount = Integer.MAX_VALUE;
                break;
            }

            pageCount += chainInfos[i].pageSet.size();

            chainInfos[i].endIndex = pageCount - 1;
        }

    }

    /**
     * 总页数.
     *
     * @return 返回总页数, 不可预测时为Integer.MAX_VALUE
     */
    public int size() {
        return pageCount;
    }

    /**
     * 尺寸可预测性.
     *
     * @return 返回尺寸是否可预测
     */
    public boolean isSizePredictable() {
        for (int i = 0; i < chainInfos.length; i++) {
            if (!chainInfos[i].pageSet.isSizePredictable()) {
                return false;
            }
        }

        return true;
    }


    /**
     * 页面是否已经缓存完毕.
     *
     * @return 是否缓存完毕.
     */
    public boolean isPageCached() {
        for (int i = 0; i < chainInfos.length; i++) {
            if (!chainInfos[i].pageSet.isPageCached()) {
                return false;
            }
        }

        return true;
    }


    /**
     * 为了导出而遍历当前PageSet.
     * 这个方法需要对traversing的PageSet特殊处理，如果本身就不是同一个对象，那么为了不互相干扰就需要再创建一个PageSet对象.
     *
     * @return 返回当前PageSet对象或者经过特殊处理的PageSet对象.
     */
    public PageSetProvider traverse4Export() {
        synchronized (traversing_lock) {
            if (case4traversing == null) {
                ChainInfo[] infos = new ChainInfo[chainInfos.length];

                for (int i = 0; i < infos.length; i++) {
                    // Each member supplies its own export view. The private constructor's init
                    // then recomputes the ranges from those views, replacing the copied indexes.
                    infos[i] = new ChainInfo(chainInfos[i].pageSet.traverse4Export());
                    infos[i].startIndex = chainInfos[i].startIndex;
                    infos[i].endIndex = chainInfos[i].endIndex;
                }

                case4traversing = new PageSetChain(infos, this.cumulatePageNumber);
            }
        }
        return case4traversing;
    }


    /**
     * 返回页码对应的页面.
     *
     * @param pageIndex 从0开始的
     * @return 页面
     */
    public ReportPageProvider getPage(int pageIndex) {

        if (pageIndex < 0) {
            return null;
        }

        for (int i = 0; i < chainInfos.length; i++) {
            if ((chainInfos[i].startIndex <= pageIndex) && (pageIndex <= chainInfos[i].endIndex)) {

                if (chainInfos[i] != null) {

                    // The member is asked with the local index; for example, global index 4 with
                    // ranges [0,2] and [3,7] becomes index 1 of the second member.
                    ReportPageProvider p = chainInfos[i].getReportPage(pageIndex - chainInfos[i].startIndex);
                    // A null page from an open-ended member may mean the member has since learned
                    // its size. Under the chain's lock the ranges are recomputed once all members
                    // are predictable; the index then either lies past the new end and gives null,
                    // or is looked up again.
                    if (p == null && chainInfos[i].endIndex == Integer.MAX_VALUE) {

                        synchronized (this) {

                            if (chainInfos[i].endIndex == Integer.MAX_VALUE && isSizePredictable()) {
                                initPageCount();

                                if (pageIndex > pageCount - 1) {
                                    return null;
                                } else {
                                    return getPage(pageIndex);
                                }
                            }

                        }
                    }
                    // 当前页码PAGE的代理.
                    if (p != null) {

                        // With cumulative numbering the page shows its global position, and its
                        // total is -1 while the total is unknown; index 4 of 8 pages becomes page
                        // 5 of 8.
                        if (cumulatePageNumber) {
                            p.setCurrentPageNumber(pageIndex + 1);
                            p.setTotalPages(pageCount == Integer.MAX_VALUE ? -1 : pageCount);
                        } else {
                            // Otherwise numbering restarts per member. Index 4 in [3,7] is page 2
                            // of 5, the total being this member's end minus the previous member's
                            // end, while the Bs fields keep the global 5 of 8.
                            p.setCurrentPageNumber(pageIndex - chainInfos[i].startIndex + 1);
                            if (i > 0) {
                                p.setTotalPages(chainInfos[i].endIndex - chainInfos[i - 1].endIndex);
                            } else {
                                p.setTotalPages(chainInfos[i].endIndex + 1);
                            }

                            p.setBsCurrentPageNumber(pageIndex + 1);
                            p.setBsTotalPageNumber(pageCount == Integer.MAX_VALUE ? -1 : pageCount);

                        }

                    }

                    return p;
                }
            }
        }

        return null;
    }


    /**
     * 当前页码在哪一个链上.
     *
     * @param pageIndex 从0开始的
     * @return 当前页码所有链的索引.
     */
    public int getPageInWhichChain(int pageIndex) {
        // Falls back to 0 when no range holds the index, including for negative indexes.
        int count = chainInfos.length;

        for (int i = 0; i < count; i++) {
            if (pageIndex >= chainInfos[i].startIndex && pageIndex <= chainInfos[i].endIndex) {
                return i;
            }
        }
        return 0;
    }


    /**
     * 对于已经跑完的PageSetChain-CPTs,它包括的链及其页码信息如下:.
     *
     * @return 如果未缓存完或size不可预测,返回null, 否则返回IntList .
     */
    public IntList getChainPageInfo() {
        // Only finished, fully predictable chains report. If a range is still open-ended from
        // before, the ranges are recomputed once under the lock. The result lists each member's
        // start index, e.g. [0,3] for sizes 3 and 5.
        if (!isPageCached() || !isSizePredictable()) {
            return null;
        }


        for (int i = 0; i < chainInfos.length; i++) {
            if (chainInfos[i].endIndex == Integer.MAX_VALUE) {

                synchronized (this) {

                    if (chainInfos[i].endIndex == Integer.MAX_VALUE) {
                        initPageCount();
                        break;
                    }

                }
            }
        }

        IntList chainPageInfo = new IntList(chainInfos.length);

        for (int i = 0; i < chainInfos.length; i++) {
            chainPageInfo.add(chainInfos[i].startIndex);
        }

        return chainPageInfo;
    }


    /**
     * 返回哪一个链.
     *
     * @param index 索引
     * @return 返回哪一个链
     */
    public PageSetProvider getReportPageSet(int index) {

        if (chainInfos != null && chainInfos.length > index) {
            return chainInfos[index].pageSet;
        } else {
            return null;
        }

    }

    /**
     * 清缓存的机制.<br>
     */
    public void release() {
        for (int i = 0; i < chainInfos.length; i++) {
            chainInfos[i].pageSet.release();
        }
        if (case4traversing != null) {
            case4traversing.release();
        }
        released = true;

    }


    public boolean isReleased() {
        return released;
    }

    private class ChainInfo {


        private int startIndex;
        private int endIndex;
        private PageSetProvider pageSet;

        private ChainInfo(PageSetProvider pg) {
            pageSet = pg;
        }


        private ReportPageProvider getReportPage(int pageIndex) {
            return pageSet.getPage(pageIndex);
        }
    }


}
