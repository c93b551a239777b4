/*
 * Groups rows of a data model by a list of condition groups, under the license check for the
 * advanced formula feature. group first sends each row into every matching condition group, or
 * into only the first match when more is false; rows that match none are collected separately. It
 * then builds one Group per condition group, skipping empty ones unless force is set. The
 * unmatched rows are joined into one group with the display text, dropped, or regrouped by a
 * FunctionGrouper, depending on other. readXML and writeXML store these settings and each
 * condition group.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义分组，除函数分组外的用户自定义的分组方式统归此类中.
 */
public class CustomGrouper extends RecordGrouper {

    /**
     * Values for other, which decides what happens to rows that match no condition group.
     */
    public static final int TOGETHER = 0;   // 剩余均组成一组.
    public static final int DISCARD = 1;    // 剩余均不做分组.
    public static final int LEAVE = 2;      // 剩余为每一个原纪录组成一组.

    private boolean force = false;              //条件分组中存在未匹配到分组的情况 是否保留该空分组
    private ConditionGroup[] conditionGroups;   //条件分组集合
    private boolean more = true;//表示一条记录可以属于多个分组
    private int other = TOGETHER;//其他记录如何显示
    private String otherDisplay = Inter.getLocText("Other");//剩余组的显示名称

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * 是否一条记录可以属于多个组，true表示可以属于多种
     *
     * @return 是否
     */
    public boolean isMore() {
        return more;
    }

    /**
     * 设置one-many关系，true表示一条记录属于多个组，false表示一条记录只能属于一个组
     */
    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * 获取条件分组数组
     *
     * @return 获取条件分组数组
     */
    public ConditionGroup[] getConditionGroups() {
        return conditionGroups;
    }

    /**
     * 设置条件分组数组
     */
    public void setConditionGroups(ConditionGroup[] conditionGroups) {
        this.conditionGroups = conditionGroups;
    }


    /**
     * 获取剩余值处理方式
     *
     * @return 获取剩余值处理方式
     */
    public int getOther() {
        return other;
    }

    /**
     * 设置剩余值处理方式
     */
    public void setOther(int other) {
        this.other = other;
    }

    /**
     * 获取剩余显示的值
     *
     * @return 获取剩余显示的值
     */
    public String getOtherdisplay() {
        return otherDisplay;
    }

    /**
     * 设置剩余显示的值
     */
    public void setOdisplay(String other) {
        this.otherDisplay = other;
    }

