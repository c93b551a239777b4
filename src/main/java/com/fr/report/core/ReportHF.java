package com.fr.report.core;

import com.fr.page.ReportHFProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 页眉或页脚: 左中右三部分, 每部分是若干HFElement.
 */
public class ReportHF implements ReportHFProvider, Cloneable {

    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    public ReportHF() {
    }

    public List getLeftList() {
        return leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public List getRightList() {
        return rightList;
    }

    /**
     * Each side list is copied, so adding or removing elements on the clone leaves the original
     * lists alone; the elements themselves are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportHF cloned = (ReportHF) super.clone();
        cloned.leftList = new ArrayList(leftList);
        cloned.centerList = new ArrayList(centerList);
        cloned.rightList = new ArrayList(rightList);
        return cloned;
    }
}
