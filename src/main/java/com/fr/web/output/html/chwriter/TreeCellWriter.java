package com.fr.web.output.html.chwriter;

import com.fr.cache.list.IntList;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.stable.web.Repository;

import java.util.HashSet;

/**
 * 带树节点按钮的单元格写出: 记下默认收起的节点下面要去掉的行.
 */
public abstract class TreeCellWriter extends CellHtmlWriter {

    /**
     * 收起的节点下的行, 写完后从表格中去掉
     */
    public HashSet tree_dn_rowIndex = new HashSet();

    public TreeCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        super(repo, reportIndex, reportSettings);
    }

    /**
     * 节点下面有没有行
     */
    protected boolean hasChild(TreeNodeToggleButton button) {
        // A null or empty relative index list means the node has no rows under it.
        IntList sons = button.getRelativeIndexList();
        return sons != null && sons.size() > 0;
    }

    /**
     * 默认收起的节点, 它下面的行都要去掉
     */
    protected void dealWithTreeNodeSonList(TreeNodeToggleButton button) {
        // An expanded node adds nothing. A node that starts collapsed adds all its rows. Since it
        // is a set, a row under two collapsed nodes is kept once.
        if (button.isInitExpanded()) {
            return;
        }
        IntList sons = button.getRelativeIndexList();
        for (int i = 0; sons != null && i < sons.size(); i++) {
            // Stored as Integer, so lookups in the set must use Integer too.
            tree_dn_rowIndex.add(new Integer(sons.get(i)));
        }
    }

    /**
     * 写完一次后清掉
     */
    public void clearTreeInfo() {
        // The set keeps growing across writes until this is called. Without it, rows of an earlier
        // write would also be removed.
        tree_dn_rowIndex.clear();
    }
}
