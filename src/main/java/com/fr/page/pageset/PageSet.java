package com.fr.page.pageset;

import com.fr.page.PageSetProvider;

/**
 * 页面集的基类.
 */
public abstract class PageSet implements PageSetProvider {
}
