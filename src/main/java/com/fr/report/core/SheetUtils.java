/*
 * Fills in default up and left parent cells for every cell of a template element case. Two sweeps
 * run, one over rows and one over columns. Each keeps the latest cell of expand direction 1 per
 * column (or direction 0 per row) and gives it to later cells that ask for a default parent. When
 * that would form a parent loop, it falls back to an earlier candidate. A third pass takes each
 * cell's resulting parent and also assigns it to default cells that still have no parent in the
 * rows or columns between the two. Cycle walks and willLeadToDeathCircle check candidate
 * assignments for parent loops.
 */
package com.fr.report.core;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SheetUtils {
    private SheetUtils() {

    }

    // 某个单元格指定的上父单元格
    private static TemplateCellElement getUpParent(TemplateElementCase elementCase, TemplateCellElement tce) {
        // A missing expand attribute or a missing up parent both mean no parent, which ends the
        // chain walk in isUpCycle.
        CellExpandAttr cea = tce.getCellExpandAttr();
        if (cea == null || cea.getUpParentColumnRow() == null) {
            return null;
        }
        int column = tce.getCellExpandAttr().getUpParentColumnRow().column;
        int row = tce.getCellExpandAttr().getUpParentColumnRow().row;
        return elementCase.getTemplateCellElement(column, row);
    }

    /**
     * Follows up parents from start and reports a cycle as soon as a cell repeats, because the set
     * then stops growing in step with count. Example: if A's parent is B and B's parent is A, the
     * set sizes are 2 and 2 against counts 2 and 3, so the result is true. A loop higher up that
     * does not include start is reported too. The walk returns false at the first missing parent.
     */
    private static boolean isUpCycle(TemplateElementCase elementCase, TemplateCellElement start) {
        boolean cycle = false;
        Set set = new HashSet();
        int count = 1;
        set.add(start);
        TemplateCellElement p = getUpParent(elementCase, start);
        while (p != null) {
            set.add(p);
            if (set.size() == ++count) {
                p = getUpParent(elementCase, p);
            } else {
                cycle = true;
                break;
            }
        }
        return cycle;
    }

    private static TemplateCellElement getLeftParent(TemplateElementCase elementCase, TemplateCellElement tce) {
        // Unlike getUpParent, this reads the expand attribute without a null check. It relies on
        // each cell on the chain already having one, which the row sweep creates for every cell it
        // iterates.
        if (tce.getCellExpandAttr().getLeftParentColumnRow() == null) {
            return null;
        } else {
            int column = tce.getCellExpandAttr().getLeftParentColumnRow().column;
            int row = tce.getCellExpandAttr().getLeftParentColumnRow().row;
            return elementCase.getTemplateCellElement(column, row);
        }
    }

    /**
     * Same walk as isUpCycle, along left parents.
     */
    private static boolean isLeftCycle(TemplateElementCase elementCase, TemplateCellElement start) {
        boolean cycle = false;
        Set set = new HashSet();
        int count = 1;
        set.add(start);
        TemplateCellElement p = getLeftParent(elementCase, start);
        while (p != null) {
            set.add(p);
            if (set.size() == ++count) {
                p = getLeftParent(elementCase, p);
            } else {
                cycle = true;
                break;
            }
        }
        return cycle;
    }

    /**
     * 计算sheet中各个单元格的默认父格
     *
     */
    public static void calculateDefaultParent(TemplateElementCase elementCase) {
        if (elementCase == null)
            return;

        int cc = elementCase.getColumnCount();
        int rc = elementCase.getRowCount();

        //记录(row, column)格方向上最近的父格
        CellElement[] upDefaultParents = new CellElement[cc];
        CellElement[] upPixParents = new CellElement[cc];       //记录指定父格下的默认父格,同时要保证不成环
        //记录(row, column)格方向上最近的父格
        CellElement[] leftDefaultParents = new CellElement[rc];
        CellElement[] leftPixParents = new CellElement[rc];     //记录指定父格下的默认父格,同时要保证不成环

        // Rows run top to bottom, so upDefaultParents holds, per column, the latest direction-1
        // cell above the current cell, or null after a cell that cleared it.
        for (int i = 0; i < rc; i++) {
            Iterator rowIt = elementCase.getRow(i);
            while (rowIt.hasNext()) {
                TemplateCellElement tce = (TemplateCellElement) rowIt.next();
                if (tce == null) {
                    continue;
                }

                CellExpandAttr cea = tce.getCellExpandAttr();
                // 如果没有设置过，则设置为默认的属性
                if (cea == null) {
                    // Cells without an expand attribute get one with direction 2. The later passes
                    // then read it without null checks.
                    cea = new CellExpandAttr();
                    cea.setDirection((byte) 2);
                    tce.setCellExpandAttr(cea);
                }

                if (cea.isUpParentDefault()) {
                    CellElement ce = null;
                    int column = tce.getColumn(), spanc = tce.getColumnSpan();
                    // Takes the first spanned column, from left to right, whose entry is a cell
                    // other than tce. If every spanned entry is empty or is tce, ce ends as null
                    // or tce and the parent is cleared. Example: tce at column 3 with span 2 and
                    // entries null and X picks X.
                    for (int j = 0; j < spanc; j++) {
                        ce = upDefaultParents[j + column];
                        if (ce == null || ce == tce) {
                            continue;
                        }
                        break;
                    }
                    cea.setUpParentColumnRow((ce == null || ce == tce) ? null : ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                    if (isUpCycle(elementCase, tce)) {
                        cea.setUpParentColumnRow(null);
                        // The retry reads upPixParents, which holds per column the value
                        // upDefaultParents had before the last non-cyclic cell there updated it.
                        // From this assignment on, both names refer to one array, so later writes
                        // through either one change the other for the rest of the sweep.
                        upDefaultParents = upPixParents;
                        ce = null;
                        column = tce.getColumn();
                        spanc = tce.getColumnSpan();
                        for (int j = 0; j < spanc; j++) {
                            ce = upPixParents[j + column];
                            if (ce == null || ce == tce) {
                                continue;
                            }
                            break;
                        }
                        cea.setUpParentColumnRow((ce == null || ce == tce) ? null : ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                    }
                }

                // Before tce can replace its columns' entries, their current values are saved as
                // the fallback for later cells. Cells caught in a parent loop save nothing.
                if (!isUpCycle(elementCase, tce)) {
                    int spanColumn = tce.getColumnSpan();
                    for (int j = 0; j < spanColumn; j++) {
                        upPixParents[j + tce.getColumn()] = upDefaultParents[j + tce.getColumn()];
                    }
                }

                // A direction-1 cell becomes the default up parent for each column it spans,
                // unless it sits in a loop.
                if (cea.getDirection() == 1) {
                    int column = tce.getColumn();
                    int spanc = tce.getColumnSpan();
                    for (int j = 0; j < spanc; j++) {
                        if (!isUpCycle(elementCase, tce)) {
                            upDefaultParents[j + column] = tce;
                        }
                    }
                } else if (!cea.isUpParentDefault() && cea.getUpParentColumnRow() == null) {
                    // 设置为null.
                    int column = tce.getColumn();
                    // A cell that asks for no default and names no up parent clears its columns.
                    // Cells below it then get no default up parent until another direction-1 cell
                    // appears.
                    int spanc = tce.getColumnSpan();
                    for (int j = 0; j < spanc; j++) {
                        upDefaultParents[j + column] = null;
                    }
                }
            }
        }

        // 首先查找左方向(同一列)最近的非isParentDefault格并赋值
        for (int i = 0; i < cc; i++) {
            // Mirrors the row sweep with left parents, rows in place of columns and direction 0.
            // Cells missing an expand attribute get one here as well.
            Iterator columnIt = elementCase.getColumn(i);
            while (columnIt.hasNext()) {
                TemplateCellElement tce = (TemplateCellElement) columnIt.next();
                if (tce == null) {
                    continue;
                }
                CellExpandAttr cea = tce.getCellExpandAttr();
                // 如果没有设置过，则设置为默认的属性
                if (cea == null) {
                    cea = new CellExpandAttr();
                    cea.setDirection((byte) 2);
                    tce.setCellExpandAttr(cea);
                }

                if (cea.isLeftParentDefault()) {
                    CellElement ce = null;
                    int row = tce.getRow(), spanr = tce.getRowSpan();
                    for (int j = 0; j < spanr; j++) {
                        ce = leftDefaultParents[j + row];
                        if (ce == null || ce == tce) {
                            continue;
                        }
                        break;
                    }
                    cea.setLeftParentColumnRow((ce == null || ce == tce) ? null : ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                    if (isLeftCycle(elementCase, tce)) {
                        cea.setLeftParentColumnRow(null);
                        // Same aliasing as in the row sweep: leftDefaultParents and leftPixParents
                        // become one array.
                        leftDefaultParents = leftPixParents;
                        ce = null;
                        row = tce.getRow();
                        spanr = tce.getRowSpan();
                        for (int j = 0; j < spanr; j++) {
                            ce = leftPixParents[j + row];
                            if (ce == null || ce == tce) {
                                continue;
                            }
                            break;
                        }
                        cea.setLeftParentColumnRow((ce == null || ce == tce) ? null : ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                    }
                }

                if (!isLeftCycle(elementCase, tce)) {
                    int spanRow = tce.getRowSpan();
                    for (int j = 0; j < spanRow; j++) {
                        leftPixParents[j + tce.getRow()] = leftDefaultParents[j + tce.getRow()];
                    }
                }

                if (cea.getDirection() == 0) {
                    int row = tce.getRow();
                    int spanr = tce.getRowSpan();
                    for (int j = 0; j < spanr; j++) {
                        if (!isLeftCycle(elementCase, tce)) {
                            leftDefaultParents[j + row] = tce;
                        }
                    }
                } else if (!cea.isLeftParentDefault() && cea.getLeftParentColumnRow() == null) {
                    // 设置为null.
                    int row = tce.getRow();
                    int spanr = tce.getRowSpan();
                    for (int j = 0; j < spanr; j++) {
                        leftDefaultParents[j + row] = null;
                    }
                }
            }
        }

        //算完默认父格之后,再进行一次对指定父格的默认父格查找.
        Iterator it = elementCase.cellIterator();
        // Runs after both sweeps, so the parents it reads include the defaults just assigned as
        // well as specified ones. cea is read without a null check because the sweeps gave every
        // cell one.
        while (it.hasNext()) {
            TemplateCellElement tce = (TemplateCellElement) it.next();
            if (tce == null) {
                continue;
            }
            CellExpandAttr cea = tce.getCellExpandAttr();
            //首先处理纵向
            ColumnRow temp = cea.getLeftParentColumnRow();
            if (temp != null) {
                // Positions with no cell are skipped.
                CellElement cellOnTemp = elementCase.getCellElement(temp.column, temp.row);
                if (cellOnTemp != null) {
                    setAreaDefaultLeftParent(elementCase, cellOnTemp, tce);
                }
            }
            //然后处理横向
            temp = cea.getUpParentColumnRow();
            if (temp != null) {
                CellElement cellOnTemp = elementCase.getCellElement(temp.column, temp.row);
                if (cellOnTemp != null) {
                    setAreaDefaultUpParent(elementCase, cellOnTemp, tce);
                }
            }
        }
    }

    /**
     * cellA is the parent and tempB the child. "whole" is the parent's row range and "part" is the
     * child's. The parent's top cell becomes the parent for eligible cells in the rows between
     * them. Example: parent rows 2..3 and child row 6 give rows 4..6. Child rows 0..1 and parent
     * row 4 give rows 1..3. Bottom-aligned spans use rows from the child's top to just above the
     * parent. Overlapping ranges that are not bottom-aligned assign nothing.
     */
    private static void setAreaDefaultLeftParent(TemplateElementCase elementCase, CellElement cellA, CellElement tempB) {
        int wholeStartLine = cellA.getRow();
        int wholeEndLine = cellA.getRow() + cellA.getRowSpan() - 1;
        int sameLine = cellA.getColumn();
        int partStartLine = tempB.getRow();
        int partEndLine = tempB.getRow() + tempB.getRowSpan() - 1;
        if (wholeEndLine == partEndLine) {
            if (wholeStartLine > partStartLine) {
                setDefaultLeftParent(ColumnRow.valueOf(sameLine, wholeStartLine),
                        elementCase, partStartLine, wholeStartLine - 1);
            }
        } else if (wholeEndLine < partStartLine) {
            setDefaultLeftParent(ColumnRow.valueOf(sameLine, wholeStartLine),
                    elementCase, wholeEndLine + 1, partStartLine);
        } else if (partEndLine < wholeStartLine) {
            setDefaultLeftParent(ColumnRow.valueOf(sameLine, wholeStartLine),
                    elementCase, partEndLine, wholeStartLine - 1);
        }
    }

    /**
     * Column counterpart of setAreaDefaultLeftParent. It uses column ranges and the position of
     * the parent's leftmost column in its row.
     */
    private static void setAreaDefaultUpParent(TemplateElementCase elementCase, CellElement cellA, CellElement tempB) {
        int wholeStartLine = cellA.getColumn();
        int wholeEndLine = cellA.getColumn() + cellA.getColumnSpan() - 1;
        int sameLine = cellA.getRow();
        int partStartLine = tempB.getColumn();
        int partEndLine = tempB.getColumn() + tempB.getColumnSpan() - 1;
        if (wholeEndLine == partEndLine) {
            if (wholeStartLine > partStartLine) {
                setDefaultUpParent(ColumnRow.valueOf(wholeStartLine, sameLine),
                        elementCase, partStartLine, wholeStartLine - 1);
            }
        } else if (wholeEndLine < partStartLine) {
            setDefaultUpParent(ColumnRow.valueOf(wholeStartLine, sameLine),
                    elementCase, wholeEndLine + 1, partStartLine);
        } else if (partEndLine < wholeStartLine) {
            setDefaultUpParent(ColumnRow.valueOf(wholeStartLine, sameLine),
                    elementCase, partEndLine, wholeStartLine - 1);
        }
    }

    /**
     * Gives parent to each cell in rows startRow..endRow, in any column, that asks for a default
     * left parent, has none yet, holds no DSColumn value and would not close a loop. Each loop
     * check starts with a fresh visited set.
     */
    private static void setDefaultLeftParent(ColumnRow parent, TemplateElementCase elementCase,
                                             int startRow, int endRow) {

        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement templateCellElement = (TemplateCellElement) it.next();
            int tempRow = templateCellElement.getRow();
            if (tempRow >= startRow && tempRow <= endRow) {
                //报表块的分组节点不赋默认父格
                if (templateCellElement.getValue() instanceof DSColumn) {
                    continue;
                }
                CellExpandAttr cea = templateCellElement.getCellExpandAttr();
                //设置父格并要保证不成环
                if (cea.isLeftParentDefault() && cea.getLeftParentColumnRow() == null
                        && !willLeadToDeathCircle(elementCase, parent,
                        ColumnRow.valueOf(templateCellElement.getColumn(), templateCellElement.getRow()), new HashSet())) {
                    cea.setLeftParentColumnRow(parent);
                }
            }
        }
    }

    /**
     * Same as setDefaultLeftParent, for up parents over a column range.
     */
    private static void setDefaultUpParent(ColumnRow parent, TemplateElementCase elementCase,
                                           int startColumn, int endColumn) {

        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement templateCellElement = (TemplateCellElement) it.next();
            int tempColumn = templateCellElement.getColumn();
            if (tempColumn >= startColumn && tempColumn <= endColumn) {
                //报表块的分组节点不赋默认父格
                if (templateCellElement.getValue() instanceof DSColumn) {
                    continue;
                }
                CellExpandAttr cea = templateCellElement.getCellExpandAttr();
                if (cea.isUpParentDefault() && cea.getUpParentColumnRow() == null
                        && !willLeadToDeathCircle(elementCase, parent,
                        ColumnRow.valueOf(templateCellElement.getColumn(), templateCellElement.getRow()), new HashSet())) {
                    cea.setUpParentColumnRow(parent);
                }
            }
        }
    }

    /**
     * Follows the parent's own left and up parents recursively. It reports a cycle when child is
     * reached through either branch; a parent already visited is not followed again.
     */
    private static boolean willLeadToDeathCircle(TemplateElementCase elementCase, ColumnRow currentParent,
                                                 ColumnRow child, Set visitedParents) {
        // Returns true when child is already an ancestor of currentParent through left or up
        // links, so making currentParent the child's parent would close a loop. Example: if P's up
        // parent is C, then giving C the parent P returns true at once. A missing position, cell
        // or attribute ends that branch with false.
        if (currentParent == null || child == null) {
            return false;
        }
        TemplateCellElement currentParentCell = elementCase.getTemplateCellElement(currentParent.column, currentParent.row);
        if (currentParentCell == null) {
            return false;
        }
        CellExpandAttr cea = currentParentCell.getCellExpandAttr();
        if (cea == null) {
            return false;
        }
        ColumnRow leftParent = cea.getLeftParentColumnRow();
        ColumnRow upParent = cea.getUpParentColumnRow();
        if (visitedParents.contains(currentParent)) {
            return false;
        }
        if (child.equals(cea.getLeftParentColumnRow()) || child.equals(cea.getUpParentColumnRow())) {
            return true;
        }
        visitedParents.add(currentParent);
        return willLeadToDeathCircle(elementCase, cea.getLeftParentColumnRow(), child, visitedParents) ||
                willLeadToDeathCircle(elementCase, cea.getUpParentColumnRow(), child, visitedParents);
    }
}
