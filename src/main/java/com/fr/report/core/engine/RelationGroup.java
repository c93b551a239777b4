package com.fr.report.core.engine;

import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个格子的公式关系: 它引用的格子(precedent), 引用它的格子(dependent),
 * 以及填报时别的表中引用它的格子(relation elems).
 */
public class RelationGroup {

    private Object target;
    /**
     * Insertion-ordered set. Adding an equal RelationElem twice keeps one.
     */
    private Set precedents = new LinkedHashSet();
    private List dependents = new ArrayList();
    private List relationElems = new ArrayList();

    public RelationGroup() {
    }

    public RelationGroup(Object target) {
        this.target = target;
    }

    /**
     * 关系所属的格子
     */
    public Object getTarget() {
        return target;
    }

    public void addPrecedent(CellElement cell, int sheetIndex) {
        precedents.add(new RelationElem(sheetIndex, cell));
    }

    /**
     * 引用的格子
     */
    public Set getDependentSet() {
        // Returns the precedents, the cells this one references, as the live set.
        return precedents;
    }

    public void addDependent(CellElement cell, int sheetIndex) {
        addDependent(new RelationElem(sheetIndex, cell));
    }

    public void addDependent(RelationElem elem) {
        // The list is kept free of duplicates by a linear contains check.
        if (!dependents.contains(elem)) {
            dependents.add(elem);
        }
    }

    /**
     * 引用它的格子
     */
    public List getDependentList() {
        return dependents;
    }

    /**
     * 引用它的格子, 没有时为null
     */
    public List getDependency() {
        // Null rather than an empty list when nothing depends on this cell. getDependentList
        // returns the live list even when it is empty.
        return dependents.isEmpty() ? null : dependents;
    }

    public void addRelationElem(CellElement cell, int sheetIndex) {
        RelationElem elem = new RelationElem(sheetIndex, cell);
        if (!relationElems.contains(elem)) {
            relationElems.add(elem);
        }
    }

    public List getRelationElems() {
        return relationElems;
    }

    /**
     * 清掉引用关系
     */
    public void clear() {
        // Only precedents are cleared. Dependents and relation elems stay.
        precedents.clear();
    }
}