    public Group[] group(DataModel data, int cd, int[] ris, Calculator cal) {
        // Throws RegistEditionException when the advanced formula feature is not licensed, before
        // any grouping work.
        if (!VT4FR.AdvancedFormula.support()) {
            throw new RegistEditionException(VT4FR.AdvancedFormula);
        }
        // A column index of -1 is handed unchanged to the parent grouper.
        if (cd == -1) {
            return super.group(data, cd, ris, cal);
        }

        // With no row indices given, every row of the model is grouped, from 0 to rowCount-1.
        if (ris == null) {
            try {
                ris = IntList.range(data.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        // No condition groups, a negative column or no rows gives an empty array, not null.
        if (conditionGroups == null || cd < 0 || ris.length == 0) {
            return new Group[]{};
        }

        // Both arrays are indexed like conditionGroups, so slot i holds the display and the
        // matched rows of condition group i.
        final Object[] conditionDisplays = new Object[conditionGroups.length];
        final IntList[] allObjectRowIndexs = new IntList[conditionGroups.length];
        for (int i = 0; i < conditionGroups.length; i++) {
            conditionDisplays[i] = conditionGroups[i].getDisplay();
            allObjectRowIndexs[i] = new IntList();
        }

        final IntList otherObjectRowIndex = this.initOtherObjectRowIndex(
                ris, data, cd, cal, allObjectRowIndexs);

        // 计算得到結果并放在分组数组中
        List result = this.calculateResultList(allObjectRowIndexs, conditionDisplays,
                otherObjectRowIndex, data, cd, cal);

        return (Group[]) result.toArray(new Group[result.size()]);
    }

    /**
     * 初始化其他组中的原记录
     *
     * @param ris                 指定行数
     * @param data                表格数据
     * @param cd                  整形变量
     * @param cal                 计算方式
     * @param allObjectRowIndexs  全部原纪录数组
     * @return 初始化其他组中的原记录
     */
    private IntList initOtherObjectRowIndex(int[] ris, DataModel data, int cd,
                                            Calculator cal, final IntList allObjectRowIndexs[]) {
        IntList otherObjectRowIndex = new IntList();
        for (int i = 0; i < ris.length; i++) {
            int ri = ris[i];
            // Each row is tested against each condition alone. With groups A and B both matching a
            // row, more=true adds it to A and B; more=false adds it only to A, because the loop
            // breaks after the first match.
            boolean isInOtherObj = true;
            for (int k = 0; k < conditionGroups.length; k++) {
                int[] group = conditionGroups[k].getCondition().evalTableData(
                        data, new int[]{ri}, cd, cal);
                if (group.length > 0) {
                    isInOtherObj = false;
                    allObjectRowIndexs[k].add(ri);
                    if (!more) {//OneMore 一条值不能属于多个组
                        break;
                    }
                }
            }
            if (isInOtherObj) {
                otherObjectRowIndex.add(ri);
            }
        }
        return otherObjectRowIndex;
    }

    /**
     * 计算结果数组
     *
     * @param allObjectRowIndexs   全部原纪录数组
     * @param conditionDisplays   结果显示
     * @param otherObjectRowIndex 其他组原纪录
     * @param data                表格数据
     * @param cd                  整形变量
     * @param cal                 计算方式
     * @return 结果数组
     */
    private List calculateResultList(final IntList allObjectRowIndexs[],
                                     final Object[] conditionDisplays,
                                     IntList otherObjectRowIndex,
                                     DataModel data,
                                     int cd,
                                     Calculator cal) {
        List result = new ArrayList();

        for (int i = 0, size = allObjectRowIndexs.length; i < size; i++) {
            IntList objList = allObjectRowIndexs[i];
            // Groups keep the order of conditionGroups; with force false, a condition that matched
            // no row produces no Group at all, while force true keeps it with an empty row array.
            if (force || objList.size() != 0) {
                result.add(new Group(conditionDisplays[i], objList.toArray()));
            }
        }

        // Unmatched rows add output only when other is not DISCARD and at least one row matched
        // nothing; any other value outside the three constants adds nothing.
        if (this.other != DISCARD && otherObjectRowIndex.size() > 0) {
            switch (other) {
                case TOGETHER:
                    result.add(new Group(otherDisplay, otherObjectRowIndex.toArray()));
                    break;
                case DISCARD:
                    break;
                case LEAVE:
                    // The remaining rows go to a new FunctionGrouper with the same column and
                    // calculator, and each group it returns is appended after the condition
                    // groups.
                    for (Group group: new FunctionGrouper().group(
                            data, cd, otherObjectRowIndex.toArray(), cal)) {
                        result.add(group);
                    }
                    break;
                default:
            }
        }
        return result;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                // A missing "other" attribute reads as TOGETHER, and a missing "odisplay" keeps
                // the current display text.
                setOther(reader.getAttrAsInt("other", TOGETHER));

                String displayAttribute = reader.getAttrAsString("odisplay", null);
                if (displayAttribute != null) {
                    setOdisplay(displayAttribute);
                }
                
                setForce(reader.getAttrAsBoolean("force", false));
                // An absent "more" attribute reads as false, which matches writeXML writing it
                // only when true.
                setMore(reader.getAttrAsBoolean("more", false));
            } else if ("ConditionListGroup".equals(tagName)) {
                ConditionGroup group = new ConditionGroup();
                reader.readXMLObject(group);
                // Each ConditionListGroup tag appends one group to the array, so the order of the
                // tags in the file becomes the order of the groups.
                if (conditionGroups == null) {
                    conditionGroups = new ConditionGroup[]{group};
                } else {
                    ConditionGroup[] temp = conditionGroups;
                    conditionGroups = new ConditionGroup[temp.length + 1];
                    System.arraycopy(temp, 0, conditionGroups, 0, temp.length);
                    conditionGroups[temp.length] = group;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr");
        writer.attr("other", other);
        // The display text is written only for TOGETHER and only when it differs from the literal
        // "Others".
        if (other == TOGETHER && !otherDisplay.equals("Others")) {
            writer.attr("odisplay", otherDisplay);
        }
        if(force) {
        	writer.attr("force", force);
        }
        if(more) {
        	writer.attr("more", more);
        }
        writer.end();
        // Each condition group is wrapped in its own ConditionListGroup tag, the tag that readXML
        // appends from.
        if (conditionGroups != null) {
            for (int i = 0; i < conditionGroups.length; i++) {
                writer.startTAG("ConditionListGroup");
                conditionGroups[i].writeXML(writer);
                writer.end();
            }
        }
    }
}
