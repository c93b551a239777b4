package com.fr.page;

/**
 * 导出时才生成页面集.
 */
public interface PageSetCreater {

    /**
     * Builds the page set only when it is asked for.
     */
    PageSetProvider createPageSet();
}
