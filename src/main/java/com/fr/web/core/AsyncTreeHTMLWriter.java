/*
 * After a clip of a tree report is rendered, indexes the row tags by their "tridx" attribute and
 * stores that map in the session under "TRMAP". When the cell writer is a TreeCellWriter, it
 * removes from every tbody the rows whose tridx is in the writer's tree_dn_rowIndex set, then
 * clears the writer's tree state.
 */
package com.fr.web.core;

import com.fr.general.ComparatorUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.TreeCellWriter;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AsyncTreeHTMLWriter extends TreeHTMLWriter {
      public void afterClipFinished(WebReportCase reportCase, Rectangle clipBounds, Repository fer, Tag[] tags, Tag body, CellHtmlWriter cellHtmlWriter){
          Map<String,Tag> tridTagMap = new HashMap<String,Tag>(tags.length);
          for (Tag tag : tags){
              if (tag != null){
                  // Tags sharing a tridx overwrite earlier ones, and a tag without the attribute
                  // is stored under a null key.
                  tridTagMap.put(tag.getAttr("tridx"),tag);
              }
          }
          // The cast requires the session to be a ReportSessionIDInfor; any other session type
          // throws ClassCastException.
          ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(fer.getSessionID());
          sessionIDInfor.setAttribute("TRMAP", tridTagMap);

          //处理节点
          if (cellHtmlWriter instanceof TreeCellWriter){
              HashSet tree_dn_rowIndex = ((TreeCellWriter) cellHtmlWriter).tree_dn_rowIndex;
              if (tree_dn_rowIndex != null && !tree_dn_rowIndex.isEmpty()) {//有展开或者收缩节点, 移除对应的行.
                  List subHtmlList = body.getSubHtmlList();
                  for (int ii = 0, jj = subHtmlList.size(); ii < jj; ii++) {
                      Tag subTag = (Tag) subHtmlList.get(ii);
                      if (ComparatorUtils.equals("tbody", subTag.getTagName())) {
                          List subHtmlList1 = subTag.getSubHtmlList();
                          // Rows are removed through the iterator because removing from the list
                          // inside a for-each loop would throw ConcurrentModificationException.
                          for (Iterator it = subHtmlList1.iterator(); it.hasNext(); ) {
                              Tag subSubTag = (Tag) it.next();
                              // Every row must carry a numeric tridx, since Integer.parseInt
                              // throws NumberFormatException on a missing or non-numeric value.
                              if (tree_dn_rowIndex.contains(Integer.parseInt(subSubTag.getAttr("tridx")))) {//必须移除.
                                  it.remove();
                              }
                          }
                      }
                  }
              }

              //多id的某些东西清理.
              ((TreeCellWriter) cellHtmlWriter).clearTreeInfo();
          }
      }
}
